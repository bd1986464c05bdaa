/*
 * Exercises the classroom statistics screens and their pickers. Each test builds the activity
 * under test, then builds every child activity from the intent its parent started. Results are
 * passed back by hand through receiveResult, since Robolectric does not route them itself. The
 * date, teacher, classroom and subject pickers each write their choice into a field of the filter
 * screen, and a query sends the filter back to the list. One test also checks a teacher search
 * that ends in a toast, and one checks that choosing the same subject twice clears it.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

@RunWith(RobolectricTestRunner.class)
public class ClassroomStatisticsActivityTest {

    @Test
    public void teacherFiltersLessonsByDayAndTeacherAndOpensOne() throws Exception {
        TestBackend.start();
        login("13800000001");
        ClassroomStatisticsActivity screen = Robolectric.buildActivity(ClassroomStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassroomStatisticsActivity.class)).setup().get();
        // Before any filter is set, the list shows its empty text.
        TestBackend.await(() -> texts(screen).contains("暂无课堂考勤"));

        // The right title action opens the filter for a result; select.intent is kept so the
        // filter's result can be routed back at the end.
        screen.onClickRight();
        ShadowActivity.IntentForResult select = shadowOf(screen).getNextStartedActivityForResult();
        ClassroomSelectActivity filter = Robolectric.buildActivity(ClassroomSelectActivity.class, select.intent).setup().get();
        // The filter is used only after its loading flag clears, so its fields are ready to be
        // tapped.
        TestBackend.await(() -> !filter.isloading());
        // The current latest dialog is kept so the tap loop can tell the newly opened date picker
        // from any earlier dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        tapUntil(filter.findViewById(R.id.select_date), () -> ShadowDialog.getLatestDialog() != before);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.select_date_time_year)).setValue(2026);
        ((NumberPicker) picker.findViewById(R.id.select_date_time_month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.select_date_time_day)).setValue(2);
        // Confirming writes the picked year, month and day as yyyy-MM-dd, so 2026, 3 and 2 give
        // 2026-03-02.
        picker.findViewById(R.id.select_date_time_confirm).performClick();
        assertEquals("2026-03-02", ((TextView) filter.findViewById(R.id.select_date)).getText().toString());

        tapUntil(filter.findViewById(R.id.select_teacher), () -> shadowOf(filter).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult teachers = shadowOf(filter).getNextStartedActivityForResult();
        SelectTecherActivity pick = Robolectric.buildActivity(SelectTecherActivity.class, teachers.intent).setup().get();
        // Both teacher names must be loaded before one is picked, so the list is complete when the
        // row is clicked.
        TestBackend.await(() -> texts(pick).contains("王芳") && texts(pick).contains("李强"));
        ((View) find(pick.getWindow().getDecorView(), "王芳").getParent()).performClick();
        pick.onClickRight();
        // The picker's result is delivered to the filter by hand, and only then does the teacher
        // field show the chosen name.
        shadowOf(filter).receiveResult(teachers.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("王芳", ((TextView) filter.findViewById(R.id.select_teacher)).getText().toString());

        // Query finishes the filter, and its result intent is then given to the statistics screen.
        tapUntil(filter.findViewById(R.id.select_query), filter::isFinishing);
        shadowOf(screen).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        TestBackend.await(() -> texts(screen).contains("第1节 101教室 数学 王芳"));
        // The chosen lesson's tally line must show, and the other teacher's lesson on the same day
        // must be filtered out.
        assertTrue(texts(screen).contains("正常1 迟到1 缺勤0 请假0"));
        assertFalse(texts(screen).contains("第2节 201教室 物理 李强"));

        ((View) find(screen.getWindow().getDecorView(), "第1节 101教室 数学 王芳").getParent()).performClick();
        ClassroomDetailActivity detail = Robolectric.buildActivity(ClassroomDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(detail).contains("张小明"));
        // The state label is read as the text right after the student's name in the texts list, so
        // this relies on the row keeping its name before its state.
        assertEquals("迟到", texts(detail).get(texts(detail).indexOf("张小明") + 1));
    }

    @Test
    public void searchedTeacherWithoutLessonThatDayShowsTheReason() throws Exception {
        TestBackend.start();
        login("13800000001");
        // Built without an explicit intent, unlike the first test.
        ClassroomStatisticsActivity screen = Robolectric.buildActivity(ClassroomStatisticsActivity.class).setup().get();
        screen.findViewById(R.id.classroom_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView edit = search.findViewById(R.id.search_edit);
        edit.setText("王");
        // The search is fired through the editor action with IME_ACTION_SEARCH, as the keyboard
        // key would; there is no KeyEvent, so null is passed.
        search.onEditorAction(edit, EditorInfo.IME_ACTION_SEARCH, null);
        TestBackend.await(() -> texts(search).contains("王芳"));
        ((View) find(search.getWindow().getDecorView(), "王芳").getParent()).performClick();
        // Tapping a hit whose teacher has no lesson that day shows only a toast giving the reason.
        assertEquals("该老师当天没有课堂考勤", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the filter from a statistics screen and returns it once loading has finished. It
     * consumes the started-for-result intent, so callers start with none pending.
     */
    private static ClassroomSelectActivity openFilter(ClassroomStatisticsActivity screen) throws Exception {
        screen.onClickRight();
        ClassroomSelectActivity filter = Robolectric.buildActivity(ClassroomSelectActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        TestBackend.await(() -> !filter.isloading());
        return filter;
    }

    @Test
    public void classroomPickerListsEveryGrade() throws Exception {
        TestBackend.start();
        login("13800000001");
        ClassroomSelectActivity filter = openFilter(Robolectric.buildActivity(ClassroomStatisticsActivity.class).setup().get());
        tapUntil(filter.findViewById(R.id.select_classroom), () -> shadowOf(filter).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult rooms = shadowOf(filter).getNextStartedActivityForResult();
        SelectClassroomActivity pick = Robolectric.buildActivity(SelectClassroomActivity.class, rooms.intent).setup().get();
        tapRow(pick, "二年级");
        TestBackend.await(() -> texts(pick).contains("201教室"));
        find(pick.getWindow().getDecorView(), "201教室").performClick();
        // The short sleep lets the room click take effect before the grade row is tapped a second
        // time.
        Thread.sleep(250);
        tapRow(pick, "二年级");// the last grade closes again
        TestBackend.await(() -> !texts(pick).contains("201教室"));
        // With the grade closed again, the chosen room is still the result that the filter then
        // shows.
        pick.onClickRight();
        shadowOf(filter).receiveResult(rooms.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("201教室", ((TextView) filter.findViewById(R.id.select_classroom)).getText().toString());
    }

    @Test
    public void tappingAnEarlierSubjectUnticksIt() throws Exception {
        TestBackend.start();
        login("13800000001");
        ClassroomSelectActivity filter = openFilter(Robolectric.buildActivity(ClassroomStatisticsActivity.class).setup().get());
        // Two rounds tap the same subject. The first ticks it, and the second, reopening the
        // picker with it chosen, unticks it, so the field ends empty.
        for (int round = 0; round < 2; round++) {
            tapUntil(filter.findViewById(R.id.select_subject), () -> shadowOf(filter).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult subjects = shadowOf(filter).getNextStartedActivityForResult();
            SelectSubjectActivity pick = Robolectric.buildActivity(SelectSubjectActivity.class, subjects.intent).setup().get();
            ((View) find(pick.getWindow().getDecorView(), "数学").getParent()).performClick();
            pick.onClickRight();
            shadowOf(filter).receiveResult(subjects.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
            // The field is read only after the filter's loading flag has cleared.
            TestBackend.await(() -> !filter.isloading());
            assertEquals(round == 0 ? "数学" : "", ((TextView) filter.findViewById(R.id.select_subject)).getText().toString());
        }
    }
}
