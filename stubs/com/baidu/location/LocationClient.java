// Stand-in for the Baidu location SDK's LocationClient: the device's position comes from the setting
// eduyun.location = "lat,lng" (a system property; default a point near the seed school), reported to the
// listeners on the main thread after start() and requestLocation(), and every scanSpan ms while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String LOCATION_SETTING = "eduyun.location";
    public static final String DEFAULT_LOCATION = "30.5405,104.0657";
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation l = current();
            for (BDAbstractLocationListener x : new ArrayList<>(listeners)) {
                x.onReceiveLocation(l);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /**
     * The option's coordinate type and address flag are ignored here: coordinates come back as set
     * and the address and city stay null, unlike the real client.
     */
    public static BDLocation current() {
        BDLocation l = new BDLocation();
        String[] p = System.getProperty(LOCATION_SETTING, DEFAULT_LOCATION).split(",");
        try {
            l.setLatitude(Double.parseDouble(p[0].trim()));
            l.setLongitude(Double.parseDouble(p[1].trim()));
            l.setRadius(30);
            l.setLocType(BDLocation.TypeGpsLocation);
        } catch (RuntimeException e) {
            l.setLocType(BDLocation.TypeServerError);
        }
        return l;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(report);
        handler.post(report);
        return 0;
    }
}
