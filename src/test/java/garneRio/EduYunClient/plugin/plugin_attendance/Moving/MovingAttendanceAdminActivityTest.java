/*
 * Walks an administrator through the review of teachers going to class: the summary and banner
 * counts, drilling from a teacher row to that teacher's lessons, narrowing the list with the
 * filter screen, and searching teachers by name. The child screens are reached only through
 * intents. The test builds each child from the intent the parent started, and for the filter it
 * hands the child's result intent back to the parent with receiveResult. That handover is what
 * brings the narrowed counts. The steps share one test because each works on the screen state left
 * by the step before.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectMorvingAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.SearchAttMoveTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherMovingAttendanceActivity;

@RunWith(RobolectricTestRunner.class)
public class MovingAttendanceAdminActivityTest {

    /**
     * Returns a TextView's text by id, so that it can be compared with equals inside await
     * conditions.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void adminReviewsTeachersCourseLessonsFiltersAndSearches() throws Exception {
        TestBackend.start();
        login("13800000001");
        // The intent data carries the logged-in admin's school_id, read from BaseData after login.
        AttendanceAdminIntentData data = new AttendanceAdminIntentData(6, BaseData.getInstance(RuntimeEnvironment.getApplication()).getIdentity().school_id);
        data.select_type = AttendanceAdminIntentData.TEACHER_GO_CLASS;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovingAttendanceAdminActivity.class).putExtra("IntentData", data);
        MovingAttendanceAdminActivity screen = Robolectric.buildActivity(MovingAttendanceAdminActivity.class, intent).setup().get();
        // The summary loads asynchronously. Its count text is the signal that the first load has
        // finished.
        TestBackend.await(() -> "应到人数：2".equals(text(screen, R.id.summary_attendance_count)));
        assertEquals("考勤时间：2026-03-02", text(screen, R.id.summary_attendance_time));
        assertEquals("1", text(screen, R.id.banner_number_2));
        assertEquals("1", text(screen, R.id.banner_number_5));

        // Banner 2 narrows the list to its single group.
        screen.findViewById(R.id.banner_radio_2).performClick();
        ExpandableListView list = screen.findViewById(R.id.attendance_recycle);
        TestBackend.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // Expanding group 0 is needed before its first child has a flat list position that
        // performItemClick can use.
        list.expandGroup(0);
        // The child click starts TeacherMovingAttendanceActivity for that teacher, uid 10001.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent lessons = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeacherMovingAttendanceActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals(10001L, ((AttendanceAdminIntentData) lessons.getSerializableExtra("IntentData")).teacher_uid);
        // The lesson screen is built from the started intent, so it sees exactly the data the
        // admin screen passed.
        TeacherMovingAttendanceActivity day = Robolectric.buildActivity(TeacherMovingAttendanceActivity.class, lessons).setup().get();
        TestBackend.await(() -> texts(day).contains("第1节 数学 一年级1班"));
        assertEquals("2026-03-02", text(day, R.id.time_now));

        // onClickRight opens the filter screen for a result.
        screen.onClickRight();
        ShadowActivity.IntentForResult select = shadowOf(screen).getNextStartedActivityForResult();
        SelectMorvingAttendanceActivity filter = Robolectric.buildActivity(SelectMorvingAttendanceActivity.class, select.intent).setup().get();
        // The filter's subject choices load asynchronously, so the test waits for the option
        // before tapping it.
        TestBackend.await(() -> find(filter.getWindow().getDecorView(), "物理") != null);
        find(filter.getWindow().getDecorView(), "物理").performClick();
        filter.findViewById(R.id.select_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.select_date_time_year)).setValue(2026);
        ((NumberPicker) picker.findViewById(R.id.select_date_time_month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.select_date_time_day)).setValue(2);
        // Confirming the picker sets the year, month and day chosen above as the filter date.
        picker.findViewById(R.id.select_date_time_confirm).performClick();
        // onClickRight sets the filter screen's result intent, which the next line delivers back
        // to the admin screen.
        filter.onClickRight();
        shadowOf(screen).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // After filtering, the expected count drops from 2 to 1 and banner 2 falls to 0.
        TestBackend.await(() -> "应到人数：1".equals(text(screen, R.id.summary_attendance_count)));
        assertEquals("0", text(screen, R.id.banner_number_2));

        // The search tap can come soon after the previous tap, so it is repeated until an activity
        // has been started.
        tapUntil(screen.findViewById(R.id.search_text_label), () -> shadowOf(screen).peekNextStartedActivity() != null);
        SearchAttMoveTeacherActivity search = Robolectric.buildActivity(SearchAttMoveTeacherActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Searching with an empty name field only shows a toast.
        search.onClickRight();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_edit)).setText("李");
        search.onClickRight();
        // After the one-character query, the list holds the matching teacher and not the other
        // seeded teacher.
        TestBackend.await(() -> texts(search).contains("李强"));
        assertFalse(texts(search).contains("王芳"));
    }
}
