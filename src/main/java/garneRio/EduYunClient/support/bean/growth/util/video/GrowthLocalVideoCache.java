package garneRio.EduYunClient.support.bean.growth.util.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.FileCacheUtil;

/**
 * Videos published from this device stay on the device: the uploaded address maps to the
 * local file, so playing one's own record needs no download.
 */
public class GrowthLocalVideoCache {
    private static final String SP_NAME = "growth_local_video";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** Remembers the local file of an uploaded video. */
    public static void put(Context context, String url, String localPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) return;
        sp(context).edit().putString(url, localPath).apply();
    }

    /** Drops the entries whose local file has gone. */
    public static void updateDB(Context context) {
        SharedPreferences sp = sp(context);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            Object path = e.getValue();
            if (!(path instanceof String) || !new File((String) path).exists()) editor.remove(e.getKey());
        }
        editor.apply();
    }

    /** The local file of the record's video, else its downloaded copy, else its address. */
    public static String getVideoLocalPath(Context context, GrowthData data) {
        String url = data == null ? null : data.getVideoUrl();
        if (TextUtils.isEmpty(url)) return null;
        String path = sp(context).getString(url, null);
        if (path != null && new File(path).exists()) return path;
        if (FileCacheUtil.FileHasDownload(context, url)) return FileCacheUtil.getDownloadFilePath(context, url);
        return url;
    }
}
