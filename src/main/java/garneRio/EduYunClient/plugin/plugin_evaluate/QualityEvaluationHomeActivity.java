package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestProcessPageActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestReportListActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 综合素质评价: the entries of the evaluation module.
 */
public class QualityEvaluationHomeActivity extends BaseTitleActivity implements View.OnClickListener {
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
    }

    @Override
    public void onClick(View v) {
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
    }
}
