/*
 * Walks a manual attendance submission from choosing a type through to the stored report. Each
 * screen is built from the intent its predecessor started: type list, grade and class structure,
 * per-student edit, then preview. The test marks one student with the third radio, checks the
 * preview line, submits, and reads the newest report by creator 10002 from the backend store to
 * check the type name and that student's result.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.AttendanceManualEditActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.ManualPreviewActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectStructActivity;

@RunWith(RobolectricTestRunner.class)
public class ManualAttendanceTest {

    @Test
    public void teacherMarksAStudentLateInAClassAndSubmits() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000002");
        ManualSelectAttendanceActivity types = Robolectric.buildActivity(ManualSelectAttendanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManualSelectAttendanceActivity.class)).setup().get();
        // The type row appears only after loading, so it is awaited before being tapped.
        TestBackend.await(() -> find(types.getWindow().getDecorView(), "晨检") != null);
        tapRow(types, "晨检");
        ManualSelectStructActivity struct = Robolectric.buildActivity(ManualSelectStructActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> find(struct.getWindow().getDecorView(), "一年级") != null);
        tapRow(struct, "一年级");
        TestBackend.await(() -> find(struct.getWindow().getDecorView(), "一年级1班") != null);
        tapRow(struct, "一年级1班");

        // The class tap starts the edit screen, which is built from that intent.
        AttendanceManualEditActivity edit = Robolectric.buildActivity(AttendanceManualEditActivity.class, shadowOf(struct).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> find(edit.getWindow().getDecorView(), "张小明") != null);
        View row = find(edit.getWindow().getDecorView(), "张小明");
        // Climbs from the name's text view to the RecyclerView's direct child, so the radio found
        // next belongs to this student's row and not to another student's.
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        // The third radio is the choice that the preview lists under its late line and that the
        // report stores as attendance_result 1.
        row.findViewById(R.id.edit_radio_3).performClick();
        edit.findViewById(R.id.manual_edit_preview).performClick();

        ManualPreviewActivity preview = Robolectric.buildActivity(ManualPreviewActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // The preview line gives the count in brackets followed by the names, here one student.
        assertEquals("迟到(1)：张小明", ((TextView) preview.findViewById(R.id.preview_late)).getText().toString());
        preview.onClickRight();
        // Confirming in the preview submits; the test goes on once the preview finishes, then
        // checks the toast.
        TestBackend.await(preview::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Earlier reports by the same creator may already be in the table, so the last row is
        // taken as the one just submitted.
        List<JSONObject> reports = backend.store().findAll("manual_att_reports", "create_uid", 10002);
        JSONObject report = reports.get(reports.size() - 1);
        assertEquals("晨检", report.getString("manual_attendance_name"));
        JSONArray students = report.getJSONArray("students");
        for (int i = 0; i < students.length(); i++)
            if (students.getJSONObject(i).getLong("uid") == 10004)
                assertEquals(1, students.getJSONObject(i).getInt("attendance_result"));
    }
}
