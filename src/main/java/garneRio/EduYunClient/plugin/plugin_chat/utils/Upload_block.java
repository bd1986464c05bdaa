package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;

import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * Blocking upload of a chat file to OSS (call it off the main thread): the object's name under
 * dir, or null when the upload fails.
 */
public class Upload_block {

    public static String upload(Context context, String dir, String name, String path) {
        return OSSUtil.getInstance(context).upload(dir, name, path) == null ? null : name;
    }
}
