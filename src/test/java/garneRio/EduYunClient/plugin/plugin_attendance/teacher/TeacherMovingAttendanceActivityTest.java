/*
 * Checks the moving-class attendance screen for a logged-in teacher: it is empty before a day is
 * picked, and afterwards lists only that teacher's lessons for the day, each with its counts.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;

@RunWith(RobolectricTestRunner.class)
public class TeacherMovingAttendanceActivityTest {

    @Test
    public void teacherPicksADayAndSeesOwnCourseLessonsOnly() throws Exception {
        TestBackend.start();
        login("13800000001");
        BaseData data = BaseData.getInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherMovingAttendanceActivity.class)
                .putExtra("IntentData", new AttendanceAdminIntentData(6, data.getIdentity().school_id, data.uid));
        TeacherMovingAttendanceActivity screen = Robolectric.buildActivity(TeacherMovingAttendanceActivity.class, intent).setup().get();
        // Before a date is picked, the screen shows its no-records text.
        TestBackend.await(() -> texts(screen).contains("暂无签到记录"));
        assertTrue(texts(screen).contains("走班课考勤"));

        pickDay(screen.findViewById(R.id.time_now), 2026, 3, 2);
        TestBackend.await(() -> texts(screen).contains("第1节 数学 一年级1班"));
        // The counts add up: 37 normal, 1 late, 1 on leave and 1 absent make the 40 expected.
        assertTrue(texts(screen).contains("应到40 正常37 迟到1 请假1 缺勤1"));
        // A lesson of the same subject in another class must not appear for this teacher.
        assertFalse(texts(screen).contains("第3节 数学 一年级2班"));
    }
}
