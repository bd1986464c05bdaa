package garneRio.EduYunClient.plugin.plugin_live;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 离线回放：播放已下载的板书视频（outline_broad），有摄像头视频（outline_head）时在小窗同时播放
 */
public class OutLinePlayActivity extends BaseActivity {
    private CommonVideoView board, head;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outline_play);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        board = (CommonVideoView) findViewById(R.id.common_videoView);
        head = (CommonVideoView) findViewById(R.id.head_videoView);
        String broad = getIntent().getStringExtra("outline_broad");
        String camera = getIntent().getStringExtra("outline_head");
        // Returning here leaves both views idle; onDestroy still cancels their timers.
        if (TextUtils.isEmpty(broad)) {
            showMessage("没有可播放的视频！");
            return;
        }
        board.start("file://" + broad, false);
        // Without a camera path the small view is hidden rather than started.
        if (TextUtils.isEmpty(camera))
            head.setVisibility(View.GONE);
        else
            head.start("file://" + camera, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled even when the camera view was hidden or playback never
        // started.
        board.setTimerCancel();
        head.setTimerCancel();
    }
}
