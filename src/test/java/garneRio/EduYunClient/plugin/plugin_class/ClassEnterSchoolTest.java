/*
 * Robolectric test of a class owner bringing a class into a school through four chained screens:
 * school search, school result, class selection and the application form. Each screen is reached
 * with next() from the one before. Empty input on the selection and application screens is checked
 * against toasts, and the submitted application is then checked in the backend's school_applies
 * table.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolApplyActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSelectClassActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;

@RunWith(RobolectricTestRunner.class)
public class ClassEnterSchoolTest extends ClassTestBase {

    @Test
    public void ownerFindsTheSchoolPicksAnUnboundClassAndApplies() throws Exception {
        login(10002, 0);
        // Seeds class 4 with school_id 0 and adds it to user 10002's class_ids before syncing, so
        // the owner has one class not yet in a school.
        backend.store().insert("classes", new JSONObject("{class_id:4,class_name:'兴趣班',school_id:0,head_teacher_uid:10002}"));
        backend.store().user(10002).getJSONArray("class_ids").put(4);
        syncClasses();

        // The search screen needs an IntentData extra, even if it is a default instance with no
        // fields set.
        Intent start = new Intent().putExtra("IntentData", new ActivityClassEnterSchoolIntentData());
        ClassEnterSchoolActivity search = Robolectric.buildActivity(ClassEnterSchoolActivity.class, start).setup().get();
        ((EditText) search.findViewById(R.id.class_enter_school_search_content)).setText("高新");
        click(search.findViewById(R.id.class_enter_school_search_button));
        ListView list = (ListView) search.findViewById(R.id.class_enter_school_list);
        // School search results arrive asynchronously; the first row is read once any row exists.
        TestBackend.await(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("高新实验学校", ((TextView) row.findViewById(R.id.item_school_list_name)).getText().toString());
        click(row.findViewById(R.id.school_list_clickpanel));

        ClassEnterSchoolSearchResultActivity result = next(search, ClassEnterSchoolSearchResultActivity.class);
        assertEquals("No.1", ((TextView) result.findViewById(R.id.class_school_search_result_id)).getText().toString());
        assertEquals("赵敏　138****0005", ((TextView) result.findViewById(R.id.class_school_search_result_contact)).getText().toString());
        click(result.findViewById(R.id.class_school_search_result_comfirm));

        ClassEnterSchoolSelectClassActivity select = next(result, ClassEnterSchoolSelectClassActivity.class);
        ListView classes = (ListView) select.findViewById(R.id.class_enter_school_select_class_list);
        // Only one class is offered, class 4. The owner's class 1 already belongs to a school and
        // is left out.
        assertEquals(1, classes.getAdapter().getCount());
        // Confirming before a row is selected only raises a toast and starts nothing.
        click(select.findViewById(R.id.class_enter_school_select_class_confirm));
        assertEquals("请选择要加入学校的班级", ShadowToast.getTextOfLatestToast());
        // Clicking the inflated row selects it, which is what the confirm button then checks.
        classes.getAdapter().getView(0, null, classes).performClick();
        click(select.findViewById(R.id.class_enter_school_select_class_confirm));

        ClassEnterSchoolApplyActivity apply = next(select, ClassEnterSchoolApplyActivity.class);
        // An empty reason is refused with a toast before anything is sent.
        click(apply.findViewById(R.id.class_enter_school_apply_confirm));
        assertEquals("请填写你的加入申请", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.class_enter_school_apply_content)).setText("请批准兴趣班加入");
        click(apply.findViewById(R.id.class_enter_school_apply_confirm));
        // The application is posted asynchronously; the test waits for a school_applies row keyed
        // by class 4.
        TestBackend.await(() -> backend.store().find("school_applies", "class_id", 4) != null);
        assertEquals("请批准兴趣班加入", backend.store().find("school_applies", "class_id", 4).getString("reason"));
    }
}
