package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.login;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MovingAttendanceData;

@RunWith(RobolectricTestRunner.class)
public class MovingNewAttendanceActivityTest {

    @Test
    public void aTimetableLessonOpensItsCourseAttendance() throws Exception {
        TestBackend.start();
        login("13800000001");
        MovingAttendanceData lesson = new MovingAttendanceData();
        lesson.date = "2026-03-02";
        lesson.study_id = 2;
        lesson.teacher_uid = 10002;
        lesson.moving_id = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovingNewAttendanceActivity.class).putExtra("timeTable", lesson);
        MovingNewAttendanceActivity screen = Robolectric.buildActivity(MovingNewAttendanceActivity.class, intent).setup().get();
        TextView count = screen.findViewById(R.id.summary_attendance_count);
        TestBackend.await(() -> "应到人数：1".contentEquals(count.getText()));
        assertEquals("1", ((TextView) screen.findViewById(R.id.banner_number_2)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.banner_number_1)).getText().toString());
    }
}
