/*
 * Robolectric test that follows an owner from the class list into class settings and out of the
 * class's school. Intents the list starts are built into activities by hand. The settings
 * controller is kept so that a pause and resume can show the settings screen refreshing to "no
 * school" after the unbind recorded in the backend store.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingSchoolInfoActivity;

@RunWith(RobolectricTestRunner.class)
public class ClassListTest extends ClassTestBase {

    /**
     * Reads a TextView's text from any root view, such as a list row or a window's decor view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerOpensAClassFromTheListAndUnbindsItFromItsSchool() throws Exception {
        login(10002, 0);
        syncClasses();
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class, new Intent()).setup().get();
        ListView created = (ListView) list.findViewById(R.id.class_list_created);
        // User 10002 created one class and joined none, so the joined section's title is hidden.
        assertEquals(1, created.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.class_list_joined_title).getVisibility());
        View row = created.getAdapter().getView(0, null, created);
        assertEquals("No.1", text(row, R.id.item_class_list_classid));
        assertEquals("高新实验学校", text(row, R.id.item_class_list_schoolname));
        // Clicking the icon panel starts settings for this class rather than the roster.
        row.findViewById(R.id.class_icon_panel).performClick();

        // Robolectric records the intent but does not launch it, so the settings screen is built
        // from the captured intent.
        Intent settingIntent = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        // The controller is kept so that lifecycle steps can be driven later in the test.
        ActivityController<ClassSettingActivity> settingCtl = Robolectric.buildActivity(ClassSettingActivity.class, settingIntent).setup();
        ClassSettingActivity setting = settingCtl.get();
        assertEquals("一年级1班", text(setting.getWindow().getDecorView(), R.id.class_setting_name));
        click(setting.findViewById(R.id.class_setting_school_panel));

        ClassSettingSchoolInfoActivity info = next(setting, ClassSettingSchoolInfoActivity.class);
        // School details load asynchronously; the owner line is awaited until it has text.
        TestBackend.await(() -> text(info.getWindow().getDecorView(), R.id.class_setting_school_owner_info).length() > 0);
        assertEquals("赵敏　138****0005", text(info.getWindow().getDecorView(), R.id.class_setting_school_owner_info));
        // Quitting asks for confirmation first; the confirm button of that latest dialog performs
        // the unbind.
        click(info.findViewById(R.id.class_setting_school_info_quit));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.common_dialog_confirm).performClick();
        TestBackend.await(info::isFinishing);
        assertEquals("退出学校成功", ShadowToast.getTextOfLatestToast());
        // Leaving the school sets the class's school_id to 0 in the store.
        assertEquals(0, backend.store().find("classes", "class_id", 1).getInt("school_id"));

        // Pausing and resuming the still-open settings screen makes it reload, which is when it
        // shows that the class has no school.
        settingCtl.pause().resume();
        TestBackend.await(() -> "未加入学校".equals(text(setting.getWindow().getDecorView(), R.id.class_setting_school_name)));
    }
}
