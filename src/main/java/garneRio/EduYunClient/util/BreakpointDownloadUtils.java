/*
 * downloadFile marks a url as running and queues it on a two-thread pool; the worker resumes from
 * the .tmp length, streams into that file, and posts progress, cancel and result to the listeners
 * through a main-looper Handler. The running map is the shared state: downloadCancel removes an
 * entry, the worker notices on its next chunk, and getDownloadState reads it along with the files
 * on disk. File names come from fileName, so getDownloadState must be given the same url and dir
 * to find a download.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files into a folder, resuming from where a cancelled download stopped (HTTP Range).
 * A file downloads to "<name>.tmp" beside "<name>.size" (its total length) and is renamed to its
 * name when complete. Listeners hear on the main thread.
 */
public class BreakpointDownloadUtils {
    public enum DownloadState {DOWNLOAD_NULL, DOWNLOAD_ING, DOWNLOAD_PAUSE, DOWNLOAD_FINISH}

    public interface onBreakpointDownloadListener {
        /** filePath is empty when the download failed. */
        void onBreakpointDownloadResult(String downloadUrl, String filePath);

        void onBreakpointDownloadProgress(DownloadProgressBean bean);

        void onBreakpointDownloadCancel(DownloadProgressBean bean);
    }

    public interface onGetDownloadStateListener {
        void onGetDownloadState(DownloadState state, Map<String, DownloadProgressBean> progress, Map<String, String> pathMap);
    }

    public static class DownloadProgressBean {
        public String mDownloadUrl;
        public long mDownloadSize;
        public long mTotalSize;

        public DownloadProgressBean(String url, long downloaded, long total) {
            mDownloadUrl = url;
            mDownloadSize = downloaded;
            mTotalSize = total;
        }

        public int getProgressPercent() {
            // Integer percent of one file; e.g. 50 of 200 bytes gives 25, and an unknown or zero
            // total gives 0.
            return mTotalSize <= 0 ? 0 : (int) (mDownloadSize * 100 / mTotalSize);
        }

        /** The percent of two files together. */
        public static int getProgressPercent(DownloadProgressBean a, DownloadProgressBean b) {
            long total = a.mTotalSize + b.mTotalSize;
            // Weighs by size: 50 of 100 and 150 of 300 give 200 of 400, so 50.
            return total <= 0 ? 0 : (int) ((a.mDownloadSize + b.mDownloadSize) * 100 / total);
        }
    }

    private static BreakpointDownloadUtils instance;
    /**
     * At most two downloads run at once; later ones wait in the queue but already count as
     * running.
     */
    private final ExecutorService exec = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<onBreakpointDownloadListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Maps each active url to the token of the download that owns it.
     */
    private final Map<String, Boolean> running = new ConcurrentHashMap<>();

    public static synchronized BreakpointDownloadUtils getInstance(Context context) {
        if (instance == null)
            instance = new BreakpointDownloadUtils();
        return instance;
    }

    public void addDownloadListener(onBreakpointDownloadListener l) {
        listeners.add(l);
    }

    public void removeDownloadListener(onBreakpointDownloadListener l) {
        listeners.remove(l);
    }

    static String fileName(String url) {
        String path = stripQuery(url);
        int dot = path.lastIndexOf('.');
        String ext = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
        return Integer.toHexString(url.hashCode()) + "_" + url.length() + ext;
    }

    private static String stripQuery(String url) {
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    /** Starts (or resumes) the download of url into dir; an empty url or one running is skipped. */
    public void downloadFile(final String dir, final String url) {
        // A new Boolean object per call, compared by identity, so a worker can tell its own entry
        // from one put by a later downloadFile for the same url after a cancel.
        final Boolean token = new Boolean(true);
        // Checking and putting under one lock, which the worker's cleanup also takes, stops two
        // calls from both starting the same url.
        synchronized (running) {
            if (TextUtils.isEmpty(url) || running.containsKey(url))
                return;
            running.put(url, token);
        }
        exec.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                File folder = new File(dir);
                folder.mkdirs();
                String name = fileName(url);
                File done = new File(folder, name), tmp = new File(folder, name + ".tmp"), size = new File(folder, name + ".size");
                // The .tmp length is where to resume; readSize gives -1 when the .size file is
                // missing or unreadable.
                long downloaded = tmp.length(), total = readSize(size);
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(30000);
                    // e.g. 1000 bytes already on disk asks for bytes=1000-, and a 206 answer is
                    // appended from there.
                    if (downloaded > 0)
                        c.setRequestProperty("Range", "bytes=" + downloaded + "-");
                    int code = c.getResponseCode();
                    // A 200 means the whole file is coming, so the count restarts at 0 and the
                    // total comes from Content-Length, -1 if the server sends none; any code other
                    // than 200 or 206 fails the download.
                    if (code == 200) {
                        downloaded = 0;
                        total = c.getContentLength();
                    } else if (code != 206) {
                        throw new java.io.IOException("http " + code);
                    }
                    writeSize(size, total);
                    try (InputStream in = c.getInputStream(); RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
                        // setLength drops any bytes past the resume point, so a restart from 0
                        // leaves no old data at the end.
                        out.setLength(downloaded);
                        out.seek(downloaded);
                        byte[] buf = new byte[16384];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            // Checked after each read, so a cancel takes effect at the next chunk;
                            // the worker then posts cancel and returns, skipping the result
                            // callback.
                            if (running.get(url) != token) {
                                post(new DownloadProgressBean(url, downloaded, total), true);
                                return;
                            }
                            out.write(buf, 0, n);
                            downloaded += n;
                            post(new DownloadProgressBean(url, downloaded, total), false);
                        }
                    }
                    // Only a completed rename gives a path; a failed rename, like any exception,
                    // reports an empty path and leaves .tmp for a later resume.
                    if (tmp.renameTo(done)) {
                        size.delete();
                        result = done.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (running) {
                        // Removes the entry only while it still holds this call's token, so a
                        // newer download of the same url keeps running.
                        if (running.get(url) == token)
                            running.remove(url);
                    }
                }
                final String path = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (onBreakpointDownloadListener l : listeners)
                            l.onBreakpointDownloadResult(url, path);
                    }
                });
            }
        });
    }

    private void post(final DownloadProgressBean bean, final boolean cancel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (onBreakpointDownloadListener l : listeners)
                    if (cancel)
                        l.onBreakpointDownloadCancel(bean);
                    else
                        l.onBreakpointDownloadProgress(bean);
            }
        });
    }

    /** Stops the download of url; what came so far stays for a later downloadFile. */
    public void downloadCancel(String url) {
        // Only drops the running entry; the worker sees this on its next chunk, and the .tmp and
        // .size files stay.
        if (!TextUtils.isEmpty(url))
            running.remove(url);
    }

    /**
     * How far the urls (empty ones left out) are in dir: finished (all there), downloading (one
     * running), paused (some part there) or not downloaded; with each url's progress and the
     * finished files' paths.
     */
    public void getDownloadState(String dir, onGetDownloadStateListener listener, String... urls) {
        Map<String, DownloadProgressBean> progress = new HashMap<>();
        Map<String, String> paths = new HashMap<>();
        int count = 0, finished = 0;
        boolean started = false, ing = false;
        for (String url : urls) {
            if (TextUtils.isEmpty(url))
                continue;
            count++;
            String name = fileName(url);
            File done = new File(dir, name), tmp = new File(dir, name + ".tmp");
            if (done.isFile()) {
                finished++;
                paths.put(url, done.getAbsolutePath());
                progress.put(url, new DownloadProgressBean(url, done.length(), done.length()));
            } else if (tmp.isFile()) {
                started = true;
                progress.put(url, new DownloadProgressBean(url, tmp.length(), readSize(new File(dir, name + ".size"))));
            }
            ing |= running.containsKey(url);
        }
        // Precedence: all finished, then any running, then any partial or finished file, else
        // nothing; e.g. one done file and one .tmp with neither running gives PAUSE, and no
        // non-empty url gives NULL.
        DownloadState state = count > 0 && finished == count ? DownloadState.DOWNLOAD_FINISH : ing ? DownloadState.DOWNLOAD_ING
                : started || finished > 0 ? DownloadState.DOWNLOAD_PAUSE : DownloadState.DOWNLOAD_NULL;
        listener.onGetDownloadState(state, progress, paths);
    }

    private static long readSize(File f) {
        try {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(f));
            try {
                // The .size file holds the total as decimal text on its first line.
                return Long.parseLong(in.readLine().trim());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    private static void writeSize(File f, long size) {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(String.valueOf(size).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
