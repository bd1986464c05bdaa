/*
 * A lazily created process-wide singleton holding a street-view manager field, plus a listener
 * that logs a refused permission check.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import android.content.Context;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;

import garneRio.EduYunClient.plugin.plugin_securitymap.utils.LogUtil;

/** Holds the street-view engine, made once per process. */
public class MapSDKManager {
    private static MapSDKManager instance;
    public BMapManager mBMapManager;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MapSDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new MapSDKManager();
        }
        return instance;
    }

    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetPermissionState(int state) {
            // Any non-zero state is logged as a refusal; 0 passes silently.
            if (state != 0) {
                LogUtil.e(LogUtil.LogAuthor.AUTHOR, "street view key refused: " + state);
            }
        }
    }
}
