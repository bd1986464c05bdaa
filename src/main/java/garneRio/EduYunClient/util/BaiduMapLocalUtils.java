package garneRio.EduYunClient.util;

import android.content.Context;

/**
 * The app's location helper, one per process (EduYunClientApp.getBaiduMapLocalUtils).
 */
public class BaiduMapLocalUtils {
    private final Context mContext;

    public BaiduMapLocalUtils(Context context) {
        mContext = context.getApplicationContext();
    }
}
