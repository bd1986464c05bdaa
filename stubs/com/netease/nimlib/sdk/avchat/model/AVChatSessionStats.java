// Stand-in for the NetEase NIM SDK's AVChatSessionStats.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatSessionStats {
    public int appCpuRate;
    public int sysCpuRate;
    public int audioFreeze;
    public long rxBytes;
    public long txBytes;
    public int sessionDuration;
}
