/*
 * Drives the contact screens end to end against the test backend that ClassTestBase supplies,
 * signed in as user 10001. The first test goes from the more-contacts page to group creation and
 * checks that an empty name is refused by toast. It then creates a named group and follows it into
 * the backend store, the local cache and the notice screen opened next. The second test seeds a
 * group with id 2, checks that an empty search is refused, and checks that searching for the
 * number lists both a class and that group.
 */
package garneRio.EduYunClient.plugin.plugin_contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.GroupCreateActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;

@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest extends ClassTestBase {

    @Test
    public void aNamedGroupIsCreatedAndANamelessOneRefused() throws Exception {
        login(10001, 0);
        ContactsMoreActivity more = Robolectric.buildActivity(ContactsMoreActivity.class, new Intent()).setup().get();
        // Tapping the create-group panel is expected to start GroupCreateActivity, which next()
        // hands back as a live screen.
        click(more.findViewById(R.id.create_group_panel));
        GroupCreateActivity screen = next(more, GroupCreateActivity.class);
        // Confirming with both fields blank must stop at the name check and only show a toast.
        click(screen.findViewById(R.id.group_create_comfirm));
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.group_create_name)).setText("读书会");
        ((EditText) screen.findViewById(R.id.group_create_state)).setText("每周一本书");
        click(screen.findViewById(R.id.group_create_comfirm));
        // Creation is asynchronous, so the test polls for the success toast before reading the
        // store.
        TestBackend.await(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // The group record is looked up by class_remark, which holds the typed name; its news
        // field holds the typed description.
        JSONObject group = backend.store().find("groups", "class_remark", "读书会");
        assertEquals("每周一本书", group.getString("news"));
        TestBackend.await(() -> "读书会".equals(DBCacheImpl.getGroupName(group.getInt("class_id"))));//as 群组 lists it
        // The creator, 10001, is stored as the first member.
        assertEquals(10001, group.getJSONArray("members").getLong(0));
        // After creating, the screen opens the class notice page with the new group's class_id as
        // its classId extra.
        Intent notice = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClassSettingNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(group.getInt("class_id"), notice.getIntExtra("classId", 0));
    }

    @Test
    public void aNumberOfAClassAndAGroupListsBothAndNoNumberIsRefused() throws Exception {
        login(10001, 0);
        backend.store().insert("groups", new JSONObject().put("class_id", 2).put("class_type", 2).put("class_name", "二号群")
                .put("creator", 10002).put("members", new JSONArray().put(10002)));
        ContactsMoreActivity more = Robolectric.buildActivity(ContactsMoreActivity.class, new Intent()).setup().get();
        click(more.findViewById(R.id.btn_search));
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) more.findViewById(R.id.contact_search_more)).setText("2");
        click(more.findViewById(R.id.btn_search));
        // A one-element array is used because the lambda below can only capture effectively final
        // locals but must hand back the started intent.
        Intent[] started = new Intent[1];
        TestBackend.await(() -> (started[0] = shadowOf(more).getNextStartedActivity()) != null);
        ContactSearchResultActivity result = Robolectric.buildActivity(ContactSearchResultActivity.class, started[0]).setup().get();
        RecyclerView list = (RecyclerView) result.findViewById(R.id.search_hasResult_panel);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are created and bound straight through the adapter, so every item's name is
            // read whether or not the RecyclerView has laid that row out.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            names.append(((TextView) row.itemView.findViewById(R.id.search_item_name)).getText()).append(';');
        }
        // Each name is followed by ';', and the class row comes before the group row.
        assertEquals("一年级2班;二号群;", names.toString());
    }
}
