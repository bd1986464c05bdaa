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

    /** Uploads the file at path as dir + name; the listener hears the address (empty on failure). */
    public void upload_ex(String dir, String name, String path, garneRio.EduYunClient.support.util.oss.OSSUtil.onUploadListener listener) {
        garneRio.EduYunClient.support.util.oss.OSSUtil.getInstance(mContext).upload_ex(dir, name, path, listener);
    }
}
