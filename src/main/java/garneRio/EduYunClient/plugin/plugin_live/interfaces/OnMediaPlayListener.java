/*
 * A single-method callback that receives a MediaPlayer so the caller can control playback itself.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

import android.media.MediaPlayer;

/**
 * 播放器准备好后交出它的MediaPlayer
 */
public interface OnMediaPlayListener {
    void onResult(MediaPlayer mPlayer);
}
