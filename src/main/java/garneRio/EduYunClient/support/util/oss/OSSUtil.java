package garneRio.EduYunClient.support.util.oss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.VideoUtil;

/**
 * Uploads to the app's OSS bucket on the app's server (IPUtil.getServer()), where an object's
 * address is server + "/oss/" + key, key being a directory ending in '/' and a name. The uploads
 * are plain HTTP PUTs of the object to that address. getOSS() hands out the Aliyun OSS SDK
 * client for code that drives the SDK itself; with path-style access it addresses
 * endpoint + "/" + bucket + "/" + key, the same address.
 */
public class OSSUtil {
    static final String BUCKET = "oss";
    static final String ACCESS_KEY_ID = "eduyun_local_ak";
    static final String ACCESS_KEY_SECRET = "eduyun_local_sk";
    /** The OSS image processing that gives a picture's thumbnail (as the server gives avatars'). */
    static final String THUMBNAIL = "x-oss-process=image/resize,m_fill,w_120,h_120";

    private static OSSUtil instance;
    private static final Random RANDOM = new Random();
    private static final ExecutorService EXEC = Executors.newFixedThreadPool(2);

    private final Context mContext;
    private OSS mOSS;
    private String mEndpoint;

    public interface onUploadListener {
        /** url is null when the upload failed; thumb_url is null for files that aren't pictures. */
        void result(String url, String thumb_url, String oss_key);

        void progress(int progress, long currentSize, long totalSize);
    }

    interface Progress {
        void progress(long current, long total);
    }

    private OSSUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized OSSUtil getInstance(Context context) {
        if (instance == null)
            instance = new OSSUtil(context);
        return instance;
    }

    /** The SDK client for the server the app is set to now. */
    public synchronized OSS getOSS() {
        String endpoint = IPUtil.getServer();
        if (mOSS == null || !endpoint.equals(mEndpoint)) {
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15000);
            conf.setSocketTimeout(30000);
            conf.setMaxErrorRetry(1);
            // the server's host, name or IP, is addressed path-style: endpoint/bucket/key
            conf.setCustomCnameExcludeList(Collections.singletonList(Uri.parse(endpoint).getHost()));
            conf.setPathStyleAccessEnable(true);
            mOSS = new OSSClient(mContext, endpoint,
                    new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
            mEndpoint = endpoint;
        }
        return mOSS;
    }

    public String getOSSBucket() {
        return BUCKET;
    }

    /** The address of the object dir + name, or null without a name. */
    public String getOSSUrl(String dir, String name) {
        if (TextUtils.isEmpty(name))
            return null;
        return IPUtil.getServer() + "/" + BUCKET + "/" + (dir == null ? "" : dir) + name;
    }

    /**
     * Uploads the file as dir + name and returns its address; null when the file is missing or
     * the upload fails. Blocks: call it off the main thread.
     */
    public String upload(String dir, String name, String path) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path) || !new File(path).isFile())
            return null;
        return put((dir == null ? "" : dir) + name, new File(path), null) ? getOSSUrl(dir, name) : null;
    }

    /**
     * Uploads in the background; progress and the result reach the listener on the main thread.
     */
    public void upload_ex(String dir, final String name, final String path, final onUploadListener listener) {
        final String key = (dir == null ? "" : dir) + name;
        final String url = getOSSUrl(dir, name);
        if (url == null || TextUtils.isEmpty(path) || !new File(path).isFile()) {
            post(listener, null, null, key);
            return;
        }
        EXEC.execute(new Runnable() {
            @Override
            public void run() {
                boolean done = put(key, new File(path), new Progress() {
                    @Override
                    public void progress(final long current, final long total) {
                        if (listener == null || total <= 0)
                            return;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.progress((int) (current * 100 / total), current, total);
                            }
                        });
                    }
                });
                if (done)
                    post(listener, url, isPicture(name) ? url + "?" + THUMBNAIL : null, key);
                else
                    post(listener, null, null, key);
            }
        });
    }

    /**
     * Uploads a video's first frame (see getVideoFirstFrameUrl) and returns the name the video is
     * to be stored under, which carries its size ("<id>_<width>_<height>.mp4"); null when the frame
     * can't be read or uploaded. Blocks.
     */
    public String uploadvideoframe(String dir, String videoPath) {
        Point size = new Point();
        Bitmap frame = VideoUtil.getVideoSize(size, videoPath, true);
        if (frame == null)
            return null;
        String suffix = FileTypeUtil.getFileDotSuffix(videoPath);
        String name = newId() + "_" + size.x + "_" + size.y + (TextUtils.isEmpty(suffix) ? ".mp4" : suffix);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        byte[] bytes = jpeg.toByteArray();
        return put(frameName((dir == null ? "" : dir) + name), new ByteArrayInputStream(bytes), bytes.length, null) ? name : null;
    }

    /** Uploads a video with its first frame; its address, or null. Blocks. */
    public String uploadvideo(String dir, String videoPath) {
        String name = uploadvideoframe(dir, videoPath);
        return name == null ? null : upload(dir, name, videoPath);
    }

    /**
     * A new object name for a picture, keeping its suffix (".jpg" when it has none); with size,
     * its width and height follow ("<id>_<width>_<height>.jpg") so that a list can lay it out
     * before it loads.
     */
    public static String getOSSPictureName(String path, boolean size) {
        String suffix = FileTypeUtil.getFileDotSuffix(path);
        if (TextUtils.isEmpty(suffix))
            suffix = ".jpg";
        if (size && !TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0)
                return newId() + "_" + options.outWidth + "_" + options.outHeight + suffix;
        }
        return newId() + suffix;
    }

    /** A new object name for any file, keeping its suffix. */
    public static String getOSSFileName(String path) {
        return newId() + FileTypeUtil.getFileDotSuffix(path);
    }

    public static String getAvatarDirectory(long uid) {
        return "avatar/" + uid + "/";
    }

    public static String getMessageDirectory(int school_id) {
        return "message/" + school_id + "/";
    }

    /**
     * The address of a video's first frame: the video's address with ".jpg" for its suffix.
     */
    public static String getVideoFirstFrameUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        return frameName(url);
    }

    private static String frameName(String video) {
        int query = video.indexOf('?');
        String path = query >= 0 ? video.substring(0, query) : video;
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/'))
            path = path.substring(0, dot);
        return path + ".jpg";
    }

    private static boolean isPicture(String name) {
        return FileTypeUtil.getFileDotSuffix(name).matches("\\.(jpg|jpeg|png|gif|bmp|webp)");
    }

    private static synchronized String newId() {
        return System.currentTimeMillis() + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }

    /** PUTs the file as object key; whether the server took it. Blocks. */
    boolean put(String key, File file, Progress progress) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return put(key, in, file.length(), progress);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    boolean put(String key, InputStream in, long length, Progress progress) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(IPUtil.getServer() + "/" + BUCKET + "/" + encode(key)).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            String type = URLConnection.guessContentTypeFromName(key);
            connection.setRequestProperty("Content-Type", type == null ? "application/octet-stream" : type);
            connection.setFixedLengthStreamingMode((int) length);
            OutputStream out = connection.getOutputStream();
            try {
                byte[] buffer = new byte[16384];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (progress != null)
                        progress.progress(sent, length);
                }
            } finally {
                out.close();
            }
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /** Each segment of the key percent-encoded, the '/' between them kept. */
    private static String encode(String key) throws IOException {
        StringBuilder path = new StringBuilder();
        for (String segment : key.split("/", -1)) {
            if (path.length() > 0 || key.startsWith("/"))
                path.append('/');
            path.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return path.toString();
    }

    private static void post(final onUploadListener listener, final String url, final String thumb, final String key) {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.result(url, thumb, key);
            }
        });
    }
}
