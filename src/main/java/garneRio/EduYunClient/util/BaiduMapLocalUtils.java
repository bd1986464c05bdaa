/*
 * Wraps Baidu's LocationClient behind the application context so one instance can serve every
 * screen; each startLocation builds its own client, and the first fix stops that client before
 * passing the location on.
 */
package garneRio.EduYunClient.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * The app's location helper, one per process (EduYunClientApp.getBaiduMapLocalUtils).
 * startLocation reports one location fix to the listener, then stops.
 */
public class BaiduMapLocalUtils {
    private final Context mContext;

    public interface onBaiduMapLocalLocationListener {
        void onBaiduMapLocalLocation(BDLocation location);
    }

    public BaiduMapLocalUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static BaiduMapLocalUtils getInstance(Context context) {
        // Requires the application object to be EduYunClientApp, which holds the shared instance.
        return ((EduYunClientApp) context.getApplicationContext()).getBaiduMapLocalUtils();
    }

    public void startLocation(final onBaiduMapLocalLocationListener listener) {
        final LocationClient client = new LocationClient(mContext);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopped before the listener runs, so each call yields a single fix.
                client.stop();
                if (listener != null) {
                    listener.onBaiduMapLocalLocation(location);
                }
            }
        });
        client.start();
    }
}
