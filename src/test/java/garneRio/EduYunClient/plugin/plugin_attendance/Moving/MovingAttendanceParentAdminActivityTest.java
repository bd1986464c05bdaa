/*
 * Drives the per-day lesson attendance screen under Robolectric against the test backend that each
 * test starts. The first test opens the screen for attendance type 4 with no date and picks a day.
 * It checks one lesson's time and its state toggle, then writes a remark through the message
 * editor, checks that the remark reached the backend store, and feeds the editor's result back to
 * the screen. The second test passes a starting date and a student id in the intent and checks
 * that the left arrow steps back one day from that date.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;

@RunWith(RobolectricTestRunner.class)
public class MovingAttendanceParentAdminActivityTest {

    @Test
    public void parentSeesADaysLessonsViewsOneAndLeavesAMessage() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovingAttendanceParentAdminActivity.class)
                .putExtra("IntentData", new AttendacneStuIntentData(4));
        MovingAttendanceParentAdminActivity screen = Robolectric.buildActivity(MovingAttendanceParentAdminActivity.class, intent).setup().get();
        // The no-data view must be showing before a day is picked, so the lesson rows awaited next
        // come from the picked day.
        TestBackend.await(() -> screen.findViewById(R.id.attendance_nodata).getVisibility() == View.VISIBLE);

        pickDay(screen.findViewById(R.id.attendance_date_text), 2026, 3, 2);
        TestBackend.await(() -> texts(screen).contains("第2节\n物理"));
        // The lesson title view sits inside its row, so its parent is the row that holds the time
        // and state views looked up below.
        View math = (View) find(screen.getWindow().getDecorView(), "第1节\n数学").getParent();
        assertEquals("07:58:30", ((TextView) math.findViewById(R.id.item_time)).getText().toString());
        math.findViewById(R.id.item_state).performClick();
        // The state text is awaited rather than asserted because it may change some time after the
        // click.
        TestBackend.await(() -> "正常".equals(((TextView) math.findViewById(R.id.item_state)).getText().toString()));

        View physics = (View) find(screen.getWindow().getDecorView(), "第2节\n物理").getParent();
        physics.findViewById(R.id.item_remark_pic).performClick();
        // The remark icon starts the editor for a result. The same intent builds the editor and is
        // handed back to receiveResult later, so the request matches.
        ShadowActivity.IntentForResult write = shadowOf(screen).getNextStartedActivityForResult();
        MovingWritMassageActivity editor = Robolectric.buildActivity(MovingWritMassageActivity.class, write.intent).setup().get();
        ((EditText) editor.findViewById(R.id.attendance_remark_edit)).setText("孩子当天发烧晚到");
        editor.onClickRight();
        TestBackend.await(editor::isFinishing);
        // The row with id 2 in attendance_lessons is read straight from the store, so the remark
        // must already be saved by the time the editor finishes, not only shown on screen.
        assertEquals("孩子当天发烧晚到", backend.store().find("attendance_lessons", "id", 2).optString("remark"));
        // Robolectric does not deliver the editor's result by itself, so it is passed back by
        // hand, and only then can the screen show the new remark.
        shadowOf(screen).receiveResult(write.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        TestBackend.await(() -> texts(screen).contains("孩子当天发烧晚到"));
    }

    @Test
    public void aStudentFromALessonStepsFromThatLessonsDay() throws Exception {
        TestBackend.start();
        login("13800000001");
        MovingSelectDate move = new MovingSelectDate(4);
        // mDate on the MovingSelectDate in the intent sets the day the screen starts on, which the
        // next assert checks.
        move.mDate = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-03-02");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovingAttendanceParentAdminActivity.class)
                .putExtra("IntentData", new AttendacneStuIntentData(4)).putExtra("Move", move).putExtra("student_ids", 10004L);
        MovingAttendanceParentAdminActivity screen = Robolectric.buildActivity(MovingAttendanceParentAdminActivity.class, intent).setup().get();
        TextView day = screen.findViewById(R.id.attendance_date_text);
        assertEquals("2026-03-02", day.getText().toString());
        // One tap on the left arrow moves exactly one day back, from 2026-03-02 to 2026-03-01.
        screen.findViewById(R.id.attendance_date_left).performClick();
        assertEquals("2026-03-01", day.getText().toString());
    }
}
