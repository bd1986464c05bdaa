/*
 * Robolectric tests of the teaching-experience form, run as uid 10002. Saving checks the dates,
 * and a valid entry is handed back to the caller as a serialized EducationSpResult in the result
 * intent.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddTeachingExpenenceActivity;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;

/** J7 (the part outside the blocked form): one teaching-experience entry of the certification. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAuthTest extends LiveTestBase {

    @Test
    public void anExperienceNeedsItsDatesAndIsHandedBack() throws Exception {
        login(10002, 0);
        AddTeachingExpenenceActivity page = start(AddTeachingExpenenceActivity.class, new Intent());
        View save = (View) page.getTitleBar().getRightView().getParent();
        // Saving an empty form stops at the start date with this toast.
        click(save);
        assertEquals("请输入开始时间!", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_begin)).setText("2012-09");
        ((EditText) page.findViewById(R.id.et_end)).setText("至今");
        ((EditText) page.findViewById(R.id.et_addexpan_describe)).setText("高新实验学校 初中英语");
        click(save);
        // With valid fields the page finishes with RESULT_OK; the end text 至今 is handed back as
        // 9999-01.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        EducationSpResult result = (EducationSpResult) shadowOf(page).getResultIntent().getSerializableExtra("EducationSpResult");
        assertEquals("9999-01", result.end);
        assertEquals("高新实验学校 初中英语", result.desc);
    }

    @Test
    public void anEditedExperienceRefusesAStartAfterItsEnd() throws Exception {
        login(10002, 0);
        EducationSpResult old = new EducationSpResult();
        old.begin = "2015-09";
        old.end = "2018-07";
        old.desc = "实验中学 初中英语";
        // The entry to edit arrives under the same extra key that the result uses.
        AddTeachingExpenenceActivity page = start(AddTeachingExpenenceActivity.class, new Intent().putExtra("EducationSpResult", old));
        EditText begin = (EditText) page.findViewById(R.id.et_begin);
        // A single ACTION_DOWN on the start field opens the year and month picker.
        begin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.select_date_time_year)).setValue(2020);
        ((NumberPicker) picker.findViewById(R.id.select_date_time_month)).setValue(1);
        picker.findViewById(R.id.select_date_time_confirm).performClick();
        // A start month later than the entry's end is refused with this toast, and the field keeps
        // its old value.
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals("2015-09", begin.getText().toString());
    }
}
