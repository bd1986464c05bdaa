/*
 * Lists the cached friends as persons and decides what a tap does from the parent activity's
 * state, checked in order. A pending forward sends to the tapped uid; a share opens a chat with
 * the share info and closes the parent; otherwise the base check toggle runs and the parent is
 * told through onItemChecked.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;

//好友列表: forward mode sends at once, share mode opens the chat, otherwise friends are checked
public class ContactFriendFragment extends PersonListFragment {
    /**
     * Must be set through setParentActivity before any tap or check, since onPerson and onChecked
     * use it without a null test.
     */
    private ContactsFriendActivity parent;

    public void setParentActivity(ContactsFriendActivity activity) {
        parent = activity;
    }

    @Override
    protected List<?> load() {
        List<PersonData> list = new ArrayList<>();
        // Relations without person data are left out, so getFriendSize, which counts every cached
        // relation, can exceed the rows shown.
        for (RelationData relation : DBCacheImpl.getFriendList())
            if (relation.getPersonData() != null)
                list.add(relation.getPersonData());
        return list;
    }

    public void updateList() {
        refreshList();
    }

    public int getFriendSize() {
        return DBCacheImpl.getFriendList().size();
    }

    @Override
    protected void onPerson(PersonData person) {
        if (parent.mForwardData != null) {
            parent.sendForwardMessage(person.uid);
        } else if (parent.mShareInfo != null) {
            ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
            data.uid_target = person.uid;
            data.sharInfo = parent.mShareInfo;
            startActivity(new Intent(parent, ChatActivity.class).putExtra("IntentData", data));
            parent.finish();
        } else {
            super.onPerson(person);
        }
    }

    @Override
    protected void onChecked() {
        parent.onItemChecked();
    }
}
