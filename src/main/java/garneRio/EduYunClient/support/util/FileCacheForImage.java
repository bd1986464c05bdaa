/*
 * Loads images for views from a local file path or a URL, and keeps decoded bitmaps in an
 * in-memory LRU cache keyed by URL and bounded by size. displayImage and downloadImage check the
 * memory cache first, then the saved file from getFilePath. When neither has the image, they queue
 * a downTask under the URL in taskMap and start a FileCacheUtil download, and the registered
 * listener drains that queue when the download reports back. Decoding runs on a decodeThread that
 * scales the image to half the screen width, caches the result and posts it to the main looper for
 * either an ImageView or an ImageCacheListener. The static entry points get the lazily created
 * singleton from the view's context.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  图片的内存缓存、下载与解码管理.
 */
public class FileCacheForImage extends FileCacheUtil {
    /**
     * Created once, with the context passed to the first getInstance call; contexts passed later
     * are ignored.
     */
    private static FileCacheForImage imageInstance;
    private static final Object syncO = new Object();

    /**
     * Entries are stored only under a non-empty URL, so images decoded from a plain local path
     * (url passed as null) are never cached here and are decoded again on every request.
     */
    private MemeryCache memeryCache = new MemeryCache();

    /**
     * 按url保存等待下载完成后处理的任务
     * */
    private Map<String,List<downTask>> taskMap;
    /**
     * Receives each finished download as (url, saved path), where an empty path means the download
     * failed. Every queued task whose view is still alive is answered with an error drawable or
     * onFailed on failure, and with a cached bitmap or a new decode on success.
     */
    private onDownloadListener listener = new onDownloadListener() {
        @Override
        public void result(String url, String path) {
            List<downTask> tasks = taskMap.get(url);
            if(tasks != null){
                for (downTask task : tasks) {
                    View view = task.mView.get();
                    if(view != null && task.object != null){
                        //这里可以和 DisplayImage一起合并
                        if(view instanceof ImageView && task.object instanceof  Options){
                            ImageView imageView = (ImageView) view;
                            Options options = (Options) task.object;
                            if(TextUtils.isEmpty(path)) {
                                if (options.errorDrawable != null) {
                                    imageView.setImageDrawable(options.errorDrawable);
                                }
                                continue;
                            }
                            // Decoding is asynchronous, so when several tasks wait on the same
                            // URL, each of them in this loop starts its own decodeThread; only a
                            // bitmap that was cached earlier is reused.
                            Bitmap bitmap = getBitmap(url);
                            if (bitmap == null) {
                                decodeBitmap(imageView, url, path,options);
                            } else {
                                imageView.setImageBitmap(bitmap);
                            }
                        }else if(task.object instanceof  ImageCacheListener){
                            ImageCacheListener imageCacheListener = (ImageCacheListener) task.object;
                            if(TextUtils.isEmpty(path)){
                                imageCacheListener.onFailed(view,url);
                                continue;
                            }
                            Bitmap bitmap = getBitmap(url);
                            if (bitmap == null) {
                                // The URL is passed on so that decodeThread stores the result in
                                // the memory cache under it.
                                decodeBitmap(view,url, path,task.object);
                            } else {
                                imageCacheListener.onCompleted(view,bitmap,url,path);
                            }
                        }
                    }
                }
                // The whole list is removed after the loop, so tasks whose view was already
                // collected are dropped without any callback.
                taskMap.remove(url);//同一个url可能会被很多地方下载，下载完成后移除
            }
        }

        @Override
        public void progress(String url, float progress, long total, long length) {

        }
    };
    /**
     * Field initializers run after super(context) returns, so mContext is already available here.
     */
    private int mScreenWidth = ScreenlUtil.getScreenWidth(mContext);

    private FileCacheForImage(Context context) {
        super(context);
        taskMap = new HashMap<>();
        // Registering the listener is what routes completed downloads back into taskMap; finalize
        // removes it again.
        FileCacheUtil.addDownloadListener(listener);
    }


    @Override
    protected void finalize() throws Throwable {
        FileCacheUtil.removeDownloadListener(listener);
        super.finalize();
    }

    /**
     * Double-checked creation under syncO, so concurrent first calls build a single instance.
     */
    public static FileCacheForImage getInstance(Context context) {
        if (imageInstance == null) synchronized (syncO) {
            if (imageInstance == null) imageInstance = new FileCacheForImage(context);
        }
        return imageInstance;
    }

    /**
     * LRU cache of decoded bitmaps whose size is measured in bytes through getBitmapSize rather
     * than as an entry count.
     */
    private static class MemeryCache {
        /**
         * Total byte budget for the cache; least recently used bitmaps are evicted once the sum of
         * their sizes exceeds it.
         */
        static final int MAX_SIZE = 16000000;
        /**
         * Per-bitmap limit in bytes. For example, a 1000x1000 RGB_565 bitmap takes about 2,000,000
         * bytes and is cached, while a 1500x1500 one takes about 4,500,000 bytes and is skipped.
         */
        static final int MAX_SIGNLE_SIZE = 4000000;//4MB

        private LruCache<String, Bitmap> mCache;

        MemeryCache() {
            mCache = new LruCache<String, Bitmap>(MAX_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return getBitmapSize(value);
                }
            };
        }

        Bitmap getBitmap(String filemd5) {
            return mCache.get(filemd5);
        }

        void putBitmap(String filemd5, Bitmap bitmap) {
            // An oversized or null bitmap is still returned to its caller, but it is not kept, so
            // the next request decodes it again.
            if (bitmap == null || getBitmapSize(bitmap) > MAX_SIGNLE_SIZE)
                return;
            mCache.put(filemd5, bitmap);
        }
    }
    /**
     * An empty URL returns null without querying the cache.
     */
    public Bitmap getBitmap(String url){
        if(TextUtils.isEmpty(url)) return null;
        return memeryCache.getBitmap(url);
    }
    private void putBitmap(String url,Bitmap bitmap){
        if(TextUtils.isEmpty(url) ||bitmap ==null) return;
        memeryCache.putBitmap(url,bitmap);
    }

    /**
     * 加载网络图片或本地路径图片
     * @param url      http或者本地路径
     * @param imageview 必要
     * @param options  可空(但defaultDrawable会自动填充imageview)
     */
    private void displayImage(String url, final ImageView imageview, Options options) {
        if (imageview == null) return;
        if(options == null){
            options = new Options();
        }
        // With no URL, the default drawable is shown; the error drawable is used only when there
        // is no default.
        if (TextUtils.isEmpty(url)) {
            if (options.defaultDrawable != null) {
                imageview.setImageDrawable(options.defaultDrawable);
            } else if(options.errorDrawable != null){
                imageview.setImageDrawable(options.errorDrawable);
            }
            return;
        }
        // A path that exists on disk is decoded directly with a null url. The memory cache is
        // therefore neither read nor filled for local files.
        File file = new File(url);
        if (file.exists()) {
            if(options.defaultDrawable != null) imageview.setImageDrawable(options.defaultDrawable);
            decodeBitmap(imageview, null, url,options);
            return;
        }
        // Lookup by URL; a hit is shown immediately, with no thread and no placeholder.
        Bitmap bitmap = memeryCache.getBitmap(url);
        if (bitmap == null) {
            if(options.defaultDrawable != null) imageview.setImageDrawable(options.defaultDrawable);
            String path = getFilePath(url);
            // An empty result from getFilePath is treated as "not downloaded yet".
            if (TextUtils.isEmpty(path)) {
                // Several views can wait on one URL; the list collects them until the listener
                // handles and removes it.
                List<downTask> tasks = taskMap.get(url);
                if(tasks == null){
                    tasks = new ArrayList<>();
                    taskMap.put(url,tasks);
                }
                tasks.add(new downTask(imageview,options));
                FileCacheUtil.DownloadFile(mContext, url);
            } else {
                // The saved file is decoded with a null url, so the memory cache is not filled on
                // this path either.
                decodeBitmap(imageview, null, path,options);
            }
        } else {
            imageview.setImageBitmap(bitmap);
        }
    }
    /**
     * 只下载图片
     * @param url http://     必要
     * @param view             必要
     * @param listener         必要
     * */
    private void downloadImage(String url, View view,ImageCacheListener listener){
        // Invalid arguments return without any callback; the static DownloadImage reports onFailed
        // before this point.
        if (TextUtils.isEmpty(url)||listener == null||view == null) return;
        String path = getFilePath(url);
        if (TextUtils.isEmpty(path)) {
            // onStarted fires for both the download branch and the decode branch, but not when the
            // bitmap comes from memory.
            listener.onStarted(view,url);
            List<downTask> tasks = taskMap.get(url);
            if(tasks == null){
                tasks = new ArrayList<>();
                taskMap.put(url,tasks);
            }
            tasks.add(new downTask(view,listener));
            FileCacheUtil.DownloadFile(mContext, url);
        } else {
            Bitmap bitmap = memeryCache.getBitmap(url);
            if (bitmap == null) {
                listener.onStarted(view,url);
                // The URL is passed so that the decoded bitmap is cached under it and a later call
                // hits the memory branch.
                decodeBitmap(view, url, path,listener);
            } else {
                listener.onCompleted(view,bitmap,url,path);
            }
        }
    }

    private void decodeBitmap(View view,String url, String path,Object object){
        // A null view, an empty path or a null target returns silently, without starting a thread
        // or calling back.
        if(view == null ||TextUtils.isEmpty(path) || object == null) return;
        new decodeThread(view,url,path,object).start();
    }

    /**
     * 按目标宽高计算采样率后解码图片
     */
    public static Bitmap decodeStream(String path, int width, int height) {
        // The first pass only reads outWidth and outHeight; the second pass decodes using the
        // sample size computed from them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return decodeStream(path, InSampleSize(options, width, height));
    }

    /**
     * 读取图片Exif中的旋转角度
     */
    public static int readPictureDegree(String path) {
        // Stays 0 when the file has no rotation tag or cannot be read, so the image is then used
        // as decoded.
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 宽高都大于0时取两者中较小的缩放比，否则只按大于0的一边计算
     */
    public static int InSampleSize(BitmapFactory.Options options, int width, int height) {
        // Example: a 3000x2000 image with a 1000x1000 target gives heightRatio 2 and widthRatio 3.
        // The smaller value, 2, is used, so neither side drops far below its target.
        if (height > 0 && width > 0) {
            int sampleSize = 1;
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            if (outHeight > height || outWidth > width) {
                int heightRatio = Math.round((float) outHeight / height);
                int widthRatio = Math.round((float) outWidth / width);
                sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            return sampleSize;
        }
        // This is the rule decodeThread uses: a 4000-wide image with a 540 target gives
        // round(7.41) = 7.
        if (height <= 0 && width > 0) {
            int outWidth = options.outWidth;
            if (outWidth > width) {
                return Math.round((float) outWidth / width);
            }
            return 1;
        }
        if (width <= 0 && height > 0) {
            int outHeight = options.outHeight;
            if (outHeight > height) {
                return Math.round((float) outHeight / height);
            }
            return 1;
        }
        // With no positive bound, the image decodes at full size.
        return 1;
    }

    /**
     * 以RGB_565解码并按Exif角度旋转，内存不足时加大采样率重试
     */
    public static Bitmap decodeStream(String path, int inSampleSize) {
        InputStream stream = null;
        Bitmap bitmap = null;
        boolean outOfMemory = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // RGB_565 uses 2 bytes per pixel and drops alpha, halving memory compared with
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            stream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            int degree = readPictureDegree(path);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // Builds a filtered, rotated copy; for 90 and 270 degrees, width and height swap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (OutOfMemoryError e) {
            outOfMemory = true;
        } catch (Exception e) {
            // A missing file returns null here. A null decode result combined with a non-zero EXIF
            // angle throws at createBitmap and also ends here with null.
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (outOfMemory) {
            // Each retry raises the sample size by one, for example 2, then 3, then 4, until a
            // decode fits.
            return decodeStream(path, inSampleSize + 1);
        }
        return bitmap;
    }

    /**
     * Holds the view weakly so that a view dropped while its image decodes can still be collected.
     */
    final class decodeThread extends Thread{
        WeakReference<View> mView ;
        String url,path;
        Object object;

        decodeThread(View view,String url, String path,Object object) {
            mView = new WeakReference<>(view);
            this.url = url;
            this.path = path;
            this.object = object;
        }

        @Override
        public void run() {
            // A 1080-pixel screen gives a 540 target width, with height 0 so that only the width
            // rule of InSampleSize applies.
            final Bitmap bitmap = decodeStream(path,mScreenWidth / 2, 0);
            final View view = mView.get();
            // If the view is gone, the result is discarded before posting, so it is not cached
            // either.
            if(view == null || object == null) return;
            // View updates and callbacks must run on the UI thread, so the result is posted to the
            // main looper of mContext.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // putBitmap ignores a null bitmap and an empty url, so failed decodes and
                    // local-path decodes leave the cache unchanged.
                    putBitmap(url,bitmap);
                    //网络下载的话如果不确定此view是否还是之前下载的图片，需要自行判断
                    if(view instanceof ImageView && object instanceof Options){
                        ImageView imageView = (ImageView) view;
                        Options options = (Options) object;
                        if (bitmap == null) {
                            if (options.errorDrawable != null) {
                                imageView.setImageDrawable(options.errorDrawable);
                            }
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }else if(object instanceof  ImageCacheListener){
                        ImageCacheListener imageCacheListener = (ImageCacheListener) object;
                        if(bitmap == null){
                            // Reports the path when there is no URL, which matches the tag callers
                            // set for DecodeBitmap.
                            imageCacheListener.onFailed(view,TextUtils.isEmpty(url)?path:url);
                        }else {
                            imageCacheListener.onCompleted(view,bitmap,url,path);
                        }
                    }
                }
            });
        }
    }

    /**
     * 针对image的加载图片配置信息
     */
    public static class Options {
        /**
         * Shown while an image loads and when the URL is empty.
         */
        public Drawable defaultDrawable;
        /**
         * Shown when a download or decode fails, and for an empty URL when there is no default.
         */
        public Drawable errorDrawable;

        public Options() {
        }

        public Options(Drawable defaultDrawable, Drawable errorDrawable) {
            this.defaultDrawable = defaultDrawable;
            this.errorDrawable = errorDrawable;
        }

        public Options(Drawable drawable){
            this(drawable,drawable);
        }

        public static Options getDefaultHeadOptions(Context context){
            Drawable head = ResourcesUtil.getInstance(context).getDefaultHeadDrawable();
            return new Options(head,head);
        }

        /**
         * Returns Options, not a listener, using the same picture for both the default and the
         * error drawable.
         */
        public static Options getDefaultPictureListener(Context context){
            Drawable picture = ResourcesUtil.getInstance(context).getDefaultImgDrawable();
            return new Options(picture);
        }
    }

    /**
     * 针对ImageView 可有可无的回调配置
     */
    public interface ImageCacheListener{
        /**
         * 开始下载图片
         */
        void onStarted(View imageview,String url);

        /**
         * 下载失败，通常没网络或者下载时候出错
         */
        void onFailed(View imageview,String url);

        /**
         * 成功图片完成状态
         */
        void onCompleted(View imageview,Bitmap bitmap,String url,String filePath);
    }
    /**
     * Listener that changes an ImageView only while the view's tag still equals the request, so a
     * view reused for another image is not overwritten.
     */
    public static class SimpleDownCaCheListener implements ImageCacheListener{
        Drawable failD;
        Drawable defaultD;
        public SimpleDownCaCheListener(){
        }
        public SimpleDownCaCheListener(Drawable failDrawable,Drawable defaultDrawable){
            failD = failDrawable;
            defaultD = defaultDrawable;

        }
        public SimpleDownCaCheListener(Drawable drawable){
            this(drawable,drawable);
        }

        public static SimpleDownCaCheListener getDefaultHeadListener(Context context){
            Drawable head = ResourcesUtil.getInstance(context).getDefaultHeadDrawable();
            return new SimpleDownCaCheListener(head);
        }

        public static SimpleDownCaCheListener getDefaultPictureListener(Context context){
            Drawable picture = ResourcesUtil.getInstance(context).getDefaultImgDrawable();
            return new SimpleDownCaCheListener(picture);
        }

        @Override
        public void onStarted(View imageview, String url) {
            if(imageview instanceof  ImageView){
                ImageView view = (ImageView) imageview;
                // Only updates a view whose tag still equals this url, so callers must tag the
                // view with the url before the call. This shows defaultD while the image is loading.
                if(url.equals(view.getTag()) && defaultD != null){
                    view.setImageDrawable(defaultD);
                }
            }
        }

        @Override
        public void onFailed(View imageview, String url) {
            // On a match, the tag is cleared and failD is shown. url must not be null here.
            if(url.equals(imageview.getTag())){
                imageview.setTag(null);
                if(imageview instanceof  ImageView && failD !=null) ((ImageView)imageview).setImageDrawable(failD);
            }
        }

        @Override
        public void onCompleted(View imageview, Bitmap bitmap, String url, String filePath) {
            if(imageview instanceof  ImageView){
                // Local decodes pass a null url, so the file path is what gets compared with the
                // tag.
                url = TextUtils.isEmpty(url)?filePath:url;
                if(url.equals(imageview.getTag())){
                    ((ImageView)imageview).setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 加载网络图片或本地路径图片
     * @param url      http或者本地路径
     * @param view 必要
     * @param options  可空(但defaultDrawable会自动填充imageview)
     */
    public static void DisplayImage(String url, final ImageView view, Options options) {
        // A null view is ignored; the singleton comes from the view's context.
        if (view == null) return;
        getInstance(view.getContext()).displayImage(url,view,options);
    }

    /**
     * 只下载图片
     * @param url http://     必要
     * @param view             非空
     * @param listener         非空
     * */
    public static void DownloadImage(String url, View view,ImageCacheListener listener){
        // With a bad argument, onFailed is still sent when both the listener and the url exist,
        // and the view passed to it may be null.
        if(view == null || TextUtils.isEmpty(url)||listener == null) {
            if(listener != null&&!TextUtils.isEmpty(url)) listener.onFailed(view,url);
            return;
        }
        getInstance(view.getContext()).downloadImage(url,view,listener);
    }

    /**
     * 解析SD卡图片
     * @param view 非空
     * @param path 非空
     * @param listener 非空
     * */
    public static void DecodeBitmap(View view, String path,ImageCacheListener listener){
        if(view == null || TextUtils.isEmpty(path)||listener == null) {
            if(listener != null&&!TextUtils.isEmpty(path)) listener.onFailed(view,path);
            return;
        }
        // The url is null here, so the decoded bitmap is not cached and onStarted is not called.
        getInstance(view.getContext()).decodeBitmap(view, null, path,listener);
    }

    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) return 0;
        // Example: a 100x100 RGB_565 bitmap has 200 row bytes, giving 200 * 100 = 20,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * A request waiting for a download. The view is held weakly, and object is either Options or
     * an ImageCacheListener, which decides how the result is delivered.
     */
    static final class downTask{
        WeakReference<View> mView ;
        Object object;

        downTask(View view,Object object) {
            mView = new WeakReference<>(view);
            this.object = object;
        }
    }
}
