/*
 * Logs errors under the tag "securitymap." followed by the author's enum name; a null message is
 * printed as the text null.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import android.util.Log;

public class LogUtil {
    public enum LogAuthor { AUTHOR }

    public static void e(LogAuthor author, String msg) {
        Log.e("securitymap." + author.name(), String.valueOf(msg));
    }
}
