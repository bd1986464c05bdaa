/*
 * Congratulates a certified teacher and leads on to the trial video screen. Whether "show_video"
 * holds text decides both the header's second line and the button label. The button passes the
 * teacher id and that same value on to AuditionVideoActivity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.AuditionVideoActivity;

/** 认证通过: the teacher id ("IntentData"), and the trial video still to add when there is none. */
public class AutherizedPassActivity extends LiveListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives id 0, which is still passed on unchanged.
        final int teacherId = getIntent().getIntExtra("IntentData", 0);
        final String video = getIntent().getStringExtra("show_video");
        mHeader.setText("恭喜，您已通过教师认证\n" + (TextUtils.isEmpty(video) ? "上传试听视频，让学生更了解您" : "试听视频已上传"));
        setButton(mButton, TextUtils.isEmpty(video) ? "上传试听视频" : "查看试听视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AutherizedPassActivity.this, AuditionVideoActivity.class);
                intent.putExtra("IntentData", teacherId);
                intent.putExtra("show_video", video);
                // Unlike the rejection screen's button, this one does not finish, so the screen
                // stays beneath the video screen.
                startActivity(intent);
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("个人认证");
        setDefaultBack();
    }
}
