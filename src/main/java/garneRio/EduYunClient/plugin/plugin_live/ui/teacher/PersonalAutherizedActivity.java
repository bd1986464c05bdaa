/*
 * Tells the teacher that certification is under review. With no "IntentData" record it shows the
 * notice for a fresh submit; with one it lists the record's name, subject and grade. The back key,
 * the title's back action and the button all go through onBackPressed.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.util.ActivityListUtil;

/** 认证审核中: after a submit (no extra) or from the hub with the record under review ("IntentData"). */
public class PersonalAutherizedActivity extends LiveListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TeacherDetailEntity teacher = (TeacherDetailEntity) getIntent().getSerializableExtra("IntentData");
        mHeader.setText(teacher == null ? "资料已提交，正在审核中\n审核需3-7个工作日，请耐心等待"
                : "认证审核中\n姓名：" + teacher.IDC_name + "\n科目：" + teacher.subject_name + "\n年级：" + teacher.grade_name);
        setButton(mButton, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Instead of the default back step, this hands over to ActivityListUtil.BackActivity with
        // LineCoachActivity as the target.
        ActivityListUtil.BackActivity(this, LineCoachActivity.class);
    }

    @Override
    public void onClickLeft() {
        // The title's left action is routed through onBackPressed so it behaves like the back key.
        onBackPressed();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("个人认证");
        setDefaultBack();
    }
}
