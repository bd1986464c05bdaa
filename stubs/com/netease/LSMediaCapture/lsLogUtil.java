// Stand-in for NetEase LiveStreaming's lsLogUtil: the log levels.
package com.netease.LSMediaCapture;

public class lsLogUtil {
    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }
}
