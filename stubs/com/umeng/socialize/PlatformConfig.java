// Stand-in for the Umeng share SDK's PlatformConfig: keeps the platform keys it is given.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> sKeys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        put("weixin", appId, appSecret);
    }

    public static void setQQZone(String appId, String appKey) {
        put("qzone", appId, appKey);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        put("sina", appKey, appSecret, redirectUrl);
    }

    public static synchronized String getWeixinAppId() {
        String[] keys = sKeys.get("weixin");
        return keys == null ? null : keys[0];
    }

    private static synchronized void put(String platform, String... keys) {
        sKeys.put(platform, keys);
    }
}
