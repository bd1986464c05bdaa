/*
 * Covers the single-chat settings screen and the screens reached from it: do-not-disturb with a
 * friend and with a non-friend, clearing history, searching records, the chat record view, and the
 * group card set from group settings. open() builds the shared fixture. It logs in uid 10001 as
 * type 0, adds a friend row to 10004 on the backend and pulls it into the local relation cache,
 * and inserts three local messages with ids 1000 to 1002. Only the middle message (index 1) is
 * marked as not sent by self. record() and bound() build the record screen and bind single rows
 * directly through its adapter.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatRecordShowIntentData;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatSettingIntentData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatRecordShowActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.GroupSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SearchChatRecordActivity;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingGroupCardActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingTest extends ClassTestBase {

    /**
     * Returns the settings screen started with uid_target 10004. The messages are inserted before
     * the screen starts, so any history it reads is already present.
     */
    private ChatSettingActivity open() throws Exception {
        login(10001, 0);
        // The friend row must exist on the backend before requestFriends runs. Completion is
        // detected through the relation cache, not through a callback.
        backend.store().insert("friends", new JSONObject().put("uid", 10001).put("friend_uid", 10004).put("friend", 1)
                .put("mode_type", 0).put("version", 1));
        FriendImpl.requestFriends(app);
        TestBackend.await(() -> DBCacheImpl.getRelationData(10004) != null);
        String[] texts = {"你好", "明天开家长会", "好的"};
        for (int i = 0; i < texts.length; i++) {
            ChatMsgInfo m = new ChatMsgInfo();
            // Distinct, rising ids and send times (1000, 1001, 1002) keep the texts in array
            // order. The search and record tests rely on this order as positions 0 to 2.
            m.messageId = m.sendTimeLong = 1000 + i;
            m.bSelf = i != 1;
            m.senderName = "10004";
            m.getterName = "10001";
            m.content = texts[i];
            new ChatDBImpl(app, 10001).insert(m);
        }
        ActivityChatSettingIntentData data = new ActivityChatSettingIntentData();
        data.uid_target = 10004;
        return Robolectric.buildActivity(ChatSettingActivity.class, new Intent().putExtra("IntentData", data)).setup().get();
    }

    @Test
    public void doNotDisturbIsSentAndTheHistoryCleared() throws Exception {
        ChatSettingActivity screen = open();
        // Turning on do-not-disturb must set the cached relation's mode_type to 1 by the time the
        // confirmation toast appears.
        click(screen.findViewById(R.id.message_avoid));
        TestBackend.await(() -> "消息免打扰已开启".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DBCacheImpl.getRelationData(10004).mode_type);
        // Clearing asks for confirmation first. After confirm, the history check follows the click
        // directly with no wait.
        click(screen.findViewById(R.id.setting_broom_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.common_dialog_confirm).performClick();
        assertEquals(0, new ChatDBImpl(app, 10001).getMessages("10004", "10001").size());
    }

    @Test
    public void doNotDisturbWithAStrangerIsKept() throws Exception {
        // The mode is checked in the backend friends row found by uid 10003, not in the local
        // relation cache that open() fills for 10004.
        login(10003, 1);//a parent with his child's head teacher
        ActivityChatSettingIntentData data = new ActivityChatSettingIntentData();
        data.uid_target = 10002;
        ChatSettingActivity screen = Robolectric.buildActivity(ChatSettingActivity.class, new Intent().putExtra("IntentData", data)).setup().get();
        click(screen.findViewById(R.id.message_avoid));
        TestBackend.await(() -> "消息免打扰已开启".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.store().find("friends", "uid", 10003).getInt("mode_type"));
    }

    @Test
    public void aFoundMessageGoesBackAsItsPositionAndNoMatchSaysSo() throws Exception {
        ChatSettingActivity screen = open();
        click(screen.findViewById(R.id.setting_search_layout));
        SearchChatRecordActivity search = next(screen, SearchChatRecordActivity.class);
        EditText edit = (EditText) search.findViewById(R.id.search_record_edit);
        // The first text matches none of the three messages, so the empty view shows. The text set
        // next matches only the message at index 1.
        edit.setText("作业");
        assertTrue(search.findViewById(R.id.search_record_empty).isShown());
        edit.setText("家长会");
        ListView list = (ListView) search.findViewById(R.id.search_record_list);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the single result (list index 0) finishes the search with RESULT_OK. The extra
        // carries the message's position in the history, which is 1, not the list index.
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(1, shadowOf(search).getResultIntent().getIntExtra(SearchChatRecordActivity.SHOW_RECORD_EXTRA, -1));
    }

    /** Opens the record of the chat with 10004 at the given message and returns its list. */
    private static RecyclerView record(int selection) {
        // Resets ChatUtils' occasion message state before the screen starts, so each call starts
        // from the same state.
        ChatUtils.clearOccasionMessage();
        ActivityChatRecordShowIntentData data = new ActivityChatRecordShowIntentData();
        data.uid_target = "10004";
        data.chat_type = ChatTypeUtils.ChatType.SINGLE;
        // Uses the same kind of position the search returns: 1 is the middle text from open().
        data.selection = selection;
        ChatRecordShowActivity screen = Robolectric.buildActivity(ChatRecordShowActivity.class,
                new Intent().putExtra("IntentData", data)).setup().get();
        return (RecyclerView) screen.findViewById(R.id.chatRecyclerView);
    }

    /**
     * Creates a holder of the view type for that position and binds it through the adapter
     * directly. Any row can then be checked without the RecyclerView laying it out.
     */
    private static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        return row;
    }

    @Test
    public void theRecordScreenShowsTheHistoryWithTheChosenMessage() throws Exception {
        open();
        RecyclerView list = record(1);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is the message not sent by self, so its row has no msg_status view.
        RecyclerView.ViewHolder row = bound(list, 1);
        assertEquals("明天开家长会", ((TextView) row.itemView.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertTrue(row.itemView.findViewById(R.id.msg_status) == null);//对方发来的
    }

    @Test
    public void aMessageOfAKindThisVersionDoesNotKnowGetsARowInTheRecord() throws Exception {
        open();
        ChatMsgInfo m = new ChatMsgInfo();
        // A fourth message, with id 1003 and messageType 8, follows the three from open() and is
        // expected at position 3.
        m.messageId = m.sendTimeLong = 1003;
        m.messageType = 8;
        m.senderName = "10004";
        m.getterName = "10001";
        m.content = "新版本的消息";
        new ChatDBImpl(app, 10001).insert(m);
        RecyclerView list = record(3);
        RecyclerView.ViewHolder row = bound(list, 3);
        // The test only requires that the bound row has a content text view.
        assertTrue(row.itemView.findViewById(R.id.tv_chatcontent) != null);
    }

    @Test
    public void theSavedGroupCardShowsWhenTheGroupSettingsReopen() throws Exception {
        // Logs in 10003 as type 1, fetches the groups, and waits until the group user cache holds
        // 1001. That cache entry's user_identity then fills the intent.
        login(10003, 1);
        groupImpl.requestGroups(app, (success, message) -> { });
        TestBackend.await(() -> DBCacheImpl.getGroupUserData(1001) != null);
        ActivityClassSettingIntentData data = new ActivityClassSettingIntentData();//as the group chat's settings button
        data.classID = 1001;
        data.identityType = DBCacheImpl.getGroupUserData(1001).user_identity;
        data.groupType = 2;
        Intent settings = new Intent().putExtra("IntentData", data);
        // The same intent is reused later to start a fresh screen. The card text shown there must
        // therefore come from what was saved, not from this instance.
        GroupSettingActivity screen = Robolectric.buildActivity(GroupSettingActivity.class, settings).setup().get();
        click(screen.findViewById(R.id.group_chat_setting_my_card));
        ClassSettingGroupCardActivity card = next(screen, ClassSettingGroupCardActivity.class);
        ((EditText) card.findViewById(R.id.class_setting_group_card_edit)).setText("小明爸爸-张伟");
        // The save is treated as complete once the card activity is finishing.
        card.onClickRight();
        TestBackend.await(card::isFinishing);
        GroupSettingActivity again = Robolectric.buildActivity(GroupSettingActivity.class, settings).setup().get();
        TextView shown = again.findViewById(R.id.setting_my_card_text);
        // The shown text is polled because the reopened screen may fill it after setup returns.
        TestBackend.await(() -> "小明爸爸-张伟".equals(shown.getText().toString()));
        click(again.findViewById(R.id.group_chat_setting_my_card));
        card = next(again, ClassSettingGroupCardActivity.class);
        // Reopening the card editor from the new screen must prefill the saved text.
        assertEquals("小明爸爸-张伟", ((EditText) card.findViewById(R.id.class_setting_group_card_edit)).getText().toString());
    }
}
