/*
 * Drives the lesson-change screens end to end against a TestBackend, switching the logged-in
 * identity between a teacher and a school admin to play both sides of a request. The helpers share
 * the static started intent: open pulls the next started-for-result intent aimed at a picker class
 * and builds that picker, and back hands the picker's result code and intent to the caller as the
 * answer to that same intent, so each back call must follow its own open call. The first test
 * files a request and has it approved with a substitute teacher. The other two seed a swap row in
 * the store and check what the admin's detail screen passes to the week grid or saves.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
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
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

@RunWith(RobolectricTestRunner.class)
public class SwitchClassTest {

    /**
     * Replaces the stored uid and identity list with a single identity in school 1, so whatever
     * screen is built next reads this user; type 0 plays the teacher and type 4 the admin in these
     * tests.
     */
    private static void login(long uid, int type) {
        Context app = RuntimeEnvironment.getApplication();
        IdentityBean id = new IdentityBean();
        id.uid = uid;
        id.user_type = type;
        id.school_id = 1;
        BaseData.getInstance(app).setUid(uid);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(id));
    }

    /** Starts what the screen started for a result, lets it run, and hands its result back. */
    private static Intent started;

    /**
     * Pops started-for-result intents off the caller's shadow until one names cls, dropping any
     * others on the way, and keeps that one in started for the matching back call.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        do started = shadowOf(from).getNextStartedActivityForResult().intent;
        while (started.getComponent() == null || !cls.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /**
     * Reads the code and intent the picker set as its result and delivers them to from through
     * Robolectric, as if the picker had closed.
     */
    private static void back(Activity from, Activity picker) {
        shadowOf(from).receiveResult(started,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Taps the parent of the title bar's right view rather than the view itself; the tests use it
     * to confirm a picker's selection.
     */
    private static void right(BaseTitleActivity a) {
        ((View) a.getTitleBar().getRightView().getParent()).performClick();
    }

    @Test
    public void aTeacherAsksForASubstituteAndTheAdminApprovesIt() throws Exception {
        Backend backend = TestBackend.start();
        login(10001, 0);
        SwitchClassHomeActivity home = Robolectric.buildActivity(SwitchClassHomeActivity.class).setup().get();
        home.findViewById(R.id.switch_apply_1).performClick();
        RuleAndWalkingClassActivity apply = Robolectric.buildActivity(RuleAndWalkingClassActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Submitting before a lesson is chosen only shows a toast asking for one, so the screen
        // stays open.
        apply.findViewById(R.id.apply_submit).performClick();
        assertEquals("请选择要调整的课程", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.apply_lesson).performClick();
        SubjectAndClassRoomListActivity grid = open(apply, SubjectAndClassRoomListActivity.class);
        RecyclerView cells = weekCells(grid);
        // Picks the grid cell at adapter position 17; the request saved below records it with
        // class_hour 2.
        cells.findViewHolderForAdapterPosition(17).itemView.performClick();
        right(grid);
        back(apply, grid);
        ((EditText) apply.findViewById(R.id.apply_reason)).setText("外出培训");
        apply.findViewById(R.id.apply_submit).performClick();
        // await polls until the screen finishes, which happens once the submit has gone through.
        TestBackend.await(apply::isFinishing);
        JSONObject change = backend.store().rows("lesson_changes").get(0);
        // The request's first original lesson carries the class hour of the picked cell.
        assertEquals(2, change.getJSONArray("original").getJSONObject(0).optInt("class_hour"));

        // Switches to the admin and opens the same request, found by the reason typed above.
        SwitchClassReplaceDetailActivity detail = openReview("外出培训");
        ((EditText) detail.findViewById(R.id.eidt_switchingclass_examine)).setText("同意");
        detail.findViewById(R.id.switchclass_detail_agree).performClick();
        // Agreeing without a substitute teacher is refused with a toast.
        assertEquals("请选择代课教师", ShadowToast.getTextOfLatestToast());
        // Sleeps past the double-click guard so the next tap on the detail screen is not ignored.
        Thread.sleep(250);
        detail.findViewById(R.id.layout_change_teacher).performClick();
        SelectTeacherActivity teachers = open(detail, SelectTeacherActivity.class);
        ListView names = teachers.findViewById(R.id.select_list);
        // The teacher list loads asynchronously, and exactly one candidate is expected.
        TestBackend.await(() -> names.getAdapter().getCount() == 1);
        names.performItemClick(null, 0, 0);
        back(detail, teachers);
        Thread.sleep(250);
        detail.findViewById(R.id.switchclass_detail_agree).performClick();
        TestBackend.await(detail::isFinishing);
        // Approval sets status to 1 and records the one listed teacher, 10002, as the teacher now
        // taking the lesson.
        assertEquals(1, change.optInt("status"));
        assertEquals(10002, change.optLong("now_teacher_uid"));
    }

    /** The week grid's cells, laid out once the week's 72 lessons are in. */
    private static RecyclerView weekCells(SubjectAndClassRoomListActivity grid) throws Exception {
        RecyclerView cells = grid.findViewById(R.id.class_recyclerview);
        TestBackend.await(() -> {
            // RecyclerView only binds view holders during layout, so each poll measures and lays
            // it out at a fixed 800 by 3000 size before checking that position 17 has a holder and
            // that all 72 cells are in.
            cells.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            cells.layout(0, 0, 800, 3000);
            return cells.findViewHolderForAdapterPosition(17) != null && cells.getAdapter().getItemCount() == 72;
        });
        return cells;
    }

    /** The school admin opens the one request on the review list and waits for its remark. */
    private static SwitchClassReplaceDetailActivity openReview(String remark) throws Exception {
        // Logs in as user 10005 with type 4, the admin identity, before the home screen is built,
        // so the screen shows the review list.
        login(10005, 4);
        SwitchClassHomeActivity admin = Robolectric.buildActivity(SwitchClassHomeActivity.class).setup().get();
        ListView list = admin.findViewById(R.id.check_list);
        // Waits until the review list holds exactly one request before clicking its first row.
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        SwitchClassReplaceDetailActivity detail = Robolectric.buildActivity(SwitchClassReplaceDetailActivity.class,
                shadowOf(admin).getNextStartedActivity()).setup().get();
        // Waiting for the remark text makes sure the detail screen has loaded the request before
        // the caller taps anything on it.
        TestBackend.await(() -> remark.contentEquals(((android.widget.TextView) detail.findViewById(R.id.tv_switchingclass_remark)).getText()));
        return detail;
    }

    @Test
    public void theChangeRowOpensWithTheNewLessonAfterTheOriginalWasViewed() throws Exception {
        Backend backend = TestBackend.start();
        // Seeds a swap request of type 2 that already names both its original lesson and, under
        // now, the lesson it moves to.
        backend.store().insert("lesson_changes", new JSONObject().put("request_id", 1).put("school_id", 1).put("apply_uid", 10001)
                .put("request_type", 2).put("apply_reason", "对调").put("status", 0)
                .put("original", new JSONArray().put(new JSONObject().put("date", "2025-09-01").put("class_hour", 2).put("study_id", 2).put("class_id", 1)))
                .put("now", new JSONObject().put("date", "2025-09-02").put("class_hour", 1).put("study_id", 2).put("class_id", 1)));
        SwitchClassReplaceDetailActivity detail = openReview("对调");
        detail.findViewById(R.id.layout_former_course).performClick();
        // Tapping the former course starts a picker for result, and its IntentData carries the
        // original lesson.
        SelectRequestData former = (SelectRequestData) shadowOf(detail).getNextStartedActivityForResult().intent.getSerializableExtra("IntentData");
        Thread.sleep(250);
        detail.findViewById(R.id.layout_change_teacher).performClick();
        // The former-course intent was already taken off the queue above, so open finds the week
        // grid's intent next and leaves it in started.
        open(detail, SubjectAndClassRoomListActivity.class);
        SelectRequestData change = (SelectRequestData) started.getSerializableExtra("IntentData");
        assertEquals(2, former.choseTimeTables.get(0).class_hour);
        // The grid receives exactly the one now lesson, not the original.
        assertEquals(1, change.choseTimeTables.size());
        assertEquals("2025-09-02", change.choseTimeTables.get(0).date);
    }

    @Test
    public void theAdminPicksTheNewLessonOfASwapThatCameWithoutOne() throws Exception {
        Backend backend = TestBackend.start();
        // Same swap with no now entry, so the admin must choose the new lesson in the grid.
        backend.store().insert("lesson_changes", new JSONObject().put("request_id", 1).put("school_id", 1).put("apply_uid", 10001)
                .put("request_type", 2).put("apply_reason", "对调").put("status", 0)
                .put("original", new JSONArray().put(new JSONObject().put("date", "2025-09-01").put("class_hour", 2).put("study_id", 2).put("class_id", 1))));
        SwitchClassReplaceDetailActivity detail = openReview("对调");
        detail.findViewById(R.id.layout_change_teacher).performClick();
        SubjectAndClassRoomListActivity grid = open(detail, SubjectAndClassRoomListActivity.class);
        RecyclerView cells = weekCells(grid);
        cells.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(800, 3000, android.graphics.Bitmap.Config.ARGB_8888)));
        cells.findViewHolderForAdapterPosition(17).itemView.performClick();
        right(grid);
        back(detail, grid);
        ((EditText) detail.findViewById(R.id.eidt_switchingclass_examine)).setText("同意");
        Thread.sleep(250);// past the double-click guard
        detail.findViewById(R.id.switchclass_detail_agree).performClick();
        TestBackend.await(detail::isFinishing);
        assertEquals(1, backend.store().rows("lesson_changes").get(0).optInt("status"));
        // The cell at position 17 is saved under now with class hour 2, matching what the first
        // test records for the same cell.
        assertEquals(2, backend.store().rows("lesson_changes").get(0).getJSONObject("now").optInt("class_hour"));
    }
}
