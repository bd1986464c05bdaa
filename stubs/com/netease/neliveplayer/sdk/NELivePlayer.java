package com.netease.neliveplayer.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for NetEase's live player (its decoder is a native library): it decodes nothing. A
 * source is reported prepared (an empty one is an error); a live stream plays until stopped, a
 * recorded video is reported completed as soon as it starts.
 */
public class NELivePlayer {
    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean live, playing;
    private OnPreparedListener prepared;
    private OnCompletionListener completion;
    private OnErrorListener error;

    public void setDataSource(String path, boolean live) {
        this.path = path;
        this.live = live;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        prepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        error = l;
    }

    /**
     * Nothing is opened or probed here. On the next main-looper turn, an empty path goes to the
     * error listener. Any other path, even one that names no reachable stream or file, goes to the
     * prepared listener, where the real player would report a failure for a source it cannot open.
     */
    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) {
                    if (error != null)
                        error.onError(NELivePlayer.this, -10001, 0);
                } else if (prepared != null)
                    prepared.onPrepared(NELivePlayer.this);
            }
        });
    }

    public void start() {
        playing = true;
        if (!live)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playing = false;
                    if (completion != null)
                        completion.onCompletion(NELivePlayer.this);
                }
            });
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }
}
