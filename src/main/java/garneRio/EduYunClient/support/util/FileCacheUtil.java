/*
 * Keeps one cached copy of each downloaded url in the cache folder "download", named by the MD5
 * hex of the url plus its suffix. DownloadFile is the entry point: it reports an existing copy at
 * once, skips a url already in the downloading set, and otherwise runs download on a pool of three
 * threads. download streams the body into a ".part" file beside the target and renames it only
 * once the whole body has arrived, so getFilePath never sees a half-written file. Progress and
 * results reach the static listeners through posts to the main looper.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files by url into the app's cache, one file per url (named by the url's MD5 and its
 * suffix), and serves the cached copy afterwards. Listeners hear of every download's progress and
 * result on the main thread; a failed download reports a null path.
 */
public class FileCacheUtil {
    /**
     * Created on the first getInstance call and kept for the process; any context passed in later
     * is ignored.
     */
    private static FileCacheUtil instance;
    /**
     * Copy-on-write, so a listener may add or remove listeners while a result is being delivered
     * without breaking the loop.
     */
    private static final List<onDownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Urls whose download is queued or running. add returning false is what stops a second
     * concurrent download of the same url.
     */
    private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
    /**
     * At most three downloads run at once; further ones wait in the pool's queue.
     */
    private static final ExecutorService EXEC = Executors.newFixedThreadPool(3);

    protected final Context mContext;

    public interface onDownloadListener {
        void result(String url, String path);

        /** progress is the fraction done, 0 to 1. */
        void progress(String url, float progress, long size, long total);
    }

    protected FileCacheUtil(Context context) {
        // The application context, so the singleton keeps no screen alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized FileCacheUtil getInstance(Context context) {
        if (instance == null)
            instance = new FileCacheUtil(context);
        return instance;
    }

    public static void addDownloadListener(onDownloadListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeDownloadListener(onDownloadListener listener) {
        listeners.remove(listener);
    }

    /** The cached file of url, or null when it has not been downloaded. */
    public String getFilePath(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        File file = cacheFile(url);
        return file.isFile() ? file.getPath() : null;
    }

    public static String getDownloadFilePath(Context context, String url) {
        return getInstance(context).getFilePath(url);
    }

    public static boolean FileHasDownload(Context context, String url) {
        return getDownloadFilePath(context, url) != null;
    }

    public static boolean fileDowning(Context context, String url) {
        return url != null && downloading.contains(url);
    }

    /**
     * Starts the download of url unless it is running already. A url already cached is not fetched
     * again: its cached path is reported at once.
     */
    public static void DownloadFile(Context context, final String url) {
        final FileCacheUtil util = getInstance(context);
        if (TextUtils.isEmpty(url))
            return;
        final String cached = util.getFilePath(url);
        if (cached != null) {
            postResult(url, cached);
            return;
        }
        // add is atomic on the synchronized set, so when two callers race for the same url only
        // one gets true and starts the task.
        if (!downloading.add(url))
            return;
        EXEC.execute(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    path = util.download(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removed before the result is posted, so a listener that calls fileDowning from
                // result already sees false and may start a retry.
                downloading.remove(url);
                postResult(url, path);
            }
        });
    }

    /** Deletes every cached download. */
    public void clearCache() {
        // Files ending in ".part" are skipped, so a running download keeps its file and can still
        // rename it.
        File[] files = dir().listFiles();
        if (files != null)
            for (File file : files)
                if (!file.getName().endsWith(".part"))
                    file.delete();
    }

    private String download(final String url) throws Exception {
        File target = cacheFile(url);
        // The body is written here first; the rename at the end makes the cached file appear
        // either complete or not at all.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status outside 200-299 gives null, which DownloadFile reports as a failed
            // download.
            if (connection.getResponseCode() / 100 != 2)
                return null;
            // This is -1 when the server sends no length, and the progress step below then falls
            // back.
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long size = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    size += n;
                    // With a known total this is the whole percent, e.g. 409600 of 1000000 bytes
                    // gives 40; without one it is the number of 8192-byte chunks read. Posting
                    // only when the value changes keeps a known-length download to at most 101
                    // posts, from 0 through 100.
                    int percent = total > 0 ? (int) (size * 100 / total) : (int) (size / buffer.length);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // The fraction is 0 when the total is unknown, so listeners must read size
                        // in that case.
                        postProgress(url, total > 0 ? (float) size / total : 0f, size, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A failed rename also counts as a failure; the finally block removes the part file.
            if (!part.renameTo(target))
                return null;
            return target.getPath();
        } finally {
            // After a successful rename the part file no longer exists, so this only cleans up
            // after a failure or an exception.
            part.delete();
            connection.disconnect();
        }
    }

    private static void postResult(final String url, final String path) {
        // Listeners always run on the main thread, whatever thread the download used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (onDownloadListener listener : listeners)
                    listener.result(url, path);
            }
        });
    }

    private static void postProgress(final String url, final float progress, final long size, final long total) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (onDownloadListener listener : listeners)
                    listener.progress(url, progress, size, total);
            }
        });
    }

    private File dir() {
        File dir = new File(mContext.getCacheDir(), "download");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    private File cacheFile(String url) {
        return new File(dir(), md5(url) + FileTypeUtil.getFileDotSuffix(url));
    }

    /**
     * Two lowercase hex digits per digest byte. If MD5 or UTF-8 is unavailable, the string's
     * hashCode serves as the name instead.
     */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
