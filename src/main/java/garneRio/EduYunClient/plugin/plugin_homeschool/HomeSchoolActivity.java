/*
 * Opens the home-school screens: leave, school activities, and class liveness data for identities
 * that have a class. Each row starts its screen directly.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveStudentActicity;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.LivelyDataActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** The home-school hub (module 1, 家长亲友): leave notes, school activities and class liveness. */
public class HomeSchoolActivity extends BaseTitleActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_school);
        findViewById(R.id.home_school_leave).setOnClickListener(this);
        findViewById(R.id.home_school_activities).setOnClickListener(this);
        View lively = findViewById(R.id.home_school_lively);
        // Liveness is of the current class, which parents and teachers have.
        lively.setVisibility(BaseData.getInstance(this).getIdentity().class_id > 0 ? View.VISIBLE : View.GONE);
        lively.setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("家校互动");
    }

    @Override
    public void onClick(View v) {
        // Only the liveness screen gets an extra; the other two start without one.
        switch (v.getId()) {
            case R.id.home_school_leave:
                startActivity(new Intent(this, LeaveStudentActicity.class));
                break;
            case R.id.home_school_activities:
                startActivity(new Intent(this, SchoolActivitiesActivity.class));
                break;
            case R.id.home_school_lively:
                // The class id travels in the "IntentData" extra. The row is visible only when the
                // id is positive, so a click never sends 0.
                startActivity(new Intent(this, LivelyDataActivity.class).putExtra("IntentData", BaseData.getInstance(this).getIdentity().class_id));
                break;
        }
    }
}
