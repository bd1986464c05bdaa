/*
 * Plays the video URL from the "show_video" extra in a CommonVideoView, starting in landscape, and
 * shows the "title" extra in the top bar when one is given. The MediaPlayer reported through
 * OnMediaPlayListener is kept so onDestroy can release it. The view's configuration callback flips
 * the requested orientation between landscape and portrait.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.video;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 播放视频
 */

public class VideoPlayActivity extends BaseActivity {
    private CommonVideoView video_view;
    private MediaPlayer mp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        // Starting in landscape means the first toggle from the view switches to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        String show_video = getIntent().getStringExtra("show_video");
        String title = getIntent().getStringExtra("title");
        video_view = (CommonVideoView) findViewById(R.id.common_videoView);
        video_view.setTitle(title);

        video_view.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onResult(MediaPlayer mPlayer) {
                VideoPlayActivity.this.mp = mPlayer;
            }
        });
        //视频横竖屏切换
        video_view.setConfigurationListener(new CommonVideoView.changeConfiguration() {
            @Override
            public void change() {
                // Any other requested orientation matches neither case and is left unchanged.
                switch (getRequestedOrientation()) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
            }
        });

        if (!StringFormatUtil.isStringEmpty(show_video)) {
            if (!StringFormatUtil.isStringEmpty(title)) {
                video_view.setTitle(title);
                video_view.setTopLayoutVi(View.VISIBLE);
            }
            video_view.start(show_video);
        } else {
            // With no URL a message is shown and the screen stays open without playback.
            showMessage("没有可播放的链接！");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Both view calls run on every pause, including when the user leaves the screen.
        video_view.setHomePlaying(true);
        video_view.videoViewPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mp stays null if the view never reported a player, so the release is skipped.
        if (mp != null){
            mp.release();
        }
        if(video_view!=null) {
            video_view.setTimerCancel();
        }
    }
}
