/*
 * Shows why a teacher certification was turned down and lets the teacher start it again. The
 * record comes in the "IntentData" extra. Its non-empty reasons become lines of the header, and
 * the button reopens PersonalAuthInfoActivity with the same record.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

/** 认证未通过: the reasons the audit gave, and a way back into the form (Common.authEntity is ready). */
public class AuthFailureActivity extends LiveListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TeacherDetailEntity teacher = (TeacherDetailEntity) getIntent().getSerializableExtra("IntentData");
        // Without a record there is nothing to show, so the screen closes before the header is
        // touched.
        if (teacher == null) {
            finish();
            return;
        }
        // A reason adds its own line only when it is present; with both reasons empty the header
        // is this first line alone.
        StringBuilder b = new StringBuilder("认证未通过");
        if (!TextUtils.isEmpty(teacher.id_failure_reason))
            b.append("\n身份信息：").append(teacher.id_failure_reason);
        if (!TextUtils.isEmpty(teacher.education_failure_reason))
            b.append("\n学历信息：").append(teacher.education_failure_reason);
        mHeader.setText(b);
        setButton(mButton, "重新认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AuthFailureActivity.this, PersonalAuthInfoActivity.class).putExtra("IntentData", teacher));
                // Finishing here means that backing out of the form does not land on this
                // rejection screen again.
                finish();
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("个人认证");
        setDefaultBack();
    }
}
