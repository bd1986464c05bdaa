/*
 * Static helpers for the app's external-storage directory, copying files, closing streams and
 * writing a bitmap as a JPEG file. They also include DownFile, a Runnable that saves a URL's
 * content into that directory and reports the outcome as a Handler message. DownFile prefixes
 * sSdcardPath to its local name, so getSdcardPath should have run before it, otherwise the prefix
 * is the text "null".
 */
package garneRio.EduYunClient.support.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUtil {
    /**
     * Bundle key under which a download message carries its source URL.
     */
    public static final String TAG_DOWN = "DOWNFILE";
    /**
     * Message "what" codes; both are negative.
     */
    public static final int DOWN_OK = -1;
    public static final int DOWN_ERROR = -2;
    private static final int THREAD_NUM = 3;
    private static String sSdcardPath;
    /**
     * Fixed pool of THREAD_NUM worker threads.
     */
    private static final ExecutorService SEXEC = Executors.newFixedThreadPool(THREAD_NUM);

    public static String getSdcardPath() {
        ensurePath();
        return sSdcardPath;
    }

    /**
     * The first call builds the path and creates the directories; later calls reuse the stored
     * value.
     */
    private static void ensurePath() {
        if (sSdcardPath == null) {
            sSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/garneRio.EduYunClient";
            Log.i("SdcardPath", sSdcardPath);
            mkdirs(sSdcardPath);
        }
    }

    private static void mkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Closes both streams through nested finally blocks, so the input is closed even when opening
     * or closing the output fails. Errors are passed on to the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /** Closes c if it is not null, ignoring a failure to close. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Replaces any existing file. A null bitmap leaves an empty file, and IO errors are printed
     * rather than thrown. JPEG at quality 100 drops any alpha channel.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream outputStream = null;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        try {
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (outputStream != null) outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class DownFile implements Runnable {
        String mPath, mLocal;
        Handler mHandler;

        DownFile(String path, String local, Handler handler) {
            mPath = path;
            mLocal = local;
            mHandler = handler;
        }

        /**
         * Needs a non-null handler; the message carries mPath under TAG_DOWN.
         */
        private void sendHandler(int mess) {
            Log.i("FileUtil", mess + ":" + mPath);
            Message message = mHandler.obtainMessage(mess);
            Bundle data = new Bundle();
            data.putString(TAG_DOWN, mPath);
            message.setData(data);
            mHandler.sendMessage(message);
        }

        @Override
        public void run() {
            // The do-while(false) lets break leave early and fall through to the final send after
            // the loop.
            do {
                if (TextUtils.isEmpty(mPath) || TextUtils.isEmpty(mLocal)) break;
                try {
                    URL url = new URL(mPath);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();

                    int len = connection.getContentLength();
                    // An unknown length of -1, or an empty body, counts as an error when a handler
                    // is present; without a handler, the download continues.
                    if (len <= 0 && mHandler != null) {
                        closeQuietly(inputStream);
                        sendHandler(DOWN_ERROR);
                        return;
                    }
                    if (null == inputStream) {
                        if (mHandler != null) {
                            sendHandler(DOWN_ERROR);
                            return;
                        }
                        break;
                    }
                    // mLocal is appended directly, so it needs a leading separator, for example
                    // "/img/a.jpg".
                    File file = new File(sSdcardPath + mLocal);
                    File parent = file.getParentFile();
                    parent.mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        int ch;
                        byte[] buffer = new byte[1024];
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((ch = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, ch);
                        }
                    } finally {
                        // The nested finally closes the input even if closing the output throws.
                        try {
                            outputStream.close();
                        } finally {
                            inputStream.close();
                        }
                    }

                } catch (Exception e) {
                    // Any failure sends DOWN_ERROR and returns, so DOWN_OK is not sent as well.
                    if (mHandler != null) {
                        sendHandler(DOWN_ERROR);
                        return;
                    }
                }

            } while (false);
            // Reached after a completed copy.
            if (mHandler != null) sendHandler(DOWN_OK);

        }
    }
}
