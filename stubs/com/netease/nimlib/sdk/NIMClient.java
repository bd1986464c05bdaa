// Stand-in for the NetEase NIM SDK's NIMClient: keeps the init arguments and serves an AuthService that holds the login.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    private static Context sContext;
    private static SDKOptions sOptions;
    private static LoginInfo sLoginInfo;

    private static final AuthService AUTH_SERVICE = new AuthService() {
        @Override
        public void logout() {
            synchronized (NIMClient.class) {
                sLoginInfo = null;
            }
        }
    };

    public static synchronized void init(Context context, LoginInfo info, SDKOptions options) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sLoginInfo = info;
        sOptions = options != null ? options : SDKOptions.DEFAULT;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        // Only AuthService is served; any other class throws, unlike the SDK, which also serves
        // its other services.
        if (clazz == AuthService.class) {
            return (T) AUTH_SERVICE;
        }
        throw new IllegalArgumentException("no service " + clazz.getName());
    }
}
