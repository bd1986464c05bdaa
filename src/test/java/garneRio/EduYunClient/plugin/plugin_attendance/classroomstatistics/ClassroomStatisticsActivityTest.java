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
    public void searchedTeacherWithoutLessonThatDayShowsTheReason() throws Exception {
        TestBackend.start();
        login("13800000001");
        ClassroomStatisticsActivity screen = Robolectric.buildActivity(ClassroomStatisticsActivity.class).setup().get();
        screen.findViewById(R.id.classroom_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView edit = search.findViewById(R.id.search_edit);
        edit.setText("王");
        search.onEditorAction(edit, EditorInfo.IME_ACTION_SEARCH, null);
        TestBackend.await(() -> texts(search).contains("王芳"));
        Thread.sleep(300);
        ((View) find(search.getWindow().getDecorView(), "王芳").getParent()).performClick();
        assertEquals("该老师当天没有课堂考勤", ShadowToast.getTextOfLatestToast());
    }
}
