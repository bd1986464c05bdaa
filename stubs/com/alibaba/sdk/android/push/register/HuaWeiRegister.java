// Stand-in for the Aliyun push SDK's HuaWeiRegister: notes the Huawei channel only on a Huawei device and skips it elsewhere; no network.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.os.Build;

public class HuaWeiRegister {
    private static boolean sRegistered;

    public static synchronized void register(Context context) {
        sRegistered = "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
