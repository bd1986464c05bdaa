// Stand-in for the NetEase NIM SDK's SDKOptions: the options NIMClient.init takes; DEFAULT is a plain instance.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public static final SDKOptions DEFAULT = new SDKOptions();
}
