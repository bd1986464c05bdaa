// Stand-in for the NetEase NIM SDK's AVChatAudioFrame (no frames are produced).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
