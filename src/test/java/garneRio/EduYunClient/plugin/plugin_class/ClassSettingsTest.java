/*
 * Robolectric tests for class creation, a group owner's settings (verification, announcement,
 * group card, member removal) and a parent's view of a class's teachers. Owners succeed and
 * non-owners are refused, with each result checked in the backend store and, where relevant, the
 * local cache. syncGroups primes the group cache the group screens read. The click and find
 * helpers press a dialog entry by its visible label.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingCheckActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingGroupCardActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNewsActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNewsEditActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactTeacherActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;

/** Creating a class, a group owner's settings (verification, announcement, card, members) and a class's teachers. */
@RunWith(RobolectricTestRunner.class)
public class ClassSettingsTest extends ClassTestBase {

    /**
     * Clears the group-load flag, requests groups and waits until the flag reads 2, so that group
     * screens find the group in the cache.
     */
    private void syncGroups() throws Exception {
        DBCache.dataInit.data_group = 0;
        groupImpl.requestGroups(app, null);
        TestBackend.await(() -> DBCache.dataInit.data_group == 2);
    }

    @Test
    public void teacherCreatesAClassAndIsTakenToItsInvitation() throws Exception {
        login(10001, 0);
        ClassCreateActivity create = Robolectric.buildActivity(ClassCreateActivity.class, new Intent()).setup().get();
        // Submitting with no name only raises a toast.
        create.onClickRight();
        assertEquals("请输入班级名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.class_create_name)).setText("三年级2班");
        create.onClickRight();
        TestBackend.await(create::isFinishing);
        // The backend assigns the new class id; it is looked up by name to check the head teacher
        // and the invitation number.
        int id = backend.store().find("classes", "class_name", "三年级2班").getInt("class_id");
        assertEquals(10001, backend.store().find("classes", "class_id", id).getLong("head_teacher_uid"));
        // The create screen finishes and starts the invitation, which is still taken from the
        // finished activity.
        ClassCreateSendNoticeActivity invite = next(create, ClassCreateSendNoticeActivity.class);
        assertEquals("三年级2班", ((TextView) invite.findViewById(R.id.class_send_notice_name)).getText().toString());
        assertEquals("班级号：" + id, ((TextView) invite.findViewById(R.id.class_send_notice_number)).getText().toString());
    }

    @Test
    public void aParentMayNotCreateAClass() throws Exception {
        login(10003, 1);
        ClassCreateActivity create = Robolectric.buildActivity(ClassCreateActivity.class, new Intent()).setup().get();
        ((EditText) create.findViewById(R.id.class_create_name)).setText("家长班");
        create.onClickRight();
        // Any toast means the server has answered; the class must not exist and the screen must
        // stay open.
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, backend.store().find("classes", "class_name", "家长班"));
        assertEquals(false, create.isFinishing());
    }

    @Test
    public void ownerSetsVerificationAnnouncementAndCard() throws Exception {
        login(10001, 0);
        syncGroups();
        ClassSettingCheckActivity check = Robolectric.buildActivity(ClassSettingCheckActivity.class,
                new Intent().putExtra("classID", 1001).putExtra("checkType", 1)).setup().get();
        // checkType 1 preselects the open option.
        assertEquals(true, ((RadioButton) check.findViewById(R.id.class_setting_check_open)).isChecked());
        ((RadioButton) check.findViewById(R.id.class_setting_check_refuse)).setChecked(true);
        check.onClickRight();
        TestBackend.await(check::isFinishing);
        // Choosing refuse stores validate_type 2 on the group.
        assertEquals(2, backend.store().find("groups", "class_id", 1001).optInt("validate_type"));

        Intent news = new Intent().putExtra("classID", 1001).putExtra("classNews", "").putExtra("identityType", 0).putExtra("pageIdentify", 2);
        ClassSettingNewsEditActivity edit = Robolectric.buildActivity(ClassSettingNewsEditActivity.class, news).setup().get();
        ((EditText) edit.findViewById(R.id.class_setting_news_edit)).setText("周五家长会");
        edit.onClickRight();
        TestBackend.await(edit::isFinishing);
        assertEquals("周五家长会", backend.store().find("groups", "class_id", 1001).optString("topic"));
        // putExtra changes the same intent and returns it, so the read screen gets every extra
        // from the edit step plus the saved announcement.
        ClassSettingNewsActivity read = Robolectric.buildActivity(ClassSettingNewsActivity.class,
                news.putExtra("classNews", "周五家长会")).setup().get();
        assertEquals("周五家长会", ((TextView) read.findViewById(R.id.class_setting_news_content)).getText().toString());

        ClassSettingGroupCardActivity card = Robolectric.buildActivity(ClassSettingGroupCardActivity.class, new Intent()
                .putExtra("classID", 1001).putExtra("uidTarget", 10001L).putExtra("groupName", "").putExtra("pageIdentify", 2)).setup().get();
        ((EditText) card.findViewById(R.id.class_setting_group_card_edit)).setText("王老师(数学)");
        card.onClickRight();
        TestBackend.await(card::isFinishing);
        // Group cards are keyed by "groupId:uid", here 1001 and 10001.
        assertEquals("王老师(数学)", backend.store().find("group_cards", "key", "1001:10001").optString("nickname"));
        // The local cache updates asynchronously after the save, so it is awaited.
        TestBackend.await(() -> "王老师(数学)".equals(DBCacheImpl.getUserGroupCard(1001, 10001)));
    }

    @Test
    public void aMemberMayNotChangeTheVerification() throws Exception {
        login(10003, 1);
        ClassSettingCheckActivity check = Robolectric.buildActivity(ClassSettingCheckActivity.class,
                new Intent().putExtra("classID", 1001).putExtra("checkType", 1)).setup().get();
        ((RadioButton) check.findViewById(R.id.class_setting_check_noneed)).setChecked(true);
        check.onClickRight();
        TestBackend.await(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        // optInt falls back to 1, so the group's untouched verification setting passes whether the
        // field is absent or still 1.
        assertEquals(1, backend.store().find("groups", "class_id", 1001).optInt("validate_type", 1));
    }

    @Test
    public void ownerRemovesAGroupMember() throws Exception {
        login(10001, 0);
        syncGroups();
        ClassMemberCreateActivity screen = Robolectric.buildActivity(ClassMemberCreateActivity.class, new Intent()
                .putExtra("classID", 1001).putExtra("identityType", 0).putExtra("groupType", 2)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.class_member_create_list);
        // The group starts with two members, the owner first.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("创建者", ((TextView) first.findViewById(R.id.class_member_create_post)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);//张伟
        // Picks the removal entry from the member's action dialog by its label, then confirms it
        // in the next dialog.
        click(ShadowDialog.getLatestDialog(), "移出群组");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.common_dialog_confirm).performClick();
        TestBackend.await(() -> backend.store().find("groups", "class_id", 1001).getJSONArray("members").length() == 1);
        // The server removes the member first, and then the list shrinks to one row.
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void parentSeesTheClassTeachersHeadTeacherFirst() throws Exception {
        login(10003, 1);
        syncClasses();
        // This screen reads the class id from a "class_id" extra rather than the "classID" used by
        // the class screens.
        ContactTeacherActivity screen = Robolectric.buildActivity(ContactTeacherActivity.class,
                new Intent().putExtra("class_id", 1)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.contact_teacher_list);
        TestBackend.await(() -> list.getAdapter().getCount() == 2);
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("李强", ((TextView) head.findViewById(R.id.contact_teacher_name)).getText().toString());
        // The head teacher is listed first with the head-teacher post.
        assertEquals("班主任", ((TextView) head.findViewById(R.id.contact_teacher_post)).getText().toString());
    }

    /**
     * Finds the view whose text is the label and climbs to the nearest ancestor with a click
     * listener. Dialog entries often have the listener on the row container rather than on the
     * TextView.
     */
    private static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Depth-first search over the view tree that returns the first TextView, in child order, whose
     * text equals the label exactly. It returns null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
