/*
 * Robolectric tests for the class or group card screen, where an owner renames a group and a
 * member is refused. The card helper opens the card and waits for it to load. The owner test then
 * walks from the card to the edit screen to the rename screen and checks that the new name reaches
 * the backend store and both earlier screens. The member test checks that the right-hand action
 * opens nothing for a member. It then drives the rename screen directly, so that the server's
 * refusal is what keeps the stored remark empty.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeEditActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeEditNameActivity;

/** The class or group card (20,5) and renaming it from its edit screen (20,9). */
@RunWith(RobolectricTestRunner.class)
public class ClassCardTest extends ClassTestBase {

    /**
     * Builds and fully sets up the card for a class or group id, then blocks until the id label
     * has text. The card's contents arrive asynchronously, so assertions made straight after
     * setup() would see empty views.
     */
    private ClassSettingNoticeActivity card(int id, int pageIdentify) throws Exception {
        ClassSettingNoticeActivity card = Robolectric.buildActivity(ClassSettingNoticeActivity.class,
                new Intent().putExtra("classId", id).putExtra("pageIdentify", pageIdentify)).setup().get();
        TestBackend.await(() -> text(card, R.id.class_setting_notice_id).length() > 0);
        return card;
    }

    /**
     * Reads a TextView's current text by view id; a ClassCastException here means the id is not a
     * TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerRenamesTheGroupFromItsCard() throws Exception {
        login(10001, 0);
        ClassSettingNoticeActivity card = card(1001, 2);//as GroupSettingActivity opens it
        assertEquals("No.1001", text(card, R.id.class_setting_notice_id));
        // The title is the name followed by a bracketed count; the group fixture shows 2 of 100.
        assertEquals("一年级家校群 [2/100]", text(card, R.id.class_setting_notice_classname));
        assertEquals("王芳　138****0001", text(card, R.id.class_setting_notice_owner_info));
        card.onClickRight();
        ClassSettingNoticeEditActivity edit = next(card, ClassSettingNoticeEditActivity.class);
        assertEquals("一年级家校群", text(edit, R.id.class_notice_edit_name));
        click(edit.findViewById(R.id.class_notice_edit_name_layout));
        ClassSettingNoticeEditNameActivity rename = next(edit, ClassSettingNoticeEditNameActivity.class);
        EditText name = (EditText) rename.findViewById(R.id.class_setting_notice_edit_class_name);
        // An empty name is rejected on the client with a toast, and the screen stays open for the
        // second attempt.
        name.setText("");
        rename.onClickRight();
        assertEquals("名称不能为空!", ShadowToast.getTextOfLatestToast());
        name.setText("家校共育群");
        rename.onClickRight();
        // The save is asynchronous; the rename screen finishing is the signal that the server
        // accepted it.
        TestBackend.await(rename::isFinishing);
        // Groups live in the "groups" table and are keyed by class_id like classes, and the rename
        // is stored as class_remark rather than overwriting the name.
        assertEquals("家校共育群", backend.store().find("groups", "class_id", 1001).getString("class_remark"));
        // The edit screen and the card stay alive underneath, so these checks show the new name is
        // pushed back to both without reopening them.
        assertEquals("家校共育群", text(edit, R.id.class_notice_edit_name));
        assertEquals("家校共育群", text(card, R.id.class_setting_notice_classname));
    }

    @Test
    public void aMemberSeesTheCertifiedClassCardButMayNotRenameIt() throws Exception {
        login(10003, 1);
        // pageIdentify 1 opens the card for class 1 rather than group 1001, which used 2.
        ClassSettingNoticeActivity card = card(1, 1);
        assertTrue(text(card, R.id.class_setting_notice_classname).startsWith("一年级1班"));
        assertTrue(text(card, R.id.class_setting_notice_classname).endsWith("[4/100]"));
        card.onClickRight();
        // For a member the right-hand action starts no activity, so the rename path is closed in
        // the UI.
        assertEquals(null, org.robolectric.Shadows.shadowOf(card).getNextStartedActivity());
        // Opening the rename screen directly skips the UI gate, so the failure toast and the
        // unchanged store come only from the server refusing this user.
        ClassSettingNoticeEditNameActivity rename = Robolectric.buildActivity(ClassSettingNoticeEditNameActivity.class,
                new Intent().putExtra("classID", 1).putExtra("className", "")).setup().get();
        ((EditText) rename.findViewById(R.id.class_setting_notice_edit_class_name)).setText("我的班");
        rename.onClickRight();
        TestBackend.await(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // optString yields "" when class_remark is absent, so this passes whether the field was
        // never set or was set empty.
        assertEquals("", backend.store().find("classes", "class_id", 1).optString("class_remark"));
    }
}
