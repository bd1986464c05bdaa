/*
 * Reads a VideoDateiledIntentData extra, fetches the show's detail with
 * MoviesInfoResult.getMoviesInfo, keeps it in info and draws it in show. The vote callback also
 * updates info and redraws. isVideo switches the cover and player on or off, so the same page
 * serves articles. When a detail arrives, its watch count is passed to
 * EduUtils.recordLiveViewCount for registered listeners.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesInfoResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.EduUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.MoviesType;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A video show's page (extra "IntentData" VideoDateiledIntentData): plays it, shows its text and
 * counts, and takes a vote in the film contest.
 */
public class VideoDateiledActivity extends BaseTitleActivity {
    /**
     * When it is null, onCreate finishes the page before any view is wired.
     */
    protected VideoDateiledIntentData data;
    /**
     * Null until the detail request succeeds. show reads it without a check, so show is only
     * reached after it is set.
     */
    protected MoviesInfoResult info;

    @Override
    public void initTitle() {
        setTitleMiddle("详情");
        setDefaultBack();
    }

    /**
     * GraphicDateiledActivity returns false here to hide the cover and the player.
     */
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_detail);
        // INTENT_DATA is the key under which callers put the serialized extra.
        data = (VideoDateiledIntentData) getIntent().getSerializableExtra(INTENT_DATA);
        if (data == null) {
            finish();
            return;
        }
        // The cover image is downloaded only for videos with a non-empty image URL.
        ImageView cover = findViewById(R.id.edu_detail_cover);
        if (isVideo() && !TextUtils.isEmpty(data.img))
            FileCacheForImage.DownloadImage(data.img, cover, new FileCacheForImage.SimpleDownCaCheListener());
        // The vote button appears only when func_id is MOVIES_EDU and movies_type is MEGAGAME. A
        // RANK entry from the same film section gets no button.
        boolean voting = data.func_id == FuncType.MOVIES_EDU && data.movies_type == MoviesType.MEGAGAME;
        View vote = findViewById(R.id.edu_detail_vote);
        vote.setVisibility(voting ? View.VISIBLE : View.GONE);
        // The listener is attached even when the button is hidden.
        vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoviesInfoResult.vote(VideoDateiledActivity.this, data.show_id, data.func_id, new OnNetRequestListener<MoviesInfoResult>() {
                    @Override
                    public void onRequest(MoviesInfoResult result, String message) {
                        if (result == null) {
                            showMessage(message);
                            return;
                        }
                        // A vote reply can arrive before the detail. In that case only the success
                        // message shows, and the count comes with the detail reply.
                        if (info != null) {
                            // Only vote_count is taken from the vote reply. The rest of info keeps
                            // the detail's values.
                            info.vote_count = result.vote_count;
                            show();
                        }
                        showMessage("投票成功");
                    }
                });
            }
        });
        MoviesInfoResult.getMoviesInfo(this, data.show_id, data.func_id, new OnNetRequestListener<MoviesInfoResult>() {
            @Override
            public void onRequest(MoviesInfoResult result, String message) {
                if (result == null) {
                    showMessage(message);
                    return;
                }
                info = result;
                // Hands the fresh watch count to EduUtils listeners.
                EduUtils.recordLiveViewCount(result.show_id, result.watch_times);
                show();
            }
        });
    }

    /**
     * Fills every text view and the WebView from info. It runs again after each vote, so it must
     * tolerate repeated calls.
     */
    protected void show() {
        ((TextView) findViewById(R.id.edu_detail_title)).setText(info.show_title);
        ((TextView) findViewById(R.id.edu_detail_dept)).setText(info.publish_dept);
        ((TextView) findViewById(R.id.edu_detail_time)).setText(info.date == null ? ""
                : new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(info.date));
        ((TextView) findViewById(R.id.edu_detail_watch)).setText(String.format(Locale.getDefault(), "%d次播放", info.watch_times));
        ((TextView) findViewById(R.id.edu_detail_votes)).setText(String.format(Locale.getDefault(), "%d次投票", info.vote_count));
        ((WebView) findViewById(R.id.edu_detail_web)).loadDataWithBaseURL(null, info.content, "text/html", "utf-8", null);
        VideoView video = findViewById(R.id.edu_detail_video);
        // The tag holds the URL once playback has started, so a redraw after a vote doesn't
        // restart the video.
        if (isVideo() && !TextUtils.isEmpty(info.video_url) && video.getTag() == null) {
            video.setTag(info.video_url);
            video.setVideoPath(info.video_url);
            video.start();
        }
        // The player and the cover share visibility, both following isVideo.
        video.setVisibility(isVideo() ? View.VISIBLE : View.GONE);
        findViewById(R.id.edu_detail_cover).setVisibility(isVideo() ? View.VISIBLE : View.GONE);
    }
}
