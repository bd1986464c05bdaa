/*
 * An AsyncTask that downloads a URL to a local file and reports byte progress and the saved path
 * to a listener on the main thread. execute takes the URL first and the target path second.
 * downFile streams the response into the file in 8 KB chunks and publishes the running total with
 * the expected length after each chunk. An empty argument or any exception yields null, which the
 * listener receives as the result.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import garneRio.EduYunClient.support.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<String, Long, String> {
    DownloadListener taskListener = null;

    public void setDownloadListener(DownloadListener listener) {
        this.taskListener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        return downFile(strings[0], strings[1]);
    }

    /**
     * 下载文件
     */
    protected String downFile(String urlstr, String savedPath) {
        if (TextUtils.isEmpty(urlstr) || TextUtils.isEmpty(savedPath)) {
            return null;
        }
        FileOutputStream output = null;
        InputStream input = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url
                    .openConnection();
            // The connect timeout is 5 seconds and the read timeout is 10 seconds between reads;
            // exceeding either throws, and the task returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.connect();
            // getContentLength gives -1 when the server sends no length, and onProgressUpdate then
            // reports 0 percent.
            long size = conn.getContentLength();
            input = conn.getInputStream();
            File saveFile = new File(savedPath);
            // For a new path the parent directories are created first. An existing file is
            // deleted, so either way the stream starts writing into an empty file.
            if (!saveFile.exists()) {
                // 父目录
                saveFile.getParentFile().mkdirs();
                saveFile.createNewFile();
            } else {
                saveFile.delete();
            }
            output = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1024 * 8];
            int length = 0;
            long cur = 0;
            // read returns -1 at end of stream, and this loop also stops on a zero-length read.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
                cur += length;
                publishProgress(cur, size);
            }
            // These closes run before returning the path. The finally block closes both streams
            // again quietly and disconnects, whether or not this point was reached.
            output.close();
            input.close();
            return savedPath;
        } catch (Exception e) {
            return null;
        } finally {
            FileUtil.closeQuietly(output);
            FileUtil.closeQuietly(input);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        if (taskListener != null)
            taskListener.result(s);
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if (null != taskListener) {
            // Guarded against an unknown or zero length. For example, 4096 of 16384 bytes gives
            // 25, while 4096 of -1 gives 0.
            int percent = progress[1] > 0 ? (int) (progress[0] / (float) progress[1] * 100) : 0;
            taskListener.progress(percent, progress[0], progress[1]);
        }
    }

    public interface DownloadListener {
        public void progress(int percent, long currentSize, long totalSize);

        public void result(String path);
    }
}
