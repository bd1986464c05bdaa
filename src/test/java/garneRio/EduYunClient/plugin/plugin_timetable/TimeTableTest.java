/*
 * Checks the timetable screens against a TestBackend. A teacher finds a student and views that
 * student's week and then their own, a student signs up for electives, and the class timetable
 * switches classes through a popup. login starts a fresh backend each time and keeps it in the
 * backend field for store checks, then sets a single identity in school 1 with the given class.
 * cellAt is read through await because the week data arrives asynchronously and the cells stay
 * null until it does.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_timetable.home.ClassTableDataliyHomeActivity;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_timetable.home.ChangeClassOnlineHomeActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.student.QueryStudentTimeTableActivity;

@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {
    private Backend backend;

    /**
     * Must run first in each test, since it creates the backend the assertions read.
     */
    private void login(long uid, int type, int classId) {
        backend = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        IdentityBean id = new IdentityBean();
        id.uid = uid;
        id.user_type = type;
        id.school_id = 1;
        id.class_id = classId;
        BaseData.getInstance(app).setUid(uid);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(id));
    }

    @Test
    public void aTeacherLooksUpAStudentAndOpensTheirWeek() throws Exception {
        login(10002, 0, 1);
        QueryStudentTimeTableActivity query = Robolectric.buildActivity(QueryStudentTimeTableActivity.class).setup().get();
        RecyclerView list = query.findViewById(R.id.rv_content);
        // Measuring and laying out inside the poll lets the RecyclerView create its children once
        // results arrive; the query is expected to return exactly one student.
        TestBackend.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 100, 1000);
            return list.getChildCount() == 1;
        });
        // The class picker starts on the logged-in teacher's class 1.
        assertEquals("一年级1班", ((TextView) query.findViewById(R.id.class_rb)).getText().toString());
        assertEquals("张小明 一年级1班", ((TextView) list.getChildAt(0).findViewById(R.id.tv__timetable_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(query).getNextStartedActivity();
        StudentTimeTableActivity week = Robolectric.buildActivity(StudentTimeTableActivity.class, intent).setup().get();
        TestBackend.await(() -> week.cellAt(1, 1) != null);
        // The student's week shows subject and teacher in each cell.
        assertEquals("语文\n李强", week.cellAt(1, 1));
        assertEquals("英语\n李强", week.cellAt(3, 3));

        TeacherTimeTableActivity mine = Robolectric.buildActivity(TeacherTimeTableActivity.class).setup().get();
        TestBackend.await(() -> mine.cellAt(1, 1) != null);
        // The teacher's own week shows subject and class instead.
        assertEquals("语文\n一年级1班", mine.cellAt(1, 1));
        assertEquals("语文\n一年级2班", mine.cellAt(2, 4));
    }

    @Test
    public void aStudentTakesAPlaceButNotInAFullClass() throws Exception {
        login(10004, 2, 1);
        ChangeClassOnlineHomeActivity page = Robolectric.buildActivity(ChangeClassOnlineHomeActivity.class).setup().get();
        // Both the list view and its two courses arrive asynchronously, so the lookup sits inside
        // the poll.
        TestBackend.await(() -> page.findViewById(R.id.course_list) != null && ((ListView) page.findViewById(R.id.course_list)).getAdapter().getCount() == 2);
        ListView list = page.findViewById(R.id.course_list);
        list.performItemClick(null, 0, 0);
        // Choosing the first course marks it chosen and makes this student that course's only
        // member in the store.
        TestBackend.await(() -> ((JSONObject) list.getAdapter().getItem(0)).optInt("chosen") == 1);
        assertEquals(1, backend.store().find("electives", "course_id", 1).getJSONArray("members").length());
        list.performItemClick(null, 1, 1);
        // The second sign-up is turned down with TcpClient.MESSAGE_PROMPT as the toast, and course
        // 2 keeps its single member.
        TestBackend.await(() -> TcpClient.MESSAGE_PROMPT.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.store().find("electives", "course_id", 2).getJSONArray("members").length());
    }

    @Test
    public void anyClassesWeekIsPickedByGradeAndClass() throws Exception {
        login(10002, 0, 1);
        // SkipActivityUtil starts the class timetable detail without extras
        ClassTableDataliyHomeActivity page = Robolectric.buildActivity(ClassTableDataliyHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassTableDataliyHomeActivity.class)).setup().get();
        // With no extras the page falls back to the logged-in identity's class 1.
        TestBackend.await(() -> "语文\n李强".equals(page.cellAt(1, 1)));
        assertEquals("一年级1班", ((TextView) page.findViewById(R.id.class_rb)).getText().toString());
        page.findViewById(R.id.class_rb).performClick();
        // The class list lives in the latest popup window, which must be measured and laid out
        // before its rows exist.
        RecyclerView classes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select);
        classes.measure(0, 0);
        classes.layout(0, 0, 500, 1000);
        // Clicks the row whose texts include the second class's name.
        for (int i = 0; i < classes.getChildCount(); i++)
            if (HsTests.texts(classes.getChildAt(i)).contains("一年级2班"))
                classes.getChildAt(i).performClick();
        // The week reloads for class 2 and shows a different subject and teacher in the same cell.
        TestBackend.await(() -> "数学\n王芳".equals(page.cellAt(1, 1)));
        assertEquals("一年级2班", ((TextView) page.findViewById(R.id.class_rb)).getText().toString());
    }
}
