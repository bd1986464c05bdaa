/*
 * Keeps a playback clock for a fixed 10-second timeline. position holds the paused offset, and
 * startedAt holds the uptime at which offset zero would have begun, with -1 meaning not playing.
 * start posts the complete runnable for the remaining time, while pause and seekTo fold the
 * running time back into position. The MediaPlayer handed to onPrepared forwards its play controls
 * to these same methods.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the video player device (a VideoView-like surface): it decodes nothing. Given a
 * URI it reports prepared, plays through DURATION ms of clock time while started (paused, sought
 * and stopped as asked), and reports completed at the end. The MediaPlayer it hands on is this
 * view's own: a 640x360 picture whose play controls drive the view.
 */
public class MyVideoView extends View {
    /**
     * Length of every clip in milliseconds; getDuration reports it whenever a URI is set.
     */
    public static final int DURATION = 10000;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer player;
    private Uri uri;
    private int position;
    /**
     * -1 is the only not-playing marker; isPlaying and getCurrentPosition both derive from it.
     */
    private long startedAt = -1;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            // Re-checks the clock before acting, and only once it has reached the end does it stop
            // playback and pin position at DURATION.
            if (isPlaying() && getCurrentPosition() >= DURATION) {
                position = DURATION;
                startedAt = -1;
                if (completionListener != null)
                    completionListener.onCompletion(player);
            }
        }
    };

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * A MediaPlayer subclass whose transport and size methods answer from the view, so code
     * calling start or seekTo on it moves this view's clock; scaling requests are ignored.
     */
    private class Player extends MediaPlayer {
        @Override
        public void setVideoScalingMode(int mode) {
        }

        @Override
        public int getVideoWidth() {
            return 640;
        }

        @Override
        public int getVideoHeight() {
            return 360;
        }

        @Override
        public void start() {
            MyVideoView.this.start();
        }

        @Override
        public void pause() {
            MyVideoView.this.pause();
        }

        @Override
        public boolean isPlaying() {
            return MyVideoView.this.isPlaying();
        }

        @Override
        public int getDuration() {
            return MyVideoView.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return MyVideoView.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int msec) {
            MyVideoView.this.seekTo(msec);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public Uri getVideoURI() {
        return uri;
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        this.uri = uri;
        if (uri == null)
            return;
        // A new player for each URI; stopPlayback above has already released the previous one, if
        // any.
        player = new Player();
        // Posted to the view's message queue, so onPrepared runs after setVideoURI has returned.
        post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null)
                    preparedListener.onPrepared(player);
            }
        });
    }

    public void start() {
        if (uri == null || isPlaying())
            return;
        // A clip that ran to the end starts over from zero.
        if (position >= DURATION)
            position = 0;
        // Back-dating the start keeps elapsed time continuous: with position 4000 at uptime 50000,
        // startedAt is 46000 and completion is posted 6000 ms later.
        startedAt = SystemClock.uptimeMillis() - position;
        // Drops any earlier completion, so only one is pending.
        removeCallbacks(complete);
        postDelayed(complete, DURATION - position);
    }

    public void pause() {
        if (isPlaying()) {
            position = getCurrentPosition();
            startedAt = -1;
            removeCallbacks(complete);
        }
    }

    public void seekTo(int msec) {
        boolean playing = isPlaying();
        pause();
        // Clamped into 0..DURATION, e.g. 12000 becomes 10000; seeking to the end while playing
        // restarts from zero, because start resets a full position.
        position = Math.max(0, Math.min(DURATION, msec));
        if (playing)
            start();
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public int getCurrentPosition() {
        // Capped at DURATION, so the position never overshoots while the completion runnable is
        // still pending.
        return isPlaying() ? (int) Math.min(DURATION, SystemClock.uptimeMillis() - startedAt) : position;
    }

    public int getDuration() {
        return uri == null ? -1 : DURATION;
    }

    /**
     * setVideoURI also calls this to reset; afterwards start does nothing until a new URI is set.
     */
    public void stopPlayback() {
        removeCallbacks(complete);
        if (player != null)
            player.release();
        startedAt = -1;
        position = 0;
        uri = null;
    }
}
