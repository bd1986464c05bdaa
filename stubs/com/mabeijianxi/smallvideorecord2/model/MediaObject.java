// Stand-in for small-video-record's MediaObject: the recorded parts of one take and its output paths
// (the parts in the take's directory, the video and thumbnail beside it).
package com.mabeijianxi.smallvideorecord2.model;

import android.os.SystemClock;

import java.io.File;
import java.util.LinkedList;

public class MediaObject {
    private final String mKey;
    private final String mOutputDirectory;
    private int mMaxDuration;
    private final LinkedList<MediaPart> mMediaList = new LinkedList<>();

    public MediaObject(String key, String path) {
        mKey = key;
        mOutputDirectory = path;
        new File(path).mkdirs();
    }

    public void setMaxDuration(int duration) {
        mMaxDuration = duration;
    }

    public int getMaxDuration() {
        return mMaxDuration;
    }

    public LinkedList<MediaPart> getMedaParts() {
        return mMediaList;
    }

    public int getDuration() {
        int duration = 0;
        for (MediaPart part : mMediaList) {
            duration += part.getDuration();
        }
        return duration;
    }

    public MediaPart buildMediaPart() {
        MediaPart part = new MediaPart();
        part.index = mMediaList.size();
        part.mediaPath = mOutputDirectory + File.separator + part.index + ".v";
        part.startTime = SystemClock.uptimeMillis();
        part.recording = true;
        mMediaList.add(part);
        return part;
    }

    public String getOutputDirectory() {
        return mOutputDirectory;
    }

    public String getOutputVideoPath() {
        return mOutputDirectory + ".mp4";
    }

    public String getOutputVideoThumbPath() {
        return mOutputDirectory + ".jpg";
    }

    public String getOutputTempTranscodingVideoPath() {
        return mOutputDirectory + File.separator + mKey + "_transcoding.mp4";
    }

    public void delete() {
        for (MediaPart part : mMediaList) {
            new File(part.mediaPath).delete();
        }
        mMediaList.clear();
        new File(getOutputTempTranscodingVideoPath()).delete();
        new File(getOutputVideoPath()).delete();
        new File(getOutputVideoThumbPath()).delete();
        new File(mOutputDirectory).delete();
    }

    public static class MediaPart {
        public int index;
        public String mediaPath;
        public long startTime;
        public long endTime;
        public boolean recording;

        public int getDuration() {
            return (int) ((recording ? SystemClock.uptimeMillis() : endTime) - startTime);
        }
    }
}
