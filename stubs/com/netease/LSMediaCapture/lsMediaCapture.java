// Stand-in for NetEase LiveStreaming's lsMediaCapture. There is no camera, encoder or RTMP
// connection: it keeps the preview, filter and stream settings, and reports on the main thread
// through the message handler: 24 when streaming starts, 25 when it stops, 34 when the flash is
// asked for (the stand-in camera has none), 0 when a stream is started without a valid push
// address. startRecord writes the file it is given (a header, then the recorded length at stopRecord).
package com.netease.LSMediaCapture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class lsMediaCapture {
    public static final int MSG_INIT_LIVESTREAMING_ERROR = 0;
    public static final int MSG_START_LIVESTREAMING_FINISHED = 24;
    public static final int MSG_STOP_LIVESTREAMING_FINISHED = 25;
    public static final int MSG_CAMERA_NOT_SUPPORT_FLASH = 34;

    public enum StreamType {AUDIO, VIDEO, AV}

    public enum FormatType {RTMP, MP4, RTMP_AND_MP4}

    public enum VideoQuality {LOW, MEDIUM, HIGH, SUPER, SUPER_HIGH}

    public static class LsMediaCapturePara {
        private Context context;
        private lsMessageHandler handler;
        private lsLogUtil.LogLevel logLevel;
        private boolean uploadLog;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setMessageHandler(lsMessageHandler handler) {
            this.handler = handler;
        }

        public void setLogLevel(lsLogUtil.LogLevel level) {
            logLevel = level;
        }

        public void setUploadLog(boolean upload) {
            uploadLog = upload;
        }
    }

    public static class LiveStreamingPara {
        private StreamType streamType = StreamType.AV;
        private FormatType formatType = FormatType.RTMP;
        private boolean qosOn, autoRecord;

        public void setStreamType(StreamType type) {
            streamType = type;
        }

        public StreamType getStreamType() {
            return streamType;
        }

        public void setFormatType(FormatType type) {
            formatType = type;
        }

        public FormatType getFormatType() {
            return formatType;
        }

        public void setQosOn(boolean on) {
            qosOn = on;
        }

        public void setAutoRecord(boolean on) {
            autoRecord = on;
        }
    }

    private final LsMediaCapturePara para;
    private final Handler main = new Handler(Looper.getMainLooper());
    private NeteaseView preview;
    private boolean frontCamera, previewing, streaming;
    private LiveStreamingPara streamPara;
    private String url, recordPath;
    private long recordStart;
    private int beautyLevel;
    private float filterStrength;
    private VideoEffect.FilterType filterType = VideoEffect.FilterType.none;

    public lsMediaCapture(LsMediaCapturePara para) {
        this.para = para;
    }

    private void report(final int code, final Object data) {
        if (para.handler != null) {
            main.post(() -> para.handler.handleMessage(code, data));
        }
    }

    /**
     * Only the view and the camera side are kept; useFilter, quality and scale16x9 are ignored,
     * and nothing is drawn to the view.
     */
    public void startVideoPreview(NeteaseView view, boolean front, boolean useFilter, VideoQuality quality, boolean scale16x9) {
        preview = view;
        frontCamera = front;
        previewing = true;
    }

    public void stopVideoPreview() {
        previewing = false;
    }

    public void destroyVideoPreview() {
        previewing = false;
        preview = null;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public boolean initLiveStream(LiveStreamingPara para, String url) {
        streamPara = para;
        this.url = url;
        return para != null && (para.formatType == FormatType.MP4 || (url != null && url.startsWith("rtmp://")));
    }

    public void startLiveStreaming() {
        if (streamPara == null || (streamPara.formatType != FormatType.MP4 && (url == null || !url.startsWith("rtmp://")))) {
            report(MSG_INIT_LIVESTREAMING_ERROR, null);
            return;
        }
        streaming = true;
        report(MSG_START_LIVESTREAMING_FINISHED, null);
    }

    public void stopLiveStreaming() {
        if (streaming) {
            streaming = false;
            report(MSG_STOP_LIVESTREAMING_FINISHED, null);
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * Both resume calls do nothing here, as no encoder is running.
     */
    public void resumeVideoEncode() {
    }

    public void resumeAudioEncode() {
    }

    public boolean startRecord(String path) {
        recordPath = path;
        recordStart = SystemClock.elapsedRealtime();
        return write(path, "stand-in recording, " + (frontCamera ? "front" : "back") + " camera, filter " + filterType + "\n", false);
    }

    public void stopRecord() {
        if (recordPath != null) {
            write(recordPath, "length " + (SystemClock.elapsedRealtime() - recordStart) + " ms\n", true);
            recordPath = null;
        }
    }

    private static boolean write(String path, String text, boolean append) {
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Beauty level and filter strength are stored but applied to nothing; the filter type shows up
     * only in the header line of the recording file.
     */
    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setFilterStrength(float strength) {
        filterStrength = strength;
    }

    public void setFilterType(VideoEffect.FilterType type) {
        filterType = type;
    }

    public VideoEffect.FilterType getFilterType() {
        return filterType;
    }

    public void setCameraFlashPara(boolean on) {
        if (on) {
            report(MSG_CAMERA_NOT_SUPPORT_FLASH, null);
        }
    }

    /**
     * The uploadLog argument is ignored; no log is uploaded.
     */
    public void uninitLsMediaCapture(boolean uploadLog) {
        stopRecord();
        stopLiveStreaming();
        destroyVideoPreview();
    }
}
