// Stand-in for NetEase LiveStreaming's lsMessageHandler: the capture's status messages.
package com.netease.LSMediaCapture;

public interface lsMessageHandler {
    void handleMessage(int code, Object data);
}
