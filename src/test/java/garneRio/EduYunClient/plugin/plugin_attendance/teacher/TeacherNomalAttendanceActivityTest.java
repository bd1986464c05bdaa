/*
 * Opens one teacher's daily attendance as that teacher, picks a day and reads the sign-in rows,
 * then opens the recent-records dialog from the right-hand button. Rows are checked by their
 * position in the RecyclerView's list of texts. Any change in the texts shown before or inside a
 * row therefore shifts the indexes used here.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;

@RunWith(RobolectricTestRunner.class)
public class TeacherNomalAttendanceActivityTest {

    @Test
    public void teacherPicksADayAndSeesSignInsThenRecentRecords() throws Exception {
        TestBackend.start();
        login("13800000001");
        BaseData data = BaseData.getInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherNomalAttendanceActivity.class)
                .putExtra("IntentData", new AttendanceAdminIntentData(5, data.getIdentity().school_id, data.uid));
        TeacherNomalAttendanceActivity screen = Robolectric.buildActivity(TeacherNomalAttendanceActivity.class, intent).setup().get();
        // With no day picked, the no-data view becoming visible is the sign that the first load
        // has finished.
        TestBackend.await(() -> screen.findViewById(R.id.attendance_teacher_nodata).getVisibility() == View.VISIBLE);
        assertTrue(texts(screen).contains("王芳的日常考勤"));

        pickDay(screen.findViewById(R.id.time_now), 2026, 3, 2);
        TestBackend.await(() -> texts(screen).contains("下午签到"));
        // Only texts inside the RecyclerView are collected, so the indexes below count from its
        // first text.
        List<String> shown = texts(screen.findViewById(R.id.teacher_nomal_recycle));
        assertEquals("2026-03-02", ((android.widget.TextView) screen.findViewById(R.id.time_now)).getText().toString());
        assertEquals("上午签到", shown.get(4));
        // A period with several sign-ins shows each time on its own line, joined with a newline.
        assertEquals("07:50:02\n07:51:10", shown.get(5));
        assertEquals("已签到", shown.get(6));
        // At least one period of the day has no sign-in.
        assertTrue(shown.contains("未签到"));

        screen.onClickRight();
        // The dialog fills after a backend reply, so the test waits until it holds at least five
        // texts before reading them.
        TestBackend.await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).size() >= 5);
        List<String> recent = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("王芳近期签到记录", recent.get(0));
        // The first record is dated 2026-03-03, a day after the picked one, so the dialog is not
        // limited to the picked day.
        assertTrue(recent.get(2).startsWith("2026-03-03 上午签到"));
    }
}
