/*
 * Turns a Uri from a picker into a readable file path. File Uris and Uris without a scheme give
 * their path directly; document Uris of the external storage, downloads and media providers are
 * mapped to a path or queried for their _data column; other content Uris are queried directly. A
 * path is kept only if the file can be read, otherwise the Uri's content is streamed into a new
 * temp file. Null comes back when neither works.
 */
package garneRio.EduYunClient.support.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file behind a Uri that a picker returns. When the provider names no file, its content is
 * copied into the app's temp folder and that copy's path is returned.
 */
public class UriUtil {

    public static String getImageAbsolutePath(Context context, Uri uri) {
        return getAbsolutePathFromUri(context, uri);
    }

    /** Null when the Uri can't be read. */
    public static String getAbsolutePathFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A Uri with no scheme is taken as a bare file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null)
            return uri.getPath();
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            // A document id such as "primary:DCIM/a.jpg" or "image:42" is split at ':' into the
            // volume or media type and the relative path or row id.
            String[] split = id.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1
                    && "primary".equalsIgnoreCase(split[0])) {
                // Only the primary volume is mapped; ids of other volumes leave path null and end
                // in the copy.
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority) && TextUtils.isDigitsOnly(id)) {
                // An all-digit downloads id is used as the row id in the public downloads table;
                // any other id skips this branch.
                path = dataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // The media type picks the MediaStore table; any other type leaves path null.
                Uri content = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                if (content != null)
                    path = dataColumn(context, content, "_id=?", new String[]{split[1]});
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = dataColumn(context, uri, null, null);
        }
        // A null, empty or unreadable path falls back to copying the content, so callers get a
        // file they can open.
        if (!TextUtils.isEmpty(path) && new File(path).canRead())
            return path;
        return copy(context, uri);
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested; a provider without it makes
            // getColumnIndexOrThrow throw, which is caught and gives null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private static String copy(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            String name = uri.getLastPathSegment();
            String suffix = FileTypeUtil.getFileDotSuffix(name);
            // The copy takes the dot suffix of the Uri's last path segment and is named by the
            // current millisecond time.
            File file = new File(FilePathUtil.getTempPath(context), "URI_" + System.currentTimeMillis() + suffix);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed here whether the copy finished, failed or returned early.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
