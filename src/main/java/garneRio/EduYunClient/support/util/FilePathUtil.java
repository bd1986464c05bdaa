/*
 * Returns paths of the app's folders and creates each folder when it is missing; temp and
 * videocache sit under getLocalPath, and Camera sits under the public DCIM folder.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders on the device: its own data, temporary files and camera pictures.
 */
public class FilePathUtil {

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getPath();
    }

    public static String getLocalPath(Context context) {
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used instead.
        return (external != null ? external : context.getFilesDir()).getPath();
    }

    public static String getTempPath(Context context) {
        return dir(new File(getLocalPath(context)), "temp");
    }

    public static String getVideoCachePath(Context context) {
        return dir(new File(getLocalPath(context)), "videocache");
    }

    public static String getCameraPath() {
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }
}
