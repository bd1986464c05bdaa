/*
 * Uploads an image file to object storage through OSSUtil on a background thread and posts the
 * outcome to a listener on the main thread. upload() also registers the stored URL as a user's
 * avatar by sending main command 7, sub command 78 through TcpClient. It then reports the image
 * and thumbnail URLs returned by the server. upload_live and upload_schoollive only store the file
 * under a fixed directory and report its URL. Failures are reported as null values, not thrown.
 */
package garneRio.EduYunClient.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.oss.OSSUtil;

public class Upload_head {
    /**
     * Steps run in order: the storage upload, then server registration. A null url and thumb_url
     * signal failure at any step, including an empty path or a res other than 1.
     */
    public static void upload(final Context context, final long uid, final String uploadFilePath, final onUploadListener listener) {
        final Context mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(uploadFilePath)) {
            result(null, null, listener);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                //上传图片
                String fileName = OSSUtil.getOSSPictureName(uploadFilePath, false);
                String url = OSSUtil.getInstance(mContext).
                        upload(OSSUtil.getAvatarDirectory(uid), fileName, uploadFilePath);
                if (TextUtils.isEmpty(url)) {
                    result(null, null, listener);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", uid);//uid,
                    jsonObject.put("url", url);//路径,
                    // The TcpClient gets the application context, so it has no Activity reference
                    // and calls back on its own worker thread. result() then re-posts to the main
                    // thread.
                    new TcpClient(mContext.getApplicationContext(), 7, 78, jsonObject
                            .toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                    int res = jsonObject.optInt("res");//操作结果，1为成功
                                    if (res == 1) {
                                        // isNull is checked first so a JSON null reaches the
                                        // listener as null rather than the text optString would
                                        // return.
                                        result(jsonObject.isNull("img") ? null : jsonObject
                                                        .optString("img"),
                                                jsonObject.isNull("thumbnail_img") ? null : jsonObject
                                                        .optString("thumbnail_img"), listener);
                                    } else {
                                        result(null, null, listener);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    result(null, null, listener);
                                }
                            } else {
                                /*失败*/
                                result(null, null, listener);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    // Only a failure while building the request JSON lands here, and it is
                    // reported as two nulls.
                    result(null, null, listener);
                }
            }
        }).start();

    }

    /**
     * Called on the main thread; both values are null on any failure.
     */
    public interface onUploadListener {
        void result(String url, String thumb_url);
    }

    /**
     * Stores the file under "live/" and reports the storage URL. A null or empty URL means the
     * upload failed.
     */
    public static void upload_live(final Context context, final String uploadFilePath, final onUploadLiveListener listener) {
        final Context mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(uploadFilePath)) {
            result(null, listener);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                //上传图片
                String fileName = OSSUtil.getOSSPictureName(uploadFilePath, false);
                String url = OSSUtil.getInstance(mContext).upload("live/", fileName, uploadFilePath);
                if (TextUtils.isEmpty(url)) {
                    result(url, listener);
                } else {    result(url, listener);
                }
            }
        }).start();

    }

    public interface onUploadLiveListener {
        void result(String url);
    }

    /**
     * Works like upload_live but stores the file under "schoollive/idcard/".
     */
    public static void upload_schoollive(final Context context, final String uploadFilePath, final onUploadLiveListener listener) {
        final Context mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(uploadFilePath)) {
            result(null, listener);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                //上传图片
                String fileName = OSSUtil.getOSSPictureName(uploadFilePath, false);
                String url = OSSUtil.getInstance(mContext).upload("schoollive/idcard/", fileName, uploadFilePath);
                if (TextUtils.isEmpty(url)) {
                    result(url, listener);
                } else {
                    result(url, listener);
                }
            }
        }).start();
    }

    /**
     * Posts to the main looper, so the listener runs on the UI thread whichever thread finished
     * the upload. A null listener means the result is discarded.
     */
    private static void result(final String file_name, final onUploadLiveListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.result(file_name);
                }
            });
        }
    }

    /**
     * Two-value variant used by upload(), with the same main-thread delivery and null-listener
     * rule.
     */
    private static void result(final String url, final String thumb_url, final onUploadListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.result(url, thumb_url);
                }
            });
        }
    }
}
