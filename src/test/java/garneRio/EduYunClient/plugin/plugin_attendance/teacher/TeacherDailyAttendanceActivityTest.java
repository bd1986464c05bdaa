/*
 * Walks an admin through the teachers' daily attendance list, its filter screen and the period
 * picker, wiring the three screens together by hand. Robolectric does not run a started activity,
 * so each test builds the started screen from the captured intent. It then hands that screen's
 * result back with receiveResult, in the order the real app would. The second test checks that a
 * period chosen in one filter session is not carried into the next, even though the period list
 * lives in the static AttMoveTeaDailyEntity.att_list.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectInfoIntentData;

@RunWith(RobolectricTestRunner.class)
public class TeacherDailyAttendanceActivityTest {

    /** The school's admin opens the teachers' daily attendance. */
    private static TeacherDailyAttendanceActivity openAsAdmin() throws Exception {
        TestBackend.start();
        login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDailyAttendanceActivity.class)
                .putExtra("IntentData", new AttendanceAdminIntentData(5, BaseData.getInstance(RuntimeEnvironment.getApplication()).getIdentity().school_id));
        return Robolectric.buildActivity(TeacherDailyAttendanceActivity.class, intent).setup().get();
    }

    @Test
    public void adminFiltersTeachersDailySignInsAndOpensOneTeacher() throws Exception {
        TeacherDailyAttendanceActivity screen = openAsAdmin();
        // Waiting for a teacher's name means the unfiltered list has loaded before the filter is
        // opened.
        TestBackend.await(() -> texts(screen).contains("李强"));

        screen.onClickRight();
        // onClickRight starts the filter for a result, and the request intent is kept so the
        // filter's result can later be delivered under the same request.
        ShadowActivity.IntentForResult select = shadowOf(screen).getNextStartedActivityForResult();
        SelectDailyAttendanceActivity filter = Robolectric.buildActivity(SelectDailyAttendanceActivity.class, select.intent).setup().get();
        // att_list is static and shared with the filter, so the test waits for it to hold two
        // periods before using the filter.
        TestBackend.await(() -> AttMoveTeaDailyEntity.att_list.size() == 2);
        filter.findViewById(R.id.select_date).performClick();
        // The date button opens a dialog of three NumberPickers; setting them and confirming
        // writes 2026-03-02 into select_date.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.select_date_time_year)).setValue(2026);
        ((NumberPicker) picker.findViewById(R.id.select_date_time_month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.select_date_time_day)).setValue(2);
        picker.findViewById(R.id.select_date_time_confirm).performClick();
        assertEquals("2026-03-02", ((TextView) filter.findViewById(R.id.select_date)).getText().toString());

        // tapUntil repeats the tap until a started-for-result intent is waiting, and the next line
        // takes that intent.
        tapUntil(filter.findViewById(R.id.select_time), () -> shadowOf(filter).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult times = shadowOf(filter).getNextStartedActivityForResult();
        SelectAttMoveDailyTimeActivity periods = Robolectric.buildActivity(SelectAttMoveDailyTimeActivity.class, times.intent).setup().get();
        periods.onClickRight();
        // The toast is checked before the period list has loaded, so confirming with nothing
        // chosen is covered.
        assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
        TestBackend.await(() -> texts(periods).contains("上午签到"));
        ((View) find(periods.getWindow().getDecorView(), "上午签到").getParent()).performClick();
        // With one period row clicked, confirming sets the result intent that receiveResult then
        // passes to the filter.
        periods.onClickRight();
        shadowOf(filter).receiveResult(times.intent, Activity.RESULT_OK, shadowOf(periods).getResultIntent());
        assertEquals("上午签到", ((TextView) filter.findViewById(R.id.select_time)).getText().toString());

        // Querying finishes the filter; its result intent is then delivered to the list screen
        // under the original request.
        tapUntil(filter.findViewById(R.id.select_query), filter::isFinishing);
        shadowOf(screen).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        TestBackend.await(() -> texts(screen).contains("2026-03-02"));
        // The summary counts signed-in, not-signed-in and on-leave teachers for the filtered day
        // and period: 1, 0 and 0.
        TestBackend.await(() -> texts(screen).contains("已签到1 未签到0 请假0"));

        ((View) find(screen.getWindow().getDecorView(), "王芳").getParent()).performClick();
        // Tapping a teacher row starts the single-teacher screen, which must show that teacher's
        // title and the filtered date.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        TeacherNomalAttendanceActivity teacher = Robolectric.buildActivity(TeacherNomalAttendanceActivity.class, detail).setup().get();
        TestBackend.await(() -> texts(teacher).contains("下午签到"));
        assertTrue(texts(teacher).contains("王芳的日常考勤"));
        assertTrue(texts(teacher).contains("2026-03-02"));
    }

    @Test
    public void aPeriodPickedThenLeftUnqueriedDoesNotFilterTheNextQuery() throws Exception {
        TeacherDailyAttendanceActivity screen = openAsAdmin();
        screen.onClickRight();
        SelectDailyAttendanceActivity filter = Robolectric.buildActivity(SelectDailyAttendanceActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        TestBackend.await(() -> AttMoveTeaDailyEntity.att_list.size() == 2);
        tapUntil(filter.findViewById(R.id.select_time), () -> shadowOf(filter).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult times = shadowOf(filter).getNextStartedActivityForResult();
        SelectAttMoveDailyTimeActivity periods = Robolectric.buildActivity(SelectAttMoveDailyTimeActivity.class, times.intent).setup().get();
        TestBackend.await(() -> texts(periods).contains("上午签到"));
        ((View) find(periods.getWindow().getDecorView(), "上午签到").getParent()).performClick();
        periods.onClickRight();
        shadowOf(filter).receiveResult(times.intent, Activity.RESULT_OK, shadowOf(periods).getResultIntent());
        // Finishing without a query means no result reaches the list screen.
        filter.finish();// back, without a query

        screen.onClickRight();
        SelectDailyAttendanceActivity again = Robolectric.buildActivity(SelectDailyAttendanceActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        // A fresh filter starts with an empty period field.
        assertEquals("", ((TextView) again.findViewById(R.id.select_time)).getText().toString());
        tapUntil(again.findViewById(R.id.select_query), again::isFinishing);
        // The query result's att_ids is empty, so the earlier choice did not leak into the new
        // query.
        assertEquals("", ((SelectInfoIntentData) shadowOf(again).getResultIntent().getSerializableExtra("IntentData")).att_ids);
    }
}
