// Stand-in for the NetEase NIM SDK's AVChatNotifyOption: the text sent with a call.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
    public String extendMessage;
}
