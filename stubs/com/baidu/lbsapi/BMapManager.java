// Stand-in for the Baidu street-view SDK's BMapManager: the engine the panorama view needs; init reports
// the key check (0, accepted) to the listener.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    private boolean started;

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        started = true;
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    public void destroy() {
        started = false;
    }
}
