// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context that the map classes run in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static volatile Context sContext;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
