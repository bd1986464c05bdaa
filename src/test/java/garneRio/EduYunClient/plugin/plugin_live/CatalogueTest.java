/*
 * Checks the live-course catalogue screen using helpers from LiveTestBase. Courses load, a choice
 * in the sort popup reorders them, a choice in the subject popup filters them, and the one-to-one
 * tab lists teachers whose rows open the teacher detail. Popups are reached through the
 * application shadow's latest popup window and clicked by position. Each check waits for the
 * adapter's count or first item to change, since the lists fill from the backend.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.SpecialCoursesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;

/** J1: the catalogue of class courses and one-to-one teachers, sorted by a filter. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends LiveTestBase {

    /**
     * Reads the name of the adapter's first course, which shows whether a sort or filter has taken
     * effect.
     */
    private static String first(ListView list) {
        return ((CourseEntity) list.getAdapter().getItem(0)).name;
    }

    @Test
    public void coursesAreSortedByPriceAndOpen() throws Exception {
        login(10003, 1);
        CourseListActivity screen = start(CourseListActivity.class, new Intent());
        ListView courses = (ListView) screen.findViewById(R.id.lv_course);
        TestBackend.await(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2);
        click(screen.findViewById(R.id.sort_rb));
        // Waits until a popup has been recorded before its list is read.
        TestBackend.await(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow sort = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) sort.getContentView();
        // Picks the third sort entry; the wait below expects a particular course to rise to the
        // top.
        items.performItemClick(null, 2, 2);
        TestBackend.await(() -> "英语语法专题".equals(first(courses)));
        courses.performItemClick(null, 0, 0);
        // Clicking the first course must start SpecialCoursesActivity.
        next(screen, SpecialCoursesActivity.class);

        click(screen.findViewById(R.id.radio_one_to_one));
        // The tab's fragment is found by tag, and its view must exist before the inner list can be
        // searched.
        TestBackend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("OneToOneFragment") != null
                && screen.getSupportFragmentManager().findFragmentByTag("OneToOneFragment").getView() != null);
        ListView teachers = (ListView) screen.getSupportFragmentManager().findFragmentByTag("OneToOneFragment").getView().findViewById(R.id.lv_course);
        TestBackend.await(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() == 2);
        teachers.performItemClick(null, 0, 0);
        Intent teacher = next(screen, TeacherDetailAcitivty.class).getIntent();
        // The teacher detail must be opened with a type extra of 2.
        assertEquals(2, teacher.getIntExtra("type", 0));
    }

    @Test
    public void subjectFilterListsSubjectsOnFirstVisit() throws Exception {
        login(10003, 1);
        CourseListActivity screen = start(CourseListActivity.class, new Intent());
        ListView courses = (ListView) screen.findViewById(R.id.lv_course);
        // Also waits for four subjects in LocalDBUtils, so the popup is opened on a first visit
        // with subjects already loaded.
        TestBackend.await(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2
                && LocalDBUtils.getSubjectEntities().size() == 4);
        click(screen.findViewById(R.id.subject_rb));
        ListView items = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Five entries are expected for four stored subjects.
        assertEquals(5, items.getAdapter().getCount());
        // Position 3 must leave a single course, the same one the sort put first.
        items.performItemClick(null, 3, 3);
        TestBackend.await(() -> courses.getAdapter().getCount() == 1 && "英语语法专题".equals(first(courses)));
    }
}
