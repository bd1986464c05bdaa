/*
 * Robolectric tests of the teacher's side, mostly as uid 10001 with teacher_id 1. They cover
 * uploading and deleting the trial video on AuditionVideoActivity, the teaching centre's lists,
 * its calendar, and the publish-record search with its three filter menus. recordSearch opens that
 * search from PublishRecordActivity and runs a keyword; choose picks a row from a filter's popup
 * list; firstName reads the first result's name or null. Results are checked in the views, in
 * toasts, in backend store rows and in stored objects.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterCourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.PublishRecordActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.TeachingCalendarActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.AuditionVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.VideoSelectActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectDBImpl;

import static org.robolectric.Shadows.shadowOf;

/** J8 and J10: the teacher's trial video and teaching centre. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest extends LiveTestBase {

    @Test
    public void trialVideoIsUploadedAndDeleted() throws Exception {
        login(10001, 0);
        AuditionVideoActivity page = start(AuditionVideoActivity.class, new Intent().putExtra("IntentData", 1));
        click(page.findViewById(R.id.btn_add_video));
        // The add button must start VideoSelectActivity; that same intent is reused below to hand
        // a result back.
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoSelectActivity.class.getName(), pick.getComponent().getClassName());
        File file = File.createTempFile("trial", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Eight bytes are written here, so the stored upload must be eight bytes long.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Registers a 64 by 48 frame at time 0 for the file, so frame extraction on that path
        // yields a bitmap under Robolectric.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ArrayList<VideoBean> videos = new ArrayList<>();
        videos.add(new VideoBean(file.getPath(), 60000));
        // Delivers one VideoBean of the file, with 60000 as its second argument, as if the picker
        // had returned it; the upload follows from this result.
        shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("videos", videos));
        TestBackend.await(() -> !row("live_teachers", "teacher_id", 1).optString("show_video").isEmpty());
        String url = row("live_teachers", "teacher_id", 1).optString("show_video");
        // The store key is everything after /oss/ in the saved URL: indexOf plus 5, the length of
        // /oss/, skips that prefix.
        assertEquals(8, backend.store().objects().get(url.substring(url.indexOf("/oss/") + 5)).length);

        click(page.findViewById(R.id.iv_delete));
        // Deleting hides the preview, shows the success toast and empties show_video in the
        // teacher row.
        TestBackend.await(() -> page.findViewById(R.id.rl_image).getVisibility() == View.GONE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", row("live_teachers", "teacher_id", 1).optString("show_video"));
    }

    @Test
    public void anotherTeachersVideoIsRefused() throws Exception {
        login(10002, 0);
        // Uid 10002 opens the page with a video already set and tries to delete it; the refusal
        // toast must appear and the preview stays visible.
        AuditionVideoActivity page = start(AuditionVideoActivity.class, new Intent().putExtra("IntentData", 1).putExtra("show_video", "a.mp4"));
        click(page.findViewById(R.id.iv_delete));
        TestBackend.await(() -> "不是您的教师资料".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_image).getVisibility());
    }

    @Test
    public void teachingCentreListsTheCoursesAndALessonsDetail() throws Exception {
        login(10001, 0);
        EduCenterMainActivity centre = start(EduCenterMainActivity.class, new Intent().putExtra("teacher_id", 1));
        ListView coming = (ListView) centre.findViewById(R.id.Live_EduCenter_MainAct_List);
        ListView done = (ListView) centre.findViewById(R.id.Live_EduCenter_MainAct_CompleteCourse_List);
        // Teacher 1 has two upcoming entries and three completed ones.
        TestBackend.await(() -> coming.getAdapter() != null && coming.getAdapter().getCount() == 2);
        assertEquals(3, done.getAdapter().getCount());
        // getView builds row 2 directly because the ListView has not been laid out; clicking it
        // must open the lesson detail of the one-to-one course.
        done.performItemClick(done.getAdapter().getView(2, null, done), 2, 0);
        EduCenterCourseDetailActivity lesson = next(centre, EduCenterCourseDetailActivity.class);
        TextView name = (TextView) lesson.findViewById(R.id.EduCenter_CourseDetailAct_CourseName);
        TestBackend.await(() -> "初中数学一对一".equals(name.getText().toString()));

        click(centre.findViewById(R.id.Live_EduCenter_MainAct_PublishRecord));
        PublishRecordActivity records = next(centre, PublishRecordActivity.class);
        ListView published = (ListView) records.findViewById(R.id.Live_EduCenter_MainAct_List);
        // The publish-record list must hold two courses.
        TestBackend.await(() -> published.getAdapter() != null && published.getAdapter().getCount() == 2);
    }

    @Test
    public void calendarMarksEveryLessonOfAClassCourse() throws Exception {
        login(10001, 0);
        EduCenterMainActivity centre = start(EduCenterMainActivity.class, new Intent().putExtra("teacher_id", 1));
        click(centre.findViewById(R.id.Live_EduCenter_MainAct_GoCalendar));
        TeachingCalendarActivity calendar = next(centre, TeachingCalendarActivity.class);
        ListView rows = (ListView) calendar.findViewById(R.id.live_list);
        TestBackend.await(() -> rows.getAdapter() != null);
        // The day is chosen by calling onSelectedDayChange; its first row reads the class course
        // name, two spaces and the start time.
        calendar.onSelectedDayChange(new SimpleDateFormat("yyyy-MM-dd").parse("2026-11-08"));
        assertEquals("初二数学期末冲刺班  19:00:00", rows.getAdapter().getItem(0));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Tapping that row must start a screen for lesson 102 of the class course.
        assertEquals(102, TestBackend.started(calendar).getIntExtra("course_summary_id", 0));
    }

    @Test
    public void publishRecordSearchOpensAOneToOneCourse() throws Exception {
        login(10001, 0);
        EduCenterSearchActivity search = recordSearch("一对一");
        ListView list = (ListView) search.findViewById(R.id.Live_MyCourse_SearchAct_List);
        // One record matches the keyword; its detail must show 100 per lesson and the one-to-one
        // course name.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        EduCenterCourseDetailActivity course = next(search, EduCenterCourseDetailActivity.class);
        TextView price = (TextView) course.findViewById(R.id.EduCenter_CourseDetailAct_Price2);
        TestBackend.await(() -> "￥100/课时".equals(price.getText().toString()));
        assertEquals("初中数学一对一", ((TextView) course.findViewById(R.id.EduCenter_CourseDetailAct_CourseName)).getText().toString());
    }

    @Test
    public void recordSearchKeepsItsKeywordWhenSorted() throws Exception {
        login(10001, 0);
        EduCenterSearchActivity search = recordSearch("一对一");
        ListView list = (ListView) search.findViewById(R.id.Live_MyCourse_SearchAct_List);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The current adapter is kept so the wait can tell when sorting has put a new one in
        // place; the new list must still hold the single keyword match.
        ListAdapter found = list.getAdapter();
        choose(search.findViewById(R.id.Live_MyCourse_SearchAct_Type_Rb), 2);
        TestBackend.await(() -> list.getAdapter() != found);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void recordSearchFiltersEachShowTheirChoice() throws Exception {
        login(10001, 0);
        SubjectDBImpl.getInstance(RuntimeEnvironment.getApplication()).execSql("delete from SubjectEntity", null);// the store outlives a test
        // Leaves exactly one subject, id 2, in the local table, so row 1 of the subject menu is
        // expected to show it.
        SubjectDBImpl.getInstance(RuntimeEnvironment.getApplication()).execSql("insert into SubjectEntity (subject_id, name) values (?, ?)", new Object[]{2, "数学"});
        EduCenterSearchActivity search = recordSearch("");
        TestBackend.await(() -> LocalDBUtils.getSubjectEntities().size() == 1);
        // The view ids do not follow the filters they hold: the Course_Rb view is the subject
        // filter, Subject_Rb the type filter and Type_Rb the sort, as the assertions show.
        TextView subject = (TextView) search.findViewById(R.id.Live_MyCourse_SearchAct_Course_Rb);
        TextView type = (TextView) search.findViewById(R.id.Live_MyCourse_SearchAct_Subject_Rb);
        TextView sort = (TextView) search.findViewById(R.id.Live_MyCourse_SearchAct_Type_Rb);
        choose(type, 2);
        choose(subject, 1);
        assertEquals("班课", type.getText().toString());
        assertEquals("数学", subject.getText().toString());
        // Each choice changes only its own label, and the untouched sort keeps 综合排序.
        assertEquals("综合排序", sort.getText().toString());
    }

    @Test
    public void touchingTheRecordSearchBoxResetsTheSort() throws Exception {
        login(10001, 0);
        EduCenterSearchActivity search = recordSearch("");
        ListView list = (ListView) search.findViewById(R.id.Live_MyCourse_SearchAct_List);
        TextView sort = (TextView) search.findViewById(R.id.Live_MyCourse_SearchAct_Type_Rb);
        // Sort row 1 must put the one-to-one course first.
        choose(sort, 1);
        TestBackend.await(() -> list.getAdapter() != null && "初中数学一对一".equals(firstName(list)));
        EditText box = (EditText) search.findViewById(R.id.Edu_NoticeSearchAct_Ed);
        // A touch on the search box resets the sort label; searching again then lists the class
        // course first.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("综合排序", sort.getText().toString());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.await(() -> list.getAdapter() != null && "初二数学期末冲刺班".equals(firstName(list)));
    }

    @Test
    public void aFilterTappedTwiceQuicklyStaysClosed() throws Exception {
        login(10001, 0);
        EduCenterMainActivity centre = start(EduCenterMainActivity.class, new Intent().putExtra("teacher_id", 1));
        ListView coming = (ListView) centre.findViewById(R.id.Live_EduCenter_MainAct_List);
        TestBackend.await(() -> coming.getAdapter() != null && coming.getAdapter().getCount() == 2);
        View type = centre.findViewById(R.id.Live_EduCenter_MainAct_Type_Rb);
        // performClick is called twice directly, skipping click's 250 ms wait, so the second tap
        // falls within the double-click guard. Idling the main looper for one second runs anything
        // posted meanwhile before the count is checked.
        type.performClick();
        type.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The upcoming list must keep its two rows.
        assertEquals(2, coming.getAdapter().getCount());
    }

    /** Opens the publish records' search (record_type 2) and searches the keyword. */
    private EduCenterSearchActivity recordSearch(String keyword) throws Exception {
        // Teacher 1's records page; the right side of its title bar opens EduCenterSearchActivity.
        PublishRecordActivity records = start(PublishRecordActivity.class, new Intent().putExtra("teacher_id", 1));
        click((View) records.getTitleBar().getRightView().getParent());
        EduCenterSearchActivity search = next(records, EduCenterSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.Edu_NoticeSearchAct_Ed);
        // An empty keyword still runs the search through the editor action.
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** Opens the filter button's menu and picks the given row. */
    private static void choose(View button, int row) throws InterruptedException {
        click(button);
        // The filter menu is the latest popup window, and its content view is the ListView of
        // choices.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // No row view is passed, and the row number doubles as the item id.
        items.performItemClick(null, row, row);
    }

    private static String firstName(ListView list) {
        // Returns null on an empty list, so awaits keep polling instead of reading a first item
        // that is not there.
        return list.getAdapter().getCount() == 0 ? null : ((EduCenterDataBean) list.getAdapter().getItem(0)).getName();
    }
}
