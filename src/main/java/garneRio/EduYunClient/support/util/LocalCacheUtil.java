/*
 * Gives the paths of subfolders in the app's cache directory, one for each kind of cached media,
 * creating each folder on first request. It also empties the installer folder on demand.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders: images, voice, video, gifts and downloaded installers.
 */
public class LocalCacheUtil {

    private static String cache(Context context, String name) {
        // Each call checks for the folder and creates it, so callers can write into the returned
        // path at once.
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getPath();
    }

    public static String getImagePath(Context context) {
        return cache(context, "image");
    }

    public static String getVoicePath(Context context) {
        return cache(context, "voice");
    }

    public static String getVideoPath(Context context) {
        return cache(context, "video");
    }

    public static String getGiftImagePath(Context context) {
        return cache(context, "gift");
    }

    public static String getApkPath(Context context) {
        return cache(context, "apk");
    }

    /**
     * Removes the downloaded installers.
     */
    public static void deleteApkCache(Context context) {
        // listFiles returns null on an I/O error; only entries directly in the folder are deleted.
        File[] files = new File(getApkPath(context)).listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }
}
