// Stand-in for small-video-record's MediaRecorderNative (the app's modified build): no camera or
// encoder; it reports prepared, times each part, writes the part files, and on a completed stop
// "encodes" by joining the parts into the transcoding file and writing a thumbnail, reporting on
// the main thread.
package com.mabeijianxi.smallvideorecord2;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.mabeijianxi.smallvideorecord2.model.MediaObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class MediaRecorderNative extends MediaRecorderBase {
    private OnErrorListener mOnErrorListener;
    private OnPreparedListener mOnPreparedListener;
    private OnEncodeListener mOnEncodeListener;
    private SurfaceHolder mSurfaceHolder;
    private MediaObject mMediaObject;
    private MediaObject.MediaPart mPart;
    private boolean mPrepared, mPreviewing, mFront, mZoomed;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnEncodeListener(OnEncodeListener l) {
        mOnEncodeListener = l;
    }

    /**
     * The holder is only stored; nothing is ever drawn to it.
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    public MediaObject setOutputDirectory(String key, String path) {
        mMediaObject = new MediaObject(key, path);
        return mMediaObject;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void prepare() {
        mPrepared = true;
        mPreviewing = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }
    }

    public MediaObject.MediaPart startRecord() {
        if (mMediaObject == null || mPart != null) {
            return null;
        }
        mPart = mMediaObject.buildMediaPart();
        return mPart;
    }

    public boolean getRecordState() {
        return mPart != null;
    }

    public void stopRecord(boolean complete) {
        if (mPart != null) {
            mPart.endTime = SystemClock.uptimeMillis();
            mPart.recording = false;
            write(mPart.mediaPath, "part " + mPart.index + ", " + mPart.getDuration() + " ms, "
                    + (mFront ? "front" : "back") + " camera\n");
            mPart = null;
        }
        if (complete && mMediaObject != null && !mMediaObject.getMedaParts().isEmpty()) {
            encode(mMediaObject);
        }
    }

    private void encode(final MediaObject media) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mOnEncodeListener == null) {
                    return;
                }
                mOnEncodeListener.onEncodeStart();
                boolean ok = join(media.getMedaParts(), media.getOutputTempTranscodingVideoPath())
                        && write(media.getOutputVideoThumbPath(), "thumbnail of " + media.getDuration() + " ms\n");
                if (ok) {
                    mOnEncodeListener.onEncodeProgress(100);
                    mOnEncodeListener.onEncodeComplete();
                } else {
                    mOnEncodeListener.onEncodeError();
                }
            }
        });
    }

    private static boolean join(List<MediaObject.MediaPart> parts, String to) {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (MediaObject.MediaPart part : parts) {
                try (InputStream in = new FileInputStream(part.mediaPath)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean write(String path, String text) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onVideoError(101, 0);
            }
            return false;
        }
    }

    public void stopPreview() {
        mPreviewing = false;
    }

    public void switchCamera() {
        mFront = !mFront;
    }

    public boolean manualFocus(Camera.AutoFocusCallback cb, List<Camera.Area> focusAreas) {
        if (!mPreviewing || focusAreas == null || focusAreas.isEmpty()) {
            return false;
        }
        // Focus reports success at once, on the calling thread, and passes a null Camera, unlike
        // Android's Camera.autoFocus, which reports later and passes the camera.
        cb.onAutoFocus(true, null);
        return true;
    }

    /**
     * Zoom only flips a flag that nothing reads; no camera zoom changes.
     */
    public void zoom() {
        mZoomed = !mZoomed;
    }

    public void release() {
        stopRecord(false);
        mPrepared = false;
        mPreviewing = false;
        mSurfaceHolder = null;
    }

    public void unRegistNativeCallback() {
        mOnErrorListener = null;
        mOnPreparedListener = null;
        mOnEncodeListener = null;
    }
}
