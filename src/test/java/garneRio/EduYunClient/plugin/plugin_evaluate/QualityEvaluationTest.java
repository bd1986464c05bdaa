/*
 * Runs four scenarios in the quality evaluation area, each starting its own backend and signing in
 * first. A parent reads the child's mastery per subject and narrows it to one subject. A student
 * filters the college library by area and opens a college and one of its majors. A student answers
 * the study ability test one question at a time and opens the report. A student reaches the report
 * card from the home grid. The activities are built in the same order a user would open them, and
 * each is built from the intent its parent screen started.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.webkit.WebView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import com.androidkun.xtablayout.XTabLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.CollegeDetailsPageAdapter;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.StudyAbilityTestActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestProcessPageActivity;

@RunWith(RobolectricTestRunner.class)
public class QualityEvaluationTest {

    /**
     * Stores a single identity with school 1 under the given uid; the parent tests pass type 1 and
     * the student tests pass type 2.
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

    @Test
    public void aParentSeesTheChildsMasteryBySubject() throws Exception {
        // This test reads nothing from the store, so the returned backend is not kept.
        TestBackend.start();
        login(10003, 1);
        QualityEvaluationHomeActivity home = Robolectric.buildActivity(QualityEvaluationHomeActivity.class).setup().get();
        home.findViewById(R.id.quality_knowledge).performClick();
        SubjectAssessmentDataActivity page = Robolectric.buildActivity(SubjectAssessmentDataActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ExpandableListView list = page.findViewById(R.id.assessment_ex_list);
        // The adapter stays null until the answer arrives, so the check is null-guarded; two
        // subject groups come back at first.
        TestBackend.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("张小明", ((TextView) page.findViewById(R.id.text_student_name)).getText().toString());
        assertEquals("2025-2026学年第二学期", ((TextView) page.findViewById(R.id.assessment_class)).getText().toString());
        page.findViewById(R.id.assessment_layout_left).performClick();
        // The subject choices sit in the newest popup, and they are measured and laid out by hand
        // because no layout pass runs.
        RecyclerView choices = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_recycle);
        choices.measure(0, 0);
        choices.layout(0, 0, 500, 1000);
        // Choosing the first entry narrows the list to one group, 数学, with two children.
        choices.getChildAt(0).performClick();
        TestBackend.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("数学", ((TextView) page.findViewById(R.id.assessment_graed)).getText().toString());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void theCollegeLibraryFiltersByAreaAndOpensACollege() throws Exception {
        TestBackend.start();
        login(10004, 2);
        QualityEvaluationHomeActivity home = Robolectric.buildActivity(QualityEvaluationHomeActivity.class).setup().get();
        home.findViewById(R.id.quality_college).performClick();
        CollegeLibraryActivity library = Robolectric.buildActivity(CollegeLibraryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = library.findViewById(R.id.edu_school_recy);
        // The library first lists two colleges.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2);
        // the list and the filter's options come in two answers: the area menu is empty until the
        // second one is there, so open it again as a user would
        RecyclerView[] areas = new RecyclerView[1];
        TestBackend.await(() -> {
            library.findViewById(R.id.area_rb).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            areas[0] = pop == null ? null : (RecyclerView) pop.getContentView().findViewById(R.id.lv_select);
            // More than one item is needed because the item at index 1 is clicked below.
            if (areas[0] != null && areas[0].getAdapter().getItemCount() > 1)
                return true;
            // An empty popup is dismissed so that the next poll's click opens a fresh one.
            if (pop != null)
                pop.dismiss();
            return false;
        });
        areas[0].measure(0, 0);
        areas[0].layout(0, 0, 500, 1000);
        // The second area is 四川, and choosing it leaves one college.
        areas[0].getChildAt(1).performClick();
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("四川", ((TextView) library.findViewById(R.id.area_rb)).getText().toString());
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.getChildAt(0).performClick();
        CollegeDetailsActivity detail = Robolectric.buildActivity(CollegeDetailsActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        // getText returns a CharSequence, so contentEquals is used to compare it with the string.
        TestBackend.await(() -> "西南理工学院".contentEquals(((TextView) detail.findViewById(R.id.college_datail_name)).getText()));

        // its majors: one opens the major's page
        ((XTabLayout) detail.findViewById(R.id.college_tablayout)).getTabAt(1).select();
        // Idling the main looper lets the tab change switch the pager and create that page's view.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = detail.findViewById(R.id.college_view_pager);
        // The root view of the majors page is the ListView itself.
        ListView majors = (ListView) ((CollegeDetailsPageAdapter) pager.getAdapter()).getItem(1).getView();
        majors.performItemClick(null, 0, 0);
        CollegeEajorDatailActivity major = Robolectric.buildActivity(CollegeEajorDatailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        WebView page = major.findViewById(R.id.web_eajor_datail);
        // The major page loads its HTML with loadDataWithBaseURL, and the test waits until a call
        // is recorded and then checks that the first major's text is in it.
        TestBackend.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(majors.getAdapter().getItem(0).toString()));
    }

    @Test
    public void aStudentAnswersTheStudyAbilityTestAndReadsTheReport() throws Exception {
        Backend backend = TestBackend.start();
        login(10004, 2);

        QualityEvaluationHomeActivity home = Robolectric.buildActivity(QualityEvaluationHomeActivity.class).setup().get();
        home.findViewById(R.id.quality_study).performClick();
        ActivityController<TestProcessPageActivity> controller = Robolectric.buildActivity(TestProcessPageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        TestProcessPageActivity test = controller.get();
        TextView question = test.findViewById(R.id.test_process_question_content);
        TestBackend.await(() -> "上课时你能专心多久？".contentEquals(question.getText()));
        // Pressing next before any option is chosen is refused with "请选择".
        test.onClickRight();
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        int[] options = {R.id.test_process_question_a_layout, R.id.test_process_question_b_layout, R.id.test_process_question_c_layout};
        // Each pass picks one option for the current question. The page then starts itself again
        // with an intent_data_push extra, and controller.newIntent delivers that intent to the
        // same activity, so three passes answer three questions.
        for (int option : options) {
            test.findViewById(option).performClick();
            Intent[] next = new Intent[1];
            TestBackend.await(() -> {
                next[0] = shadowOf(test).getNextStartedActivity();
                return next[0] != null && next[0].hasExtra("intent_data_push");
            });
            controller.newIntent(next[0]);
        }
        // After the last answer the finish layout is visible and the report row has been written.
        assertEquals(View.VISIBLE, test.findViewById(R.id.test_process_finish_layout).getVisibility());
        JSONObject report = backend.store().rows("eval_reports").get(0);
        // The first stored report holds a score of 9, which the report page must show as "总分 9".
        assertEquals(9, report.optInt("score"));

        test.findViewById(R.id.test_process_finish_see_report).performClick();
        Intent intent = shadowOf(test).getNextStartedActivity();
        StudyAbilityTestActivity page = Robolectric.buildActivity(StudyAbilityTestActivity.class, intent).setup().get();
        TestBackend.await(() -> "总分 9".contentEquals(((TextView) page.findViewById(R.id.report_score)).getText()));
    }

    @Test
    public void aStudentOpensHisReportCardFromTheHomeGrid() throws Exception {
        Backend backend = TestBackend.start();
        // A finished report form for student 10004 is stored before login, so the card has content
        // to show.
        backend.store().insert("appraise_forms", new JSONObject().put("stu_uid", 10004).put("report_id", 2).put("type_id", 1)
                .put("type_name", "期末评价").put("teacher_appraise_context", "认真踏实"));
        // This login goes through HsTests by phone number rather than through the local login
        // helper.
        HsTests.login("13800000004");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        TestBackend.await(() -> HsTests.texts(home).contains("综合素质评价"));
        java.util.ArrayList<View> tile = new java.util.ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(tile, "综合素质评价", View.FIND_VIEWS_WITH_TEXT);
        ((View) tile.get(0).getParent()).performClick();
        // Each screen is built from the intent the previous screen started.
        QualityEvaluationHomeActivity hub = Robolectric.buildActivity(QualityEvaluationHomeActivity.class, TestBackend.nextScreen(home)).setup().get();
        hub.findViewById(R.id.quality_report_card).performClick();
        GradeListDetailsActivity card = Robolectric.buildActivity(GradeListDetailsActivity.class, TestBackend.nextScreen(hub)).setup().get();
        TestBackend.await(() -> "认真踏实".contentEquals(((TextView) card.findViewById(R.id.tv_teacher_appraise_context)).getText()));
        assertEquals("张小明", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
    }
}
