// Stand-in for the NetEase NIM SDK's AVChatVideoScalingType.
package com.netease.nimlib.sdk.avchat.constant;

public class AVChatVideoScalingType {
    public static final int SCALE_ASPECT_FIT = 0;
    public static final int SCALE_ASPECT_FILL = 1;
    public static final int SCALE_ASPECT_BALANCED = 2;
}
