/*
 * Checks manual attendance statistics, run on a 1280dp-high screen configuration. The first test
 * moves a report's create_time away from its attendance day. It then follows the statistics to the
 * user's own report list, the single report, and one student's record, and sends a push from the
 * contact menu, checking the stored push's g_uid. The second test sets a day in the filter, checks
 * the toast for a missing type, picks a type, and checks that the statistics screen shows the
 * filtered title and the student.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class ManualStatisticsTest {

    @Test
    public void adminSeesAbsentStudentThenOwnRecordsAndRemindsTheParent() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000002");
        backend.store().update("manual_att_reports", "id", 1, new JSONObject().put("create_time", "2026-03-05 09:00:00"));// made days later for 03-02
        AttendanceManualStatisticsActivity stats = Robolectric.buildActivity(AttendanceManualStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceManualStatisticsActivity.class)).setup().get();
        // The overview lists both the student and the grade once loaded.
        TestBackend.await(() -> texts(stats).contains("张小明"));
        assertTrue(texts(stats).contains("一年级"));

        // OnClick(1) is called directly and starts the list of the user's own reports.
        stats.OnClick(1);
        AttendanceManualListActivity mine = Robolectric.buildActivity(AttendanceManualListActivity.class, shadowOf(stats).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(mine).contains("晨检"));
        // The attendance time comes from the report's day and the submit time from the create_time
        // set above, so both lines must be shown and must differ.
        assertTrue(texts(mine).containsAll(java.util.Arrays.asList("考勤时间：2026-03-02 08:00:00", "提交时间：2026-03-05 09:00:00")));
        tapRow(mine, "晨检");
        // The same statistics activity is reused for a single report, built from the intent the
        // list row started.
        AttendanceManualStatisticsActivity report = Robolectric.buildActivity(AttendanceManualStatisticsActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(report).contains("张小明"));
        assertTrue(texts(report).contains("班级：一年级1班"));

        tapRow(report, "张小明");
        AttendanceManualStudentActivity student = Robolectric.buildActivity(AttendanceManualStudentActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(student).contains("缺勤"));// the report's day, not the day it was made
        // Tapping the contact line opens its menu, and OnClick(0) below picks its first entry.
        tapRow(student, "考勤人：李强");
        student.OnClick(0); // "push提醒" of the contact menu
        // The push is stored by a backend call, so the test waits for manual_att_pushes to gain a
        // row before checking g_uid 10003 on the first row.
        TestBackend.await(() -> !backend.store().rows("manual_att_pushes").isEmpty());
        List<JSONObject> pushes = backend.store().rows("manual_att_pushes");
        assertEquals(10003, pushes.get(0).getLong("g_uid"));
    }

    @Test
    public void adminFiltersResultsByTypeAndDay() throws Exception {
        TestBackend.start();
        login("13800000002");
        AttendanceManualStatisticsActivity stats = Robolectric.buildActivity(AttendanceManualStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceManualStatisticsActivity.class)).setup().get();
        // OnClick(2) opens the filter for a result, and open.intent is kept for routing the result
        // back.
        stats.OnClick(2);
        ShadowActivity.IntentForResult open = shadowOf(stats).getNextStartedActivityForResult();
        ManualSelectActivity filter = Robolectric.buildActivity(ManualSelectActivity.class, open.intent).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        // The earlier latest dialog is kept so the loop can spot the date picker when it opens.
        tapUntil(filter.findViewById(R.id.select_date), () -> ShadowDialog.getLatestDialog() != before);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.select_date_time_year)).setValue(2026);
        ((NumberPicker) picker.findViewById(R.id.select_date_time_month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.select_date_time_day)).setValue(2);
        picker.findViewById(R.id.select_date_time_confirm).performClick();
        // A query with only a day set shows a toast asking for an attendance type and leaves the
        // filter open.
        tapUntil(filter.findViewById(R.id.select_query), () -> "请选择考勤类型".equals(ShadowToast.getTextOfLatestToast()));

        tapUntil(filter.findViewById(R.id.select_time), () -> shadowOf(filter).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pickType = shadowOf(filter).getNextStartedActivityForResult();
        // The type list used for creating reports is reused here as a picker for a result.
        ManualSelectAttendanceActivity types = Robolectric.buildActivity(ManualSelectAttendanceActivity.class, pickType.intent).setup().get();
        TestBackend.await(() -> find(types.getWindow().getDecorView(), "晨检") != null);
        tapRow(types, "晨检");
        shadowOf(filter).receiveResult(pickType.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        // With day and type both set, the query finishes the filter.
        tapUntil(filter.findViewById(R.id.select_query), filter::isFinishing);

        shadowOf(stats).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Once the filter result is applied, the screen shows its filtered title along with the
        // student.
        TestBackend.await(() -> texts(stats).contains("手动考勤（筛选）") && texts(stats).contains("张小明"));
    }
}
