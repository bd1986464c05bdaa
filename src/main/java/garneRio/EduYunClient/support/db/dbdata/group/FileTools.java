/*
 * Downloads a URL to a file under the temp path named from the URL, returning the path on success
 * and null on any failure. downFile runs the transfer directly off the main thread, or on a helper
 * thread it waits for when called on the main thread, and download does the HTTP GET and the copy.
 */
package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import garneRio.EduYunClient.support.util.FilePathUtil;

/**
 * 下载同步数据的压缩包
 */
public class FileTools {

    /**
     * 本地临时文件名，由地址决定
     */
    public static String getDownFileName(Context context, String url) {
        // The name is the hex of url.hashCode(); a hash of -1 gives down_ffffffff, so the same URL
        // always maps to the same file.
        return FilePathUtil.getTempPath(context) + File.separator + "down_" + Integer.toHexString(url.hashCode());
    }

    /**
     * 下载到path，成功返回path，失败返回null。在主线程调用时在另一线程下载并等待其结束
     */
    public static String downFile(final String url, final String path) {
        // Off the main thread the download runs directly on the caller's thread.
        if (Looper.myLooper() != Looper.getMainLooper())
            return download(url, path);
        // One-slot array so the helper thread can hand back its result; join makes the write
        // visible here.
        final String[] result = new String[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = download(url, path);
            }
        });
        // Android forbids network access on the main thread, so the transfer runs on a helper
        // thread while the main thread blocks in join until it finishes.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the method returns whatever the helper has set
            // so far, usually null.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    private static String download(String url, String path) {
        HttpURLConnection connection = null;
        File file = new File(path);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect gives up after 15 s and each read stalls at most 30 s, failing with an
            // exception that yields null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns null before the file is opened for writing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            // Missing parent directories are created before the output stream opens the file.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies 8 KB at a time until read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed, so a failed download leaves nothing at path.
            file.delete();
            return null;
        } finally {
            // The connection is released whether the download succeeded, failed or threw.
            if (connection != null)
                connection.disconnect();
        }
    }
}
