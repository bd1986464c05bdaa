/*
 * Routes every button on the evaluation home screen to one onClick. The three test entries start
 * TestProcessPageActivity with a test number, and the others open their own screens. user_type
 * decides the report card: it is visible for types 1 and 2, and for type 2 the intent carries a
 * StudentAppraiseInfoBean built from the signed-in uid and class.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestProcessPageActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestReportListActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 综合素质评价: the entries of the evaluation module. The report card needs no picked student only
 * for a parent (his children) and a student (himself), so only they see it.
 */
public class QualityEvaluationHomeActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Order matters: index i starts test i + 1, so career is 1, mi is 2 and study is 3.
     */
    private final int[] tests = {R.id.quality_career, R.id.quality_mi, R.id.quality_study};

    @Override
    public void initTitle() {
        setTitleMiddle("综合素质评价");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_evaluation_home);
        for (int id : tests) findViewById(id).setOnClickListener(this);
        findViewById(R.id.quality_reports).setOnClickListener(this);
        findViewById(R.id.quality_knowledge).setOnClickListener(this);
        findViewById(R.id.quality_college).setOnClickListener(this);
        // The visibility is decided once, from the identity at creation.
        int type = BaseData.getInstance(this).getIdentity().user_type;
        findViewById(R.id.quality_report_card).setVisibility(type == 1 || type == 2 ? View.VISIBLE : View.GONE);
        // The listener is set even when the view is hidden, and a GONE view receives no clicks.
        findViewById(R.id.quality_report_card).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The test buttons are checked first, and the method returns as soon as one matches.
        for (int i = 0; i < tests.length; i++)
            if (v.getId() == tests[i]) {
                TestProcessPageActivity.startTest(this, i + 1);
                return;
            }
        if (v.getId() == R.id.quality_reports)
            startActivity(new Intent(this, TestReportListActivity.class));
        else if (v.getId() == R.id.quality_knowledge)
            startActivity(new Intent(this, SubjectAssessmentDataActivity.class));
        else if (v.getId() == R.id.quality_college)
            startActivity(new Intent(this, CollegeLibraryActivity.class));
        else if (v.getId() == R.id.quality_report_card) {
            // The identity is read again at click time for the extra.
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            Intent intent = new Intent(this, GradeListDetailsActivity.class);
            // Only type 2 gets an IntentData extra. Type 1 opens GradeListDetailsActivity without
            // one.
            if (identity.user_type == 2) {
                StudentAppraiseInfoBean own = new StudentAppraiseInfoBean();
                own.stu_uid = BaseData.getInstance(this).uid;
                own.class_id = identity.class_id;
                intent.putExtra("IntentData", own);
            }
            startActivity(intent);
        }
    }
}
