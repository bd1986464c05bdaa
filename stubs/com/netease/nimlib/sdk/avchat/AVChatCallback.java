// Stand-in for the NetEase NIM SDK's AVChatCallback: the result of a call-engine request.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
