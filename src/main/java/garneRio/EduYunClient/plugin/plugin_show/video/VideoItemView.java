/*
 * Shows one show as a full-screen item. setData fills in the poster's name, the title and the
 * counts, and takes the img of the first ShowPic as the video address. The list then calls
 * playMedia and stopMedia to start and stop that video. The playing flag guards the pause, resume
 * and stop calls, so they do nothing on an item that is not playing. The share and gift buttons
 * act on the reference set last, through the activity given to setShowVideoListActivity.
 */
package garneRio.EduYunClient.plugin.plugin_show.video;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.view.video.VideoView;

/**
 * One full-screen item of ShowVideoListActivity: the show's video, who posted it, its text and
 * counts, and share and gift buttons. Only the item the list chooses plays.
 */
public class VideoItemView extends FrameLayout {
    private final VideoView videoView;
    private final ImageView head;
    private final TextView name;
    private final TextView title;
    private final TextView info;
    /**
     * Must be set before share or gift is tapped, because both click handlers read it.
     */
    private ShowVideoListActivity showVideoListActivity;
    private ShowDataReference data;
    private String videoUrl;
    /**
     * True from playMedia until stopMedia. It decides whether playMedia sets the path again.
     */
    private boolean playing = false;
    /**
     * Reused by getVisibilityPercents, so no Rect is allocated for each scroll measurement.
     */
    private final Rect rect = new Rect();

    public VideoItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_show_video_item, this, true);
        videoView = (VideoView) findViewById(R.id.show_video_item_video);
        head = (ImageView) findViewById(R.id.show_video_item_head);
        name = (TextView) findViewById(R.id.show_video_item_name);
        title = (TextView) findViewById(R.id.show_video_item_title);
        info = (TextView) findViewById(R.id.show_video_item_info);
        findViewById(R.id.show_video_item_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.shareShow(showVideoListActivity.mShare, data);
            }
        });
        findViewById(R.id.show_video_item_gift).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.jumpGift(showVideoListActivity, data);
            }
        });
    }

    public void setShowVideoListActivity(ShowVideoListActivity activity) {
        showVideoListActivity = activity;
    }

    public void setHeadDrawable(Drawable drawable) {
        head.setImageDrawable(drawable);
    }

    public void setData(ShowDataReference reference) {
        data = reference;
        ShowData show = reference.getShowData();
        name.setText(show.nick_name);
        title.setText(show.show_title);
        info.setText(getResources().getString(R.string.show2_item_info, "视频", show.watch_count, show.share_count));
        List<ShowPic> pics = ShowPic.getList(show.pics);
        // A show with no pictures gives a null address.
        String url = pics == null || pics.isEmpty() ? null : pics.get(0).img;
        // Compares by value and treats two nulls as equal, so setting the same show again leaves a
        // playing video alone.
        if (url == null ? videoUrl != null : !url.equals(videoUrl)) {
            // Another show in this recycled view: the old video stops.
            stopMedia(false);
            videoUrl = url;
        }
    }

    public ShowDataReference getData() {
        return data;
    }

    /** How much of the item shows on screen, 0 to 100. */
    public int getVisibilityPercents() {
        int height = getHeight();
        // A height of 0 before layout, or an item fully off screen, counts as 0. This also avoids
        // dividing by zero.
        if (height <= 0 || !getLocalVisibleRect(rect))
            return 0;
        // An integer percent, rounded down: 450 of 600 pixels visible gives 75.
        return rect.height() * 100 / height;
    }

    /**
     * Plays the video. isPlay false (the list was shown again) restarts it only when it is not
     * playing already.
     */
    public void playMedia(boolean isPlay) {
        if (playing && !isPlay)
            return;
        // An item already playing is started again without reloading. One stopped by stopMedia,
        // even by a pause, loads the path again first.
        if (!playing)
            videoView.setVideoPath(videoUrl);
        playing = true;
        videoView.start();
    }

    /** Stops the video; isPlay true (scrolled away) keeps it ready to play again. */
    public void stopMedia(boolean isPlay) {
        if (!playing)
            return;
        playing = false;
        // Either way, playing becomes false.
        if (isPlay)
            videoView.pause();
        else
            videoView.stop();
    }

    public void resume() {
        if (playing)
            videoView.resume();
    }

    public void pause() {
        if (playing)
            videoView.pause();
    }
}
