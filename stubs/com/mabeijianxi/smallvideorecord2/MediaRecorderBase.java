// Stand-in for small-video-record's MediaRecorderBase: the recorder's listeners and camera check.
// There is no camera: a take is timed by the clock, each part is written as a file, and encoding
// joins the parts into the output video (see MediaRecorderNative).
package com.mabeijianxi.smallvideorecord2;

import android.hardware.Camera;

public abstract class MediaRecorderBase {
    public interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }

    public static boolean isSupportFrontCamera() {
        return Camera.getNumberOfCameras() > 1;
    }
}
