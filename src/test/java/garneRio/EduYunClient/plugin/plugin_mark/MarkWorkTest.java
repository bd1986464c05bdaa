/*
 * Drives the online-marking screens end to end in Robolectric against a local test backend. A
 * teacher account logs in, reaches the marking home through the 更多 tile and a module search or by
 * opening it directly, opens the first paper and enters scores with the keypad buttons. The scores
 * travel from the detail screen to the backend store, and the first test reads them back to check
 * the total and the per-part scores. The other two tests check that a blank part keeps the screen
 * on the next-part step, and that a marking key the backend did not issue closes the detail screen
 * with a toast.
 */
package garneRio.EduYunClient.plugin.plugin_mark;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.module.SearchModuleActivity;

@RunWith(RobolectricTestRunner.class)
public class MarkWorkTest {

    @Test
    public void teacherScoresBothPartsOfAQuestionAndTheTotalIsStored() throws Exception {
        // The backend is kept in a variable so the stored answer row can be read back at the end.
        // It is started before login, as in every test here.
        Backend backend = TestBackend.start();
        login("13800000001");
        HomeFragmentActivity start = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();// 更多 → 网络阅卷
        TestBackend.await(() -> texts(start).contains("更多"));
        // The tile is found by its label text, and the click is sent to the label's parent view
        // rather than to the label itself.
        java.util.ArrayList<View> tile = new java.util.ArrayList<>();
        start.getWindow().getDecorView().findViewsWithText(tile, "更多", View.FIND_VIEWS_WITH_TEXT);
        ((View) tile.get(0).getParent()).performClick();
        // nextScreen(start) supplies the intent that the home screen launched, so the search
        // screen opens with the same data it would get in the app.
        SearchModuleActivity search = Robolectric.buildActivity(SearchModuleActivity.class, TestBackend.nextScreen(start)).setup().get();
        ((EditText) search.findViewById(R.id.search_content)).setText("网络阅卷");
        ((EditText) search.findViewById(R.id.search_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        texts(search);
        ((RecyclerView) search.findViewById(R.id.search_recyclerView)).getChildAt(0).performClick();
        MarkWorkHomeActivity home = Robolectric.buildActivity(MarkWorkHomeActivity.class, TestBackend.nextScreen(search)).setup().get();
        texts(home);
        // The row reads 0 of 1 marked for question 5 of the midterm maths paper. Waiting for it
        // makes sure the paper list has loaded before item 0 is clicked.
        TestBackend.await(() -> texts(home).contains("期中数学 第5题  已阅 0/1"));
        ListView papers = home.findViewById(R.id.mark_paper_list);
        shadowOf(papers).performItemClick(0);
        MarkPaperDetailActivity paper = Robolectric.buildActivity(MarkPaperDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(paper).contains("张小明"));
        // Question 5 has two parts, with full marks 2 and 3. While a part is still ahead, the
        // commit button offers 下一题 rather than submitting.
        assertTrue(texts(paper).containsAll(java.util.Arrays.asList("5(1)", "满分2", "5(2)", "满分3", "下一题")));
        paper.findViewById(R.id.score_nine).performClick();// capped at the part's full score
        paper.findViewById(R.id.text_commit_score).performClick();// 下一题: on to 5(2)
        // Pressing one and then half builds 1 + 0.5 = 1.5 for the second part.
        paper.findViewById(R.id.score_one).performClick();
        paper.findViewById(R.id.score_half).performClick();
        // The screen now shows 2 for part one (the 9 capped to its full score) and 1.5 for part
        // two. Since this is the last part, the button reads 提交分数.
        assertTrue(texts(paper).containsAll(java.util.Arrays.asList("2", "1.5", "提交分数")));
        paper.findViewById(R.id.text_commit_score).performClick();
        TestBackend.await(() -> texts(paper).contains("阅卷完成"));
        // The answer row of student uid 10004, the only paper on the list.
        JSONObject answer = backend.store().find("mark_answers", "student_uid", 10004);
        assertEquals(1, answer.getInt("status"));
        // Total 3.5 = 2 + 1.5. small_score keeps each part's score in order, as decimals joined by
        // a comma.
        assertEquals(3.5, answer.getDouble("score"), 0.001);
        assertEquals("2.0,1.5", answer.getString("small_score"));
    }

    @Test
    public void aSkippedBlankPartIsOfferedAgainBeforeSubmitting() throws Exception {
        TestBackend.start();
        login("13800000001");
        // Opens the marking home directly, skipping the tile and search path of the first test.
        MarkWorkHomeActivity home = Robolectric.buildActivity(MarkWorkHomeActivity.class).setup().get();
        TestBackend.await(() -> texts(home).contains("期中数学 第5题  已阅 0/1"));
        shadowOf((ListView) home.findViewById(R.id.mark_paper_list)).performItemClick(0);
        MarkPaperDetailActivity paper = Robolectric.buildActivity(MarkPaperDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(paper).contains("张小明"));
        paper.findViewById(R.id.text_commit_score).performClick();// 下一题 with 5(1) left blank
        // The button still offers the next part and not submit, so committing with a blank part
        // did not move past it.
        assertTrue(texts(paper).contains("下一题"));
        assertFalse(texts(paper).contains("提交分数"));
    }

    @Test
    public void aMarkingKeyNotIssuedLogsTheTeacherOutOfTheQuestion() throws Exception {
        TestBackend.start();
        login("13800000001");
        // Overwrites the marking login key held in the BaseData singleton after login, so the
        // detail screen's requests carry a key the backend never issued.
        garneRio.EduYunClient.account.BaseData.getInstance(RuntimeEnvironment.getApplication()).login_key_mark = "stale";
        // 501 is passed as the IntentData the detail screen reads.
        MarkPaperDetailActivity paper = Robolectric.buildActivity(MarkPaperDetailActivity.class,
                new android.content.Intent().putExtra("IntentData", 501)).setup().get();
        // The screen finishes itself, and its last toast asks the teacher to enter marking again.
        TestBackend.await(paper::isFinishing);
        assertEquals("阅卷登录已失效，请重新进入", ShadowToast.getTextOfLatestToast());
    }
}
