/*
 * Follows a timetable lesson into course attendance and down to one student. A
 * MovingAttendanceData is filled in by hand and passed as the timeTable extra. The test checks the
 * summary count and two banner numbers, switches to the second banner tab and expands the first
 * group. It then opens a teacher's row into AttNewMoveThredItem and taps a student there,
 * expecting the parent/admin day screen to be started with that student's id.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttNewMoveThredItem;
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
        // contentEquals is used because getText returns a CharSequence that need not be a String.
        TestBackend.await(() -> "应到人数：1".contentEquals(count.getText()));
        assertEquals("1", ((TextView) screen.findViewById(R.id.banner_number_2)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.banner_number_1)).getText().toString());

        // The tap is repeated until the radio button reports checked, so the group list below
        // belongs to the second tab.
        tapUntil(screen.findViewById(R.id.banner_radio_2), () -> ((android.widget.RadioButton) screen.findViewById(R.id.banner_radio_2)).isChecked());
        android.widget.ExpandableListView groups = screen.findViewById(R.id.attendance_recycle);
        // Groups load after the tab switch, so expandGroup(0) is called only once at least one
        // group exists.
        TestBackend.await(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
        groups.expandGroup(0);
        TestBackend.await(() -> texts(screen).contains("李强"));
        View teacher = (View) find(screen.getWindow().getDecorView(), "李强").getParent();
        // Walks up from the name's text view to the direct child of the ExpandableListView,
        // because getPositionForView and performItemClick need a view that the list itself holds.
        while (teacher.getParent() != groups)
            teacher = (View) teacher.getParent();
        groups.performItemClick(teacher, groups.getPositionForView(teacher), 0);
        AttNewMoveThredItem students = Robolectric.buildActivity(AttNewMoveThredItem.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        tapRow(students, "张小明");
        Intent child = shadowOf(students).getNextStartedActivity();
        assertEquals(MovingAttendanceParentAdminActivity.class.getName(), child.getComponent().getClassName());
        // The id travels as a long extra, and the default 0 makes a missing extra fail the assert.
        assertEquals(10004, child.getLongExtra("student_ids", 0));
    }
}
