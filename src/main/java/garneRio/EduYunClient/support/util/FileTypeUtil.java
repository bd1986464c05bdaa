package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileTypeUtil {

    /**
     * The suffix of the file a path or url names, with its dot and in lower case (".pdf"), or ""
     * when it has none. Query and fragment of a url are not part of it.
     */
    public static String getFileDotSuffix(String path) {
        if (TextUtils.isEmpty(path))
            return "";
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0)
            end = query;
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end)
            end = fragment;
        String name = path.substring(path.lastIndexOf('/', end - 1) + 1, end);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1)
            return "";
        String suffix = name.substring(dot).toLowerCase();
        return suffix.matches("\\.[a-z0-9]{1,6}") ? suffix : "";
    }

    /**
     * Opens the file with an app that shows its type; false when the file is missing or no app
     * can open it.
     */
    public static boolean openFile(Context context, String path, String suffix) {
        if (TextUtils.isEmpty(path) || !new File(path).exists())
            return false;
        String type = null;
        if (!TextUtils.isEmpty(suffix))
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.replace(".", "").toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), TextUtils.isEmpty(type) ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null)
            return false;
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Whether the file starts with a GIF header ("GIF87a" / "GIF89a"), whatever its name. */
    public static boolean isGifFile(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[6];
            int n = in.read(head);
            return n == 6 && new String(head, "US-ASCII").matches("GIF8[79]a");
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
