// Stand-in for the Aliyun push SDK's MiPushRegister: notes the Xiaomi channel only on a Xiaomi device and skips it elsewhere; no network.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.os.Build;

public class MiPushRegister {
    private static String sAppId;
    private static String sAppKey;

    public static synchronized void register(Context context, String appId, String appKey) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        sAppId = appId;
        sAppKey = appKey;
    }
}
