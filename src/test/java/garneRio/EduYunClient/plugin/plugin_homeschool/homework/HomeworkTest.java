/*
 * Runs homework flows end to end against a freshly started test backend, each with a seeded
 * account logged in. A teacher assigns homework and then filters the list. A parent with the class
 * service hands work in, while one without it is sent to the service page. The teacher marks a
 * handed-in answer with the note bar, and the sender reaches the statistics either per class or
 * from a push. Tests put state into the backend store and into the static
 * ScreenClassActivity.publishInfoList, which they fill directly instead of running the chooser.
 * seedHomework creates homework 401 for class 1, which most tests start from; find locates dialog
 * entries by exact text.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct.NoteView;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.ScreenClassesEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata.ScreenHomeWorkResultIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkAssignActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkMoreDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.NeedSubmitLookResultActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.NeedSubmitMoreClassActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.ScreenClassActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.SubmitResultActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.webView.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    @Test
    public void aTeacherAssignsAndFindsItInTheFilteredList() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000001");
        // The controller is kept so the hub can later go through a full pause, stop and restart
        // cycle.
        ActivityController<HomeworkActivity> ctl = Robolectric.buildActivity(HomeworkActivity.class, new Intent()).setup();
        HomeworkActivity hub = ctl.get();
        clickRight(hub);
        HomeworkAssignActivity assign = Robolectric.buildActivity(HomeworkAssignActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ((EditText) assign.findViewById(R.id.homework_assign_title)).setText("口算练习");
        ((EditText) assign.findViewById(R.id.homework_assign_content)).setText("完成第3页");
        // Publishing before any class is chosen is refused with a toast, even though the title and
        // content are filled.
        clickRight(assign);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assign.findViewById(R.id.homework_assign_classes).performClick();
        Intent pick = shadowOf(assign).getNextStartedActivityForResult().intent;
        assertEquals(ScreenClassActivity.class.getName(), pick.getComponent().getClassName());
        ScreenClassesEntity.HomeworkClass one = new ScreenClassesEntity.HomeworkClass();
        one.class_id = 1;
        one.class_name = "一年级1班";
        // The chooser is never run; its static list is cleared and filled with class 1, and
        // returning SCREEN_SELECT_CLASS as the result code makes the assign screen take that list.
        ScreenClassActivity.publishInfoList.clear();
        ScreenClassActivity.publishInfoList.add(one);
        shadowOf(assign).receiveResult(pick, ScreenClassActivity.SCREEN_SELECT_CLASS, null);
        ((CheckBox) assign.findViewById(R.id.homework_assign_need_submit)).setChecked(true);
        clickRight(assign);
        // The row is read without a further wait, so the test relies on the assign screen
        // finishing only after the homework has been stored.
        TestBackend.await(assign::isFinishing);
        JSONObject row = backend.store().find("homework", "title", "口算练习");
        assertEquals(1, row.getInt("class_id"));
        assertEquals(1, row.getInt("need_submit"));

        // Cycling the hub through pause, stop, restart, start and resume makes it show the list
        // again with the new homework.
        ctl.pause().stop().restart().start().resume();
        TestBackend.await(() -> texts(hub).contains("口算练习"));
        assertTrue(texts(hub).contains("我发布的"));
        hub.findViewById(R.id.homework_filter).performClick();
        // A filter result for class 2 only must hide the class 1 homework and show the empty text
        // instead.
        ScreenHomeWorkResultIntentData only2 = new ScreenHomeWorkResultIntentData();
        only2.class_ids = "2";
        only2.class_names = "一年级2班";
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("IntentData", only2));
        TestBackend.await(() -> texts(hub).contains("暂无作业"));
        assertFalse(texts(hub).contains("口算练习"));
    }

    @Test
    public void aParentHandsInAndSeesWhatWasHandedIn() throws Exception {
        Backend backend = TestBackend.start();
        long id = seedHomework(backend);
        // A service_purchases row for uid 10003 and class 1 is what lets this parent open the
        // detail; the next test leaves it out and gets the service dialog.
        backend.store().insert("service_purchases", new JSONObject().put("uid", 10003).put("class_id", 1));
        login("13800000003");
        HomeworkActivity hub = Robolectric.buildActivity(HomeworkActivity.class, new Intent()).setup().get();
        TestBackend.await(() -> texts(hub).contains("背诵古诗"));
        ((RecyclerView) hub.findViewById(R.id.homework_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        HomeworkDetailActivity detail = Robolectric.buildActivity(HomeworkDetailActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(detail).contains("背诵《静夜思》"));
        // The sender's real name from the seed account must appear on the detail next to the
        // content.
        assertTrue(texts(detail).contains("王芳"));
        detail.findViewById(R.id.button_submit).performClick();
        SubmitResultActivity submit = Robolectric.buildActivity(SubmitResultActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) submit.findViewById(R.id.homework_submit_content)).setText("已背诵");
        clickRight(submit);
        // The hand-in is stored under the child's uid 10004, not under the uid 10003 of the parent
        // who submitted it.
        TestBackend.await(submit::isFinishing);
        JSONObject done = backend.store().find("homework_done", "homework_id", id);
        assertEquals(10004, done.getLong("uid"));
        // The submit screen next starts the details screen for what was handed in; a parent sees
        // the content and the submitted state there but no note bar.
        HomeworkMoreDetailsActivity mine = Robolectric.buildActivity(HomeworkMoreDetailsActivity.class, shadowOf(submit).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(mine).contains("已背诵"));
        assertTrue(texts(mine).contains("已提交"));
        assertEquals(View.GONE, mine.findViewById(R.id.homework_more_notebar).getVisibility());
    }

    @Test
    public void withoutTheClassServiceAParentIsOfferedItInsteadOfTheHomework() throws Exception {
        Backend backend = TestBackend.start();
        long id = seedHomework(backend);
        login("13800000003");
        Activity host = Robolectric.buildActivity(HomeworkActivity.class, new Intent()).setup().get();
        // The detail is opened through goHomeworkDetail straight from a host activity, skipping
        // the list, with the homework id passed for both id arguments.
        HomeworkActivity.goHomeworkDetail(host, garneRio.EduYunClient.account.BaseData.getInstance(host).getIdentity(), 3, (int) id, (int) id);
        HomeworkDetailActivity detail = Robolectric.buildActivity(HomeworkDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您没有购买班级包月服务,无法查阅!"));
        assertFalse(texts(detail).contains("背诵《静夜思》"));
        // Confirming the dialog opens the class service page in the web view; its URL is built
        // from the backend address and the parent's uid, and the page is fetched to check that it
        // is served.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
        Intent service = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), service.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, service).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.base_webview)).getLastLoadedUrl();
        assertEquals(backend.address() + "/ClassService.aspx?uid=10003", url);
        assertTrue(new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("班级包月服务"));
    }

    @Test
    public void theTeacherMarksAHandedInHomeworkOnTheNoteBar() throws Exception {
        Backend backend = TestBackend.start();
        long id = seedHomework(backend);
        // An answer with id 501 is seeded as handed in but not corrected, with an empty comment
        // and picture for the correction to fill.
        backend.store().insert("homework_done", new JSONObject().put("id", 501).put("homework_id", id).put("uid", 10004)
                .put("uid_submit", 10003).put("content", "床前明月光").put("corrected", 0).put("comment", "").put("correct_pic", ""));
        login("13800000001");
        // The hand-in list is opened with the homework id as an int in IntentData and class_id 0;
        // its header must count one handed in and none missing.
        NeedSubmitLookResultActivity who = Robolectric.buildActivity(NeedSubmitLookResultActivity.class,
                new Intent().putExtra("IntentData", (int) id).putExtra("class_id", 0)).setup().get();
        TestBackend.await(() -> texts(who).contains("已提交 1 人，未提交 0 人"));
        ListView list = who.findViewById(R.id.homework_need_submit_list);
        // The item click passes no view, only position 0, which is the single hand-in.
        list.performItemClick(null, 0, 0);
        HomeworkMoreDetailsActivity correct = Robolectric.buildActivity(HomeworkMoreDetailsActivity.class, shadowOf(who).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(correct).contains("床前明月光"));
        // The rectangle tool makes the note view visible with drawing type 3.
        correct.findViewById(R.id.notebar_tool_rect).performClick();
        NoteView note = correct.findViewById(R.id.homework_more_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(3, note.getType());
        // A down at (10,10) followed by an up at (120,80) draws one rectangle, so the note then
        // reports a mark.
        note.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 120, 80, 0));
        assertTrue(note.hasNote());
        ((EditText) correct.findViewById(R.id.homework_more_comment_edit)).setText("背得很好");
        // Saving sends the marked picture and the comment; once the backend row shows corrected 1,
        // its comment matches and correct_pic points under a homework/ path.
        correct.findViewById(R.id.notebar_tool_save_layout).performClick();
        TestBackend.await(() -> backend.store().find("homework_done", "id", 501).optInt("corrected") == 1);
        JSONObject done = backend.store().find("homework_done", "id", 501);
        assertEquals("背得很好", done.getString("comment"));
        assertTrue(done.getString("correct_pic").contains("homework/"));
        TestBackend.await(() -> texts(correct).contains("已批改"));
        // Once marked, the screen shows the corrected state and hides the note view again.
        assertEquals(View.GONE, note.getVisibility());
    }

    @Test
    public void theSenderOfAHomeworkForTwoClassesCountsWhoHandedInPerClass() throws Exception {
        Backend backend = TestBackend.start();
        long id = seedHomework(backend);
        // A copy of the seed row with id 402 and class_id 2 keeps send_id 401, so the same send
        // reaches two classes; the single hand-in by 10004 belongs to class 1, which gives 1/1 and
        // 0/0.
        backend.store().insert("homework", new JSONObject(backend.store().find("homework", "id", id).toString()).put("id", 402).put("class_id", 2));
        backend.store().insert("homework_done", new JSONObject().put("id", 501).put("homework_id", id).put("uid", 10004).put("corrected", 0));
        login("13800000001");
        Activity host = Robolectric.buildActivity(HomeworkActivity.class, new Intent()).setup().get();
        HomeworkActivity.goHomeworkDetail(host, garneRio.EduYunClient.account.BaseData.getInstance(host).getIdentity(), 0, (int) id, (int) id);
        HomeworkDetailActivity detail = Robolectric.buildActivity(HomeworkDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(detail).contains("我发布的"));
        // The right title button opens a dialog; for a send to two classes, its statistics entry
        // leads to the per-class screen.
        clickRight(detail);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View statistics = find(root, "查看统计");
        statistics.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NeedSubmitMoreClassActivity.class.getName(), next.getComponent().getClassName());
        NeedSubmitMoreClassActivity classes = Robolectric.buildActivity(NeedSubmitMoreClassActivity.class, next).setup().get();
        TestBackend.await(() -> texts(classes).containsAll(java.util.Arrays.asList("一年级1班  已提交 1/1", "一年级2班  已提交 0/0")));
    }

    @Test
    public void theSenderOpensTheHomeworkFromAPushAndLooksAtWhoHandedIn() throws Exception {
        Backend backend = TestBackend.start();
        long id = seedHomework(backend);
        backend.store().insert("homework_done", new JSONObject().put("id", 501).put("homework_id", id).put("uid", 10004).put("corrected", 0));
        login("13800000001");
        // The push is built from comma-separated fields, the seventh being the homework id;
        // opening the detail from it must reach the same sender view as the list does.
        PushInfoEntity push = new PushInfoEntity(("3,10001,1,1,0,0," + id + ",1700000000").split(","));
        HomeworkDetailActivity detail = Robolectric.buildActivity(HomeworkDetailActivity.class,
                new Intent().putExtra("IntentData", push)).setup().get();
        TestBackend.await(() -> texts(detail).contains("我发布的"));
        clickRight(detail);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看统计").performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // With a single class, the statistics entry goes straight to the hand-in list and passes
        // the homework id as an int extra.
        assertEquals(NeedSubmitLookResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("IntentData", 0));
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null;
     * callers click the match itself, not a parent.
     */
    static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A homework of 王芳 (10001) to class 1 that must be handed in; returns its id. */
    static long seedHomework(Backend backend) throws Exception {
        // The returned id is the fixed 401 written here, not read back from the store; the row is
        // sent by uid 10001 to class 1 of school 1 with need_submit 1 and an empty mes_pic.
        backend.store().insert("homework", new JSONObject().put("id", 401).put("send_id", 401).put("uid_send", 10001)
                .put("school_id", 1).put("class_id", 1).put("title", "背诵古诗").put("context", "背诵《静夜思》")
                .put("request", "背诵《静夜思》").put("mes_pic", "").put("need_submit", 1).put("create_time", "2026-03-02 08:00"));
        return 401;
    }
}
