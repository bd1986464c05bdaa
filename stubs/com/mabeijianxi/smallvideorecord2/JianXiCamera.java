// Stand-in for small-video-record's JianXiCamera: keeps the video cache directory and the debug/log settings.
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class JianXiCamera {
    private static String sVideoCachePath;
    private static boolean sDebug;
    private static String sLogPath;

    public static void setVideoCachePath(String path) {
        if (path != null && !path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        sVideoCachePath = path;
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    public static String getVideoCachePath() {
        return sVideoCachePath;
    }

    public static void initialize(boolean isDebug, String logPath) {
        sDebug = isDebug;
        sLogPath = logPath;
    }

    static boolean isDebug() {
        return sDebug;
    }

    static String getLogPath() {
        return sLogPath;
    }
}
