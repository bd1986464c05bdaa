// Stand-in for small-video-record's Log: writes to android.util.Log (debug lines only in debug mode) and appends to the log file given to JianXiCamera.initialize.
package com.mabeijianxi.smallvideorecord2;

import java.io.FileWriter;
import java.io.IOException;

public class Log {
    public static void d(String tag, String msg) {
        if (JianXiCamera.isDebug()) {
            android.util.Log.d(tag, msg);
            toFile("D", tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        toFile("E", tag, msg);
    }

    private static synchronized void toFile(String level, String tag, String msg) {
        String path = JianXiCamera.getLogPath();
        if (path == null) {
            return;
        }
        try (FileWriter out = new FileWriter(path, true)) {
            out.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
