/*
 * Shows the screen reached after a course is published. One button opens the course center with
 * the teacher id read from shared preferences. Both the title-bar back action and the system back
 * key go to LineCoachActivity through ActivityListUtil instead of simply finishing this screen.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 发布通过页
 */
public class IssuePassActivity extends BaseTitleActivity{

    private Button mBtn_check_course;
    /**
     * Read once in onCreate from the "teacher" preference store under the key "teacher_id", then
     * passed on as an Intent extra when the course center is opened.
     */
    private int teacher_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_pass);
        mBtn_check_course = (Button) findViewById(R.id.btn_check_course);
        // mUnDoubleClickListener is not declared in this class, so it is inherited. The click
        // handling it must perform is defined in getUnDoubleClickListener below.
        mBtn_check_course.setOnClickListener(mUnDoubleClickListener);
        teacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.issue_pass));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        ActivityListUtil.BackActivity(this, LineCoachActivity.class);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the btn_check_course id is handled. Clicks from any other view fall through
                // the switch with no action.
                switch (v.getId()) {
                    case R.id.btn_check_course :
                        Intent intent = new Intent(IssuePassActivity.this, EduCenterMainActivity.class);
                        intent.putExtra("teacher_id", teacher_id);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the system back key leads to LineCoachActivity
        // just as the title back arrow does.
        ActivityListUtil.BackActivity(this, LineCoachActivity.class);
    }
}
