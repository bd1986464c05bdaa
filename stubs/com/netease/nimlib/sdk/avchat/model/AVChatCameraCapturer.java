// Stand-in for the NetEase NIM SDK's AVChatCameraCapturer: no camera; keeps which one is in use.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCameraCapturer {
    private boolean front = true;

    public int switchCamera() {
        front = !front;
        return 0;
    }

    public boolean isFront() {
        return front;
    }
}
