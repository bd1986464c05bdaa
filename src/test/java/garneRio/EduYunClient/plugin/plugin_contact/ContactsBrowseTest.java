/*
 * Opens each contact screen from a plain intent after logging in a seed user and syncing the data
 * it shows, then follows a row to the next screen. Each sync sets a flag in DBCache.dataInit to 0
 * before its request and waits until the flag reads 2. next checks the class of the started screen
 * before building it. The find and text helpers walk the view tree depth-first, and find returns
 * only shown views, so it picks the list of the tab on screen. ContactsSelectedUtils keeps picks
 * in static state, which endPicking resets after every test.
 */
package garneRio.EduYunClient.plugin.plugin_contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFamilyActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolParentsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchTotalActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchTypeActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.SchoolDataImpl;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;

/** The contact screens as the home screen's contacts tab starts them (plain intents). */
@RunWith(RobolectricTestRunner.class)
public class ContactsBrowseTest extends ClassTestBase {

    /**
     * Picking state is static, so a pick or for-result flag left set by one test would change the
     * next.
     */
    @After
    public void endPicking() {
        ContactsSelectedUtils.clear();
        ContactsSelectedUtils.setForResult(false);
    }

    @Test
    public void aGroupRowOpensTheGroupChat() throws Exception {
        login(10001, 0);
        // Resetting the flag first makes the wait below see this request end, not an earlier one.
        DBCache.dataInit.data_group = 0;
        groupImpl.requestGroups(app, (success, message) -> { });
        TestBackend.await(() -> DBCache.dataInit.data_group == 2);
        ContactsGroupActivity screen = Robolectric.buildActivity(ContactsGroupActivity.class, new Intent()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.classRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // Builds and binds row 0 directly from the adapter instead of looking for a laid-out
        // child.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertTrue(((TextView) row.itemView.findViewById(R.id.class_name)).getText().toString().contains("一年级家校群"));
        click(row.itemView);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ActivityChatIntentDataForGroup data = (ActivityChatIntentDataForGroup) chat.getSerializableExtra("IntentData");
        assertEquals(1001, data.classID);
        // The group chat opens for class 1001 with group type 2.
        assertEquals(2, data.groupType);
    }

    @Test
    public void aTypedKeyListsTheMatchingClassWhichOpensItsMembers() throws Exception {
        login(10001, 0);
        syncClasses();
        SearchTotalActivity screen = Robolectric.buildActivity(SearchTotalActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.search_edittext)).setText("2班");
        // The class section of the combined search screen; its list holds result rows and
        // dividers.
        ViewGroup classes = (ViewGroup) screen.findViewById(R.id.search_type_class).findViewById(R.id.total_type_list);
        List<View> rows = new ArrayList<>();
        // Results can arrive after the text is set, so rows are collected again on each poll, and
        // clearing first stops earlier polls from adding duplicates.
        TestBackend.await(() -> {
            rows.clear();
            for (int i = 0; i < classes.getChildCount(); i++)
                if (classes.getChildAt(i).getTag() != null)//rows carry their holder, dividers don't
                    rows.add(classes.getChildAt(i));
            return !rows.isEmpty();
        });
        assertEquals(1, rows.size());
        View hit = rows.get(0);
        assertEquals("一年级2班", ((TextView) hit.findViewById(R.id.search_item_name)).getText().toString());
        // The friend section is not visible for this key.
        assertTrue(screen.findViewById(R.id.search_type_friend).getVisibility() != View.VISIBLE);
        click(hit.findViewById(R.id.search_item_layout));
        // next fails unless the class row started the member screen.
        ClassMemberActivity members = next(screen, ClassMemberActivity.class);
        assertTrue(members != null);
    }

    /**
     * Logs in 10001, opens the first school row, and idles the main looper so the detail screen's
     * posted work has run before it is returned.
     */
    private SchoolContactsDetailActivity openSchool() throws Exception {
        login(10001, 0);
        SchoolDataImpl.requestSchools(app);
        // Waits for exactly one cached school, so row 0 below is that school.
        TestBackend.await(() -> DBCache.schoolArray != null && DBCache.schoolArray.size() == 1);
        ContactsSchoolActivity screen = Robolectric.buildActivity(ContactsSchoolActivity.class, new Intent()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.schoolRecyclerView);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        click(row.itemView);
        SchoolContactsDetailActivity detail = next(screen, SchoolContactsDetailActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * Joins each row's text with a semicolon after it; every row view must itself be a TextView,
     * e.g. three rows give 王老师;李老师;管理员;.
     */
    private static String labels(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append(';');
        return names.toString();
    }

    @Test
    public void aSchoolRowOpensItsStaffList() throws Exception {
        SchoolContactsDetailActivity detail = openSchool();
        ListView staff = find(detail.findViewById(android.R.id.content), ListView.class);
        assertEquals("王老师;李老师;管理员;", labels(staff));//the school's staff, no parents
    }

    @Test
    public void theParentsTabOpensAClassWithItsFamilies() throws Exception {
        SchoolContactsDetailActivity detail = openSchool();
        // Switches to the parents tab; after the looper idles, find returns whichever ListView is
        // shown, here the class list.
        detail.findViewById(R.id.school_contact_parents).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView classes = find(detail.findViewById(android.R.id.content), ListView.class);
        // The labels double as the failure message.
        assertTrue(labels(classes), labels(classes).startsWith("一年级1班;"));
        // Clicking the first class opens the parents of that class.
        shadowOf(classes).performItemClick(0);
        SchoolParentsDetailActivity parents = next(detail, SchoolParentsDetailActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String names = labels(find(parents.findViewById(android.R.id.content), ListView.class));
        assertTrue(names, names.contains("小明爸爸"));
    }

    /** Logs in 10001 with 10004 as his one friend, synced. */
    private void befriend() throws Exception {
        login(10001, 0);
        // Adds a friends row from 10001 to 10004 to the test backend's store before the friend
        // sync runs.
        backend.store().insert("friends", new JSONObject().put("uid", 10001).put("friend_uid", 10004).put("friend", 1)
                .put("mode_type", 1).put("version", 1));
        FriendImpl.requestFriends(app);
        // Relation data for 10004 appears in the cache once the friend sync has stored it.
        TestBackend.await(() -> DBCacheImpl.getRelationData(10004) != null);
    }

    @Test
    public void aPickedFriendIsContactedThroughTheMenu() throws Exception {
        befriend();
        ContactsFriendActivity screen = Robolectric.buildActivity(ContactsFriendActivity.class, new Intent()).setup().get();
        // The shown friend list inside the container holds the one friend.
        ListView friends = find(screen.findViewById(R.id.contact_container), ListView.class);
        assertEquals(1, friends.getAdapter().getCount());
        // Clicking the only friend selects it, and the title bar's right text then reads 联系TA.
        shadowOf(friends).performItemClick(0);
        TextView right = (TextView) screen.getTitleBar().getRightView();
        assertEquals("联系TA", right.getText().toString());
        screen.onClickRight();//the title bar's right text
        // The contact menu is a popup window, whose content view is searched for the row text.
        ViewGroup menu = (ViewGroup) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        ((View) text(menu, "发起会话").getParent()).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The chat is a single chat with 10004 as its target.
        assertEquals(10004, ((ActivityChatIntentDataForSingle) intent.getSerializableExtra("IntentData")).uid_target);
    }

    @Test
    public void cancellingAPickDropsTheFriendCheckedSinceItBegan() throws Exception {
        befriend();
        // Starts the picker with empty class-contact intent data.
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class,
                new Intent().putExtra("IntentData", new ActivityClassContactIntentData())).setup().get();
        click(picker.findViewById(R.id.item_select_friend));
        ContactsFriendActivity screen = next(picker, ContactsFriendActivity.class);
        // Clicking the friend here adds 10004 to the shared selection.
        shadowOf(find(screen.findViewById(R.id.contact_container), ListView.class)).performItemClick(0);
        assertTrue(ContactsSelectedUtils.contains(10004));
        // Leaving the picker asks in a dialog, and its cancel button must empty the selection.
        picker.onClickLeft();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel).performClick();
        assertTrue(ContactsSelectedUtils.selectedData.isEmpty());
    }

    @Test
    public void aFamilyRowListsItsMembers() throws Exception {
        // User 10003 of type 1, whose family circles are synced with the same flag pattern as
        // classes.
        login(10003, 1);
        DBCache.dataInit.data_circle = 0;
        groupImpl.requestCircles(app, (success, message) -> { });
        TestBackend.await(() -> DBCache.dataInit.data_circle == 2);
        ContactsFamilyActivity screen = Robolectric.buildActivity(ContactsFamilyActivity.class, new Intent()).setup().get();
        assertTrue(!screen.findViewById(R.id.invite_family).isShown());//the invite panel is for a user with no family
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.familyRecyclerView);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // The family name with its count, 3, which matches the three members awaited below.
        assertTrue(((TextView) row.itemView.findViewById(R.id.family_name)).getText().toString().contains("张家(3)"));
        click(row.itemView);
        ClassMemberActivity members = next(screen, ClassMemberActivity.class);
        ListView people = find(members.findViewById(R.id.contact_container), ListView.class);
        // Members load after the screen opens, so the count is awaited rather than read at once.
        TestBackend.await(() -> people.getAdapter().getCount() == 3);
    }

    @Test
    public void theClassListSearchFindsOnlyClasses() throws Exception {
        login(10001, 0);
        syncClasses();
        ContactsClassActivity screen = Robolectric.buildActivity(ContactsClassActivity.class, new Intent()).setup().get();
        assertTrue(screen.findViewById(R.id.class_contact_search).isShown());
        assertTrue(!screen.findViewById(R.id.join_class).isShown());//the join panel is for a user with no class
        // The search opened from the class list is a typed search; 1班 must match exactly one
        // class.
        click(screen.findViewById(R.id.class_contact_search));
        SearchTypeActivity search = next(screen, SearchTypeActivity.class);
        ((EditText) search.findViewById(R.id.search_edittext)).setText("1班");
        ListView hits = (ListView) search.findViewById(R.id.search_result_list);
        TestBackend.await(() -> hits.getAdapter() != null && hits.getAdapter().getCount() == 1);
        View hit = hits.getAdapter().getView(0, null, hits);
        assertEquals("一年级1班", ((TextView) hit.findViewById(R.id.search_item_name)).getText().toString());
    }

    /**
     * Walks the tree depth-first and returns the first TextView, Buttons included, whose text
     * equals the given one exactly, or null.
     */
    private static TextView text(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Unlike AddContactTest's helper, this one skips views that are not shown, including views
     * under a hidden parent, so a hidden tab's list is never returned.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown())
            return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
