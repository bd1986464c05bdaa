/*
 * Plays a live or recorded course in landscape. onCreate sets the title from course_name and
 * teacher_name, then asks LiveRequest command 203 for a play URL. The request uses live_id,
 * media_type and one_to_one from the intent, and the video view is started with the URL from the
 * reply. The video view reports its MediaPlayer through a listener; the activity keeps it so
 * onDestroy can release it.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 直播与回放：media_type "live_stream" 看直播，"videoondemand" 看回放；地址由 25,203 按 live_id 给出
 */
public class PlayVideoActivity extends BaseActivity {
    private CommonVideoView video_view;
    /**
     * Null until the video view reports its player; onDestroy releases it only if it was set.
     */
    private MediaPlayer mp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        video_view = (CommonVideoView) findViewById(R.id.common_videoView);
        String title = getIntent().getStringExtra("course_name");
        String teacher = getIntent().getStringExtra("teacher_name");
        // Course A with teacher B gives "A - B"; an empty teacher gives just "A".
        video_view.setTitle(StringFormatUtil.isStringEmpty(teacher) ? title : title + " - " + teacher);
        video_view.setTopLayoutVi(View.VISIBLE);
        video_view.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onResult(MediaPlayer mPlayer) {
                mp = mPlayer;
            }
        });
        // The trailing arguments pair keys with values; live_id falls back to 0 and one_to_one to
        // false when the intent lacks them.
        LiveRequest.post(this, 203, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                // optString gives an empty string for a missing url, which leads to the message
                // branch.
                String url = LiveRequest.object(content).optString("url");
                if (StringFormatUtil.isStringEmpty(url))
                    showMessage("没有可播放的链接！");
                else
                    video_view.start(url);
            }
        }, "live_id", getIntent().getIntExtra("live_id", 0), "media_type", getIntent().getStringExtra("media_type"),
                "one_to_one", getIntent().getBooleanExtra("one_to_one", false));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every onPause, before the pause itself.
        video_view.setHomePlaying(true);
        video_view.videoViewPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A release only when a player was reported; the timer is cancelled in either case.
        if (mp != null)
            mp.release();
        video_view.setTimerCancel();
    }
}
