/*
 * An AsyncTask that uploads one local file to OSS and passes the resulting URL to a listener on
 * the main thread. The first execute argument is the local path. By default the file is compressed
 * as a picture and stored under ChatResources/. After setUploadPath(true) it is uploaded
 * uncompressed under upload_voice/.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.os.AsyncTask;

import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

public class ChatDownloadFileTask extends AsyncTask<String, Long, String> {
    private Context mContext;
    /**
     * Passed to PictureCompress.compressPicture, and also turned into a flag for the picture name
     * when it equals 2.
     */
    private int compressType = 0;//压缩类型

    private boolean isVoiceForWatch = false;
    TaskListener taskListener = null;

    long totalSize = 0;

    public ChatDownloadFileTask(Context context, int compressType) {
        this.compressType = compressType;
        this.mContext = context;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public void setUploadPath(boolean isVoiceForWatch) {
        this.isVoiceForWatch = isVoiceForWatch;
    }

    @Override
    protected String doInBackground(String... strings) {
        if (isVoiceForWatch) {
            //上传语音给手表
            String name = OSSUtil.getOSSFileName(strings[0]);
            String dir = "upload_voice/";
            // The URL is built from the value that Upload_block.upload returns, not from name.
            String path = Upload_block.upload(mContext, dir, name, strings[0]);
            return OSSUtil.getInstance(mContext).getOSSUrl(dir, path);

        }

        String sourcePath = strings[0];
        String filePath = PictureCompress.compressPicture(mContext, sourcePath, compressType);
        String dir = "ChatResources/";

        // The name is derived from the compressed output file, not the source path, because the
        // compressed file is what gets uploaded.
        String name = OSSUtil.getOSSPictureName(filePath, compressType == 2);
        String ossKey = Upload_block.upload(mContext, dir, name, filePath);
        return OSSUtil.getInstance(mContext).getOSSUrl(dir, ossKey);
    }

    @Override
    protected void onPostExecute(String s) {
        if (taskListener != null)
            taskListener.result(s);
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if (null != taskListener) {
            // Computed in float and truncated to an int. For example, 512 of 2048 gives 25.
            int percent = (int) (progress[0] / (float) totalSize * 100);
            taskListener.progress(percent, progress[0], totalSize);
        }
    }

    public interface TaskListener {
        public void progress(int percent, long currentSize, long totalSize);

        public void result(String path);
    }
}
