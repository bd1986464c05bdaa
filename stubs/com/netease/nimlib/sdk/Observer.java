// Stand-in for the NetEase NIM SDK's Observer: the callback that SDK events are handed to.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
