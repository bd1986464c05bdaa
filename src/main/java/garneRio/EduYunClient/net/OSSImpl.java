package garneRio.EduYunClient.net;

import android.content.Context;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * The app's OSS uploader, one per process (EduYunClientApp.ossImpl).
 */
public class OSSImpl {
    private final Context mContext;

    public OSSImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    public static OSSImpl getInstance(Context context) {
        return EduYunClientApp.getInstance(context).ossImpl;
    }
}
