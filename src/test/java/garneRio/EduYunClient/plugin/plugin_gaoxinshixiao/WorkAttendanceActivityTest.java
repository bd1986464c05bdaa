/*
 * Checks daily work clock-in under Robolectric against the test backend. A teacher's first tap
 * records the sign-in and the second fills the sign-out, which must match the stored row. A
 * second, non-teacher account is refused with a toast. Each state is observed by waiting on the
 * today line's text.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WorkAttendanceActivityTest {
    @Test
    public void aTeacherClocksInThenOutAndOnlyTeachersMayClock() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000001");
        WorkAttendanceActivity screen = Robolectric.buildActivity(WorkAttendanceActivity.class).setup().get();
        TextView today = screen.findViewById(R.id.work_attendance_today);
        // Before any tap the today line reports that the teacher has not clocked in.
        TestBackend.await(() -> "今日未打卡".equals(today.getText().toString()));
        screen.findViewById(R.id.work_attendance_clock).performClick();
        // After the first tap the line ends with an empty sign-out placeholder, so only the
        // sign-in has been recorded.
        TestBackend.await(() -> today.getText().toString().endsWith("下班 --"));
        assertEquals("上班打卡成功", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.work_attendance_clock).performClick();
        // The second tap replaces the placeholder with the sign-out time that the backend stored
        // in work_clocks.
        TestBackend.await(() -> !today.getText().toString().endsWith("下班 --"));
        JSONObject day = backend.store().find("work_clocks", "uid", 10001);
        assertTrue(today.getText().toString().endsWith("下班 " + day.getString("sign_out")));

        // The other account gets the toast saying that only teachers need work attendance, so no
        // clock row is written for it.
        login("13800000005");
        WorkAttendanceActivity admin = Robolectric.buildActivity(WorkAttendanceActivity.class).setup().get();
        admin.findViewById(R.id.work_attendance_clock).performClick();
        TestBackend.await(() -> "只有老师需要工作考勤".equals(ShadowToast.getTextOfLatestToast()));
    }
}
