/*
 * Robolectric tests of a student's own lessons, all run as uid 10004 with user type 2, the buyer
 * of the orders that login seeds. Each test starts a screen and reaches the following one through
 * next. TestBackend.await polls until asynchronous loads or writes show, either in the views or in
 * backend store rows such as live_oto_times and live_comments. lesson opens course 31 at one
 * lesson and is shared by three of the four tests.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.ChangeAndExitCouseActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CommentActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseModifyDateActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCourseSearchActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.MyVideoView;

/** J4 and J5: a student finds his courses, replays a lesson, downloads one, moves one, comments on one. */
@RunWith(RobolectricTestRunner.class)
public class MyLessonsTest extends LiveTestBase {

    /**
     * Opens course 31 as a one-to-one course at the given lesson and returns only once the course
     * name has loaded, so callers never press buttons on a page whose data has not arrived.
     */
    private CourseDetailsActivity lesson(int summaryId) throws Exception {
        Intent intent = new Intent().putExtra("courseId", 31).putExtra("course_summary_id", summaryId).putExtra("is_class_course", false);
        CourseDetailsActivity page = start(CourseDetailsActivity.class, intent);
        TestBackend.await(() -> "初中数学一对一".equals(((TextView) page.findViewById(R.id.MyCourseDetailAct_CourseName)).getText().toString()));
        return page;
    }

    @Test
    public void searchFindsTheBoughtCourses() throws Exception {
        login(10004, 2);
        MyCouseMainActivity main = start(MyCouseMainActivity.class, new Intent());
        ListView coming = (ListView) main.findViewById(R.id.Live_MyCourse_MainAct_List);
        // From the seeded orders the upcoming list must reach two rows, and the completed list is
        // expected to hold one.
        TestBackend.await(() -> coming.getAdapter() != null && coming.getAdapter().getCount() == 2);
        assertEquals(1, ((ListView) main.findViewById(R.id.Live_MyCourse_MainAct_CompleteCourseList)).getAdapter().getCount());
        MyCourseSearchActivity search = start(MyCourseSearchActivity.class, new Intent());
        EditText box = (EditText) search.findViewById(R.id.Edu_NoticeSearchAct_Ed);
        box.setText("数学");
        // Runs the search the way the keyboard's search key does, through the editor action rather
        // than a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.Live_MyCourse_SearchAct_List);
        // The first keyword is expected to match three courses.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        box.setText("物理");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no hit must show the no-data layout, not just an empty list.
        TestBackend.await(() -> search.findViewById(R.id.Live_SearchAct_NoData_Layout).isShown());
    }

    @Test
    public void replayAndMoveALesson() throws Exception {
        login(10004, 2);
        // Lesson 304 is one the student bought; its main button leads to PlayVideoActivity, which
        // must be playing a recording whose address contains 6004_board.mp4.
        CourseDetailsActivity done = lesson(304);
        click(done.findViewById(R.id.MyCourseDetailAct_GoLiveBtn));
        PlayVideoActivity player = next(done, PlayVideoActivity.class);
        MyVideoView video = (MyVideoView) player.findViewById(R.id.videoView);
        TestBackend.await(() -> video.getVideoURI() != null && video.isPlaying());
        assertTrue(video.getVideoURI().toString().contains("6004_board.mp4"));

        CourseDetailsActivity page = lesson(301);
        click(page.findViewById(R.id.MyCourseDetailAct_ChangeCourse));
        ChangeAndExitCouseActivity change = next(page, ChangeAndExitCouseActivity.class);
        click(change.findViewById(R.id.live_list_button));
        CourseModifyDateActivity modify = next(change, CourseModifyDateActivity.class);
        // The day is chosen by calling onSelectedDayChange directly, and only once the screen
        // reports it is no longer loading.
        TestBackend.await(() -> !modify.isloading());
        modify.onSelectedDayChange(new SimpleDateFormat("yyyy-MM-dd").parse("2027-03-11"));
        RecyclerView slots = (RecyclerView) modify.findViewById(R.id.course_recycleview);
        // findViewHolderForAdapterPosition stays null until the list has laid out that row, hence
        // the wait before the first slot is clicked.
        TestBackend.await(() -> slots.findViewHolderForAdapterPosition(0) != null);
        click(slots.findViewHolderForAdapterPosition(0).itemView);
        click(modify.findViewById(R.id.modify_button));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText("出差");
        // Confirming the reason dialog moves the booking: slot 303 must now carry the student's
        // uid and the typed reason. Slot 301 must read 0, which optLong also returns when
        // buyer_uid is absent.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        TestBackend.await(() -> row("live_oto_times", "time_id", 303).optLong("buyer_uid") == 10004);
        assertEquals(0, row("live_oto_times", "time_id", 301).optLong("buyer_uid"));
        assertEquals("出差", row("live_oto_times", "time_id", 303).optString("change_reason"));
    }

    @Test
    public void commentNeedsATextAndIsStored() throws Exception {
        login(10004, 2);
        CourseDetailsActivity page = lesson(304);
        click(page.findViewById(R.id.MyCourseDetailAct_Comment));
        CommentActivity comment = next(page, CommentActivity.class);
        View star = comment.findViewById(R.id.comment_star);
        // A single ACTION_DOWN at 70% of the star bar's width is expected to give a rate of 4.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, star.getWidth() * 0.7f, 5, 0));
        // The test clicks the parent of the title bar's right view rather than the view itself.
        View submit = (View) comment.getTitleBar().getRightView().getParent();
        click(submit);
        // Submitting with no text only shows this toast; the second submit, with text, must store
        // a live_comments row for lesson 304 with rate 4.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.comment_content)).setText("讲得好");
        click(submit);
        TestBackend.await(() -> row("live_comments", "uid", 10004L) != null);
        assertEquals(4, row("live_comments", "uid", 10004L).optInt("rate"));
        assertEquals(304, row("live_comments", "uid", 10004L).optInt("course_summary_id"));
    }

    @Test
    public void aRecordedLessonDownloadsAndPlaysOffline() throws Exception {
        login(10004, 2);
        CourseDetailsActivity page = lesson(304);
        // The first pass through the download dialog fetches the lesson until the flag text reads
        // 已下载. The same two clicks afterwards open OutLinePlayActivity, whose outline_head extra
        // must name a non-empty file.
        click(page.findViewById(R.id.MyCourseDetailAct_OfflineViewing));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.course_download_action));
        TextView state = (TextView) page.findViewById(R.id.MyCourseDetailAct_DownLoading_ProgreesFlag);
        TestBackend.await(() -> "已下载".equals(state.getText().toString()));
        click(page.findViewById(R.id.MyCourseDetailAct_OfflineViewing));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.course_download_action));
        OutLinePlayActivity player = next(page, OutLinePlayActivity.class);
        assertTrue(new java.io.File(player.getIntent().getStringExtra("outline_head")).length() > 0);
    }
}
