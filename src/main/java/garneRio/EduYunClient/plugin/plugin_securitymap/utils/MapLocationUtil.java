/*
 * Wraps one Baidu LocationClient built on the application context, so it keeps no reference to the
 * caller's activity. Listeners are registered through it before LocationStart. The first start
 * begins periodic fixes, later calls ask for an extra fix, and LocationStop ends them.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** The user's own position for the map screens: BD-09 coordinates, refreshed every 10 s while started. */
public class MapLocationUtil {
    private final LocationClient client;

    public MapLocationUtil(Context context) {
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // GPS is switched on alongside high-accuracy mode below.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(10 * 1000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client.setLocOption(option);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void LocationStart() {
        if (!client.isStarted()) {
            client.start();
        } else {
            // Already running: requestLocation asks for a fix now instead of waiting for the next
            // 10-second tick.
            client.requestLocation();
        }
    }

    public void LocationStop() {
        client.stop();
    }
}
