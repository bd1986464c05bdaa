/*
 * Keeps one NELivePlayer at a time inside a SurfaceView. Setting a path, or refreshing with a new
 * one, releases the old player, shows the buffering view and prepares a new player asynchronously.
 * Once the new player is prepared, the buffering view is hidden and playback starts unless pause
 * was called. The paused flag outlives each player, so a paused view stays paused across reopens.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * The live player's view: plays a live stream ("livestream") or a recorded video through
 * NELivePlayer, showing the buffering indicator until the source is prepared.
 */
public class SchoolNEVideoView extends SurfaceView {
    private NELivePlayer player;
    private String path;
    /**
     * Only the exact string livestream marks the source as live. Any other type, such as
     * videoondemand, opens it as non-live.
     */
    private String mediaType = "livestream";
    private View buffering;
    private boolean paused;
    private NELivePlayer.OnPreparedListener prepared;
    /**
     * These listeners are copied onto a player only inside open, so they must be set before
     * setVideoPath if that player is to use them.
     */
    private NELivePlayer.OnCompletionListener completion;
    private NELivePlayer.OnErrorListener error;

    public SchoolNEVideoView(Context context) {
        super(context);
    }

    public SchoolNEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBufferStrategy(int strategy) {
    }

    public void setBufferingIndicator(View view) {
        buffering = view;
    }

    public void setMediaType(String type) {
        mediaType = type;
    }

    public void setHardwareDecoder(boolean hardware) {
    }

    public void setEnableBackgroundPlay(boolean enable) {
    }

    public void setOnPreparedListener(NELivePlayer.OnPreparedListener l) {
        prepared = l;
    }

    public void setOnCompletionListener(NELivePlayer.OnCompletionListener l) {
        completion = l;
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener l) {
        error = l;
    }

    public void setVideoPath(String path) {
        this.path = path;
        open();
    }

    private void open() {
        // Releasing first keeps at most one player alive. open is also how refreshing restarts the
        // same view.
        release();
        if (buffering != null)
            buffering.setVisibility(VISIBLE);
        player = new NELivePlayer();
        player.setDataSource(path, "livestream".equals(mediaType));
        player.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer p) {
                if (buffering != null)
                    buffering.setVisibility(GONE);
                // Whether prepared media starts depends on the paused flag, not on when the caller
                // called start. That is why start can be called right after setVideoPath.
                if (!paused)
                    p.start();
                if (prepared != null)
                    prepared.onPrepared(p);
            }
        });
        player.setOnCompletionListener(completion);
        player.setOnErrorListener(error);
        player.prepareAsync();
    }

    public void start() {
        paused = false;
        if (player != null)
            player.start();
    }

    public void pause() {
        paused = true;
        if (player != null)
            player.pause();
    }

    public boolean isPaused() {
        return paused;
    }

    /** Reopens the stream, e.g. after the anchor came back. */
    public void refreshing(String url) {
        path = url;
        open();
    }

    public void release() {
        // Once the field is null, start and pause do nothing to playback until a new path is
        // opened.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
