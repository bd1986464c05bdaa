// Stand-in for the NetEase NIM SDK's AVChatEventType: the callee's answers and a peer's hang-up.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatEventType {
    CALLEE_ACK_AGREE, CALLEE_ACK_REJECT, CALLEE_ACK_BUSY, PEER_HANG_UP
}
