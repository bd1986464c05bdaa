// Stand-in for the NetEase NIM SDK's AVChatNetworkStats.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNetworkStats {
    public int audioLostRate;
    public int videoLostRate;
    public int rtt;
}
