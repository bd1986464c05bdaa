/*
 * Plays one recorded live. palyBack starts the activity with a live_id. onCreate sets the video
 * view up as video-on-demand and asks LiveDetailEntity for the detail. show then fills in the
 * name, anchor and avatar, sets up the anchor's card and plays pull_url_rtmp. The replay text
 * appears when playback completes and reopens the same address. The close button, or a failed
 * detail request, finishes the activity.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.neliveplayer.sdk.NELivePlayer;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.media.SchoolNEVideoView;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseActivity;

/** Plays a recorded campus video (27/LIVE_DETAIL gives its address); the anchor's card opens from the head. */
public class SchoolLivePlayBackActivity extends BaseActivity {
    private SchoolNEVideoView videoView;
    private int liveId;

    public static void palyBack(Activity activity, int live_id) {
        activity.startActivity(new Intent(activity, SchoolLivePlayBackActivity.class).putExtra("live_id", live_id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_live_playback);
        // A missing extra gives live_id 0, which is still sent to the detail request.
        liveId = getIntent().getIntExtra("live_id", 0);
        videoView = (SchoolNEVideoView) findViewById(R.id.video_view);
        videoView.setBufferingIndicator(findViewById(R.id.buffering_prompt));
        // Any type other than livestream makes the view open the source as non-live.
        videoView.setMediaType("videoondemand");
        videoView.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer player) {
                findViewById(R.id.tv_replay).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.tv_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                // refreshing releases the finished player and prepares a new one on the same
                // address.
                videoView.refreshing(detail.pull_url_rtmp);
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showLoad();
        LiveDetailEntity.getLiveDetail(this, liveId, new LiveDetailEntity.onLiveDetailEntityListener() {
            @Override
            public void onLiveDetailEntity(LiveDetailEntity entity, String message) {
                dismissLoad();
                // A failed request and a reply whose res is not 1 both close the screen. The first
                // case shows message, and the second shows the reply's reason.
                if (entity == null || entity.res != 1) {
                    showMessage(entity == null ? message : entity.reason);
                    finish();
                    return;
                }
                show(entity);
            }
        });
    }

    /**
     * Set by show and read by the replay click. The replay text can only appear after the playback
     * that show started has completed.
     */
    private LiveDetailEntity detail;

    private void show(final LiveDetailEntity entity) {
        detail = entity;
        ((TextView) findViewById(R.id.tv_live_name)).setText(entity.name);
        ((TextView) findViewById(R.id.live_state)).setText(entity.nick_name);
        ImageView head = (ImageView) findViewById(R.id.circle_header);
        FileCacheForImage.DisplayImage(entity.img_thumbnail, head, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the anchor's uid both as the card owner and as the user to show,
                // along with the recorded live type.
                new LiveUserDialog(SchoolLivePlayBackActivity.this, liveId, entity.uid, SchoolLive.LIVE_TYPE_RECORD).showUserPanl(entity.uid);
            }
        });
        // setVideoPath opens the player at once. start clears the paused flag, so the prepared
        // callback begins playback.
        videoView.setVideoPath(entity.pull_url_rtmp);
        videoView.start();
    }

    @Override
    public void onDestroy() {
        // The player is released here, so the stream stops when the screen is destroyed.
        videoView.release();
        super.onDestroy();
    }
}
