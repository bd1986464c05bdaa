/*
 * Keeps the loaded show lists and the publish queue in static state shared across the app.
 * getReference keeps one holder per show_id, so answers to request (watch, share, detail) update
 * every list at once before listeners hear of it. A post moves from check, to upload on
 * SHOW_DB_THREAD, to send on the main thread, to finishPublish, which removes a sent post and
 * calls check for the next one. The publishing flag, guarded by the queue's lock, keeps one post
 * in flight. Listeners are called on a copy of their list.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.show.publish.ShowPicP;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * The shows in memory: funcShowDatas holds the loaded list of each function (0 = my own shows),
 * every show once as a ShowDataReference shared by the lists. Posts wait in a publish queue: their
 * files are uploaded on SHOW_DB_THREAD, then the post is sent (24/5); a failed post stays queued
 * until check runs again.
 */
public class ShowDBImpl {
    public interface onShowChangeListener {
        void showAll();

        void showFuncChange(int func_id);

        void showChange(long show_id, String func_id);

        void showDelete(long show_id, String func_id);
    }

    /**
     * A single thread, so uploads run one at a time and off the main thread; only upload runs on
     * it.
     */
    public static final ExecutorService SHOW_DB_THREAD = Executors.newSingleThreadExecutor();
    /**
     * Null until getFuncList first runs; clearShowList sets it back to null, and send adds a new
     * post only while it exists.
     */
    public static SparseArray<List<ShowDataReference>> funcShowDatas;
    /**
     * Keyed by show_id; only clearShowList removes entries, all at once.
     */
    private static final LongSparseArray<ShowDataReference> references = new LongSparseArray<>();
    private static final List<onShowChangeListener> listeners = new ArrayList<>();
    private static final List<ShowPublishData> publishQueue = new ArrayList<>();
    /**
     * Read and written only under publishQueue's lock; true from the moment check claims a post
     * until finishPublish.
     */
    private static boolean publishing = false;

    public static void addOnShowChangeListener(onShowChangeListener l) {
        // A second registration is ignored, so each listener hears each event once.
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public static void removeOnShowChangeListener(onShowChangeListener l) {
        listeners.remove(l);
    }

    private static List<onShowChangeListener> listeners() {
        // Iterating a copy lets a listener unregister during notification without a
        // ConcurrentModificationException.
        return new ArrayList<>(listeners);
    }

    public static void notifyShowAll() {
        for (onShowChangeListener l : listeners())
            l.showAll();
    }

    public static void notifyFuncChange(int func_id) {
        for (onShowChangeListener l : listeners())
            l.showFuncChange(func_id);
    }

    public static void notifyShowChange(long show_id) {
        // Passes null as func_id: the change is not tied to one function's list.
        for (onShowChangeListener l : listeners())
            l.showChange(show_id, null);
    }

    /** The shared holder of a show, its data replaced by data. */
    public static ShowDataReference getReference(ShowData data) {
        // Example: lists 0 and 3 both hold show 42's holder; a later answer for 42 swaps the data
        // inside it instead of creating a second holder, so both lists see it.
        ShowDataReference reference = references.get(data.show_id);
        if (reference == null) {
            reference = new ShowDataReference(data);
            references.put(data.show_id, reference);
        } else {
            reference.setShowData(data);
        }
        return reference;
    }

    /** The list of a function, made when missing. */
    public static List<ShowDataReference> getFuncList(int func_id) {
        if (funcShowDatas == null)
            funcShowDatas = new SparseArray<>();
        List<ShowDataReference> list = funcShowDatas.get(func_id);
        if (list == null) {
            list = new ArrayList<>();
            funcShowDatas.put(func_id, list);
        }
        return list;
    }

    public static void clearShowList() {
        // Clearing references as well means later answers create new holders, and holders still
        // kept by old lists stop receiving updates.
        funcShowDatas = null;
        references.clear();
    }

    /** Counts one view of another user's show (24/6). */
    public static void requestAddWatch(final Context context, final ShowDataReference reference) {
        // The listener is the context itself when it implements onRequestListener; otherwise the
        // answer only reaches the show listeners.
        request(context, 6, reference.getShowData().show_id, context instanceof onRequestListener ? (onRequestListener) context : null);
    }

    /** Counts one share of a show (24/7). */
    public static void requestAddShare(Context context, long show_id) {
        request(context, 7, show_id, null);
    }

    /** Reads a show again (24/8). */
    public static void requestDetail(Context context, long show_id) {
        request(context, 8, show_id, null);
    }

    private static void request(Context context, int sub, final long show_id, final onRequestListener listener) {
        // Built by concatenation, which is safe for JSON here because both values are numbers.
        String json = "{\"uid\":" + BaseData.getInstance(context).uid + ",\"show_id\":" + show_id + "}";
        HostImpl.getHostInterface(context).startTcp(context, 24, sub, json, new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                String message = result.getContent();
                if (result.isSuccessed()) {
                    try {
                        // Only replaces the data in the shared holder; no list gains or loses a
                        // show.
                        getReference(ShowData.parse(new JSONObject(result.getContent())));
                        message = null;
                        notifyShowChange(show_id);
                    } catch (Exception e) {
                        message = "数据异常";
                    }
                }
                // A successful parse sets message to null, which the listener reads as success;
                // otherwise it gets the server content or the data-error text.
                if (listener != null)
                    listener.onResult(message == null, message);
            }
        });
    }

    /** Queues a post and starts sending the queue. */
    public static void PublishShow(Context context, ShowPublishData data) {
        synchronized (publishQueue) {
            // The queue and the publishing flag are only touched under the queue's lock.
            publishQueue.add(data);
        }
        check(context);
    }

    /** Sends the queued posts one after the other, unless that is under way already. */
    public static void check(Context context) {
        // Keeps the application context, so the background task and later callbacks hold no
        // Activity.
        final Context app = context.getApplicationContext();
        final ShowPublishData data;
        synchronized (publishQueue) {
            // Example: a second PublishShow during an upload only queues its post; finishPublish
            // picks it up by calling check after the first succeeds.
            if (publishing || publishQueue.isEmpty())
                return;
            publishing = true;
            // The post stays at the head while it is sent; only finishPublish removes it, and only
            // on success.
            data = publishQueue.get(0);
        }
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final JSONArray pics = upload(app, data);
                // The result goes back to the main thread, where send and finishPublish run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Null means some file failed to upload; the post stays queued.
                        if (pics == null) {
                            finishPublish(app, data, "文件上传失败");
                        } else {
                            send(app, data, pics);
                        }
                    }
                });
            }
        });
    }

    private static JSONArray upload(Context context, ShowPublishData data) {
        OSSUtil oss = OSSUtil.getInstance(context);
        // All files of one user go under one folder named by uid.
        String dir = "show/" + BaseData.getInstance(context).uid + "/";
        JSONArray pics = new JSONArray();
        try {
            // All-or-nothing: the first failed file abandons the post, and a later check uploads
            // every file again.
            for (ShowPicP pic : ShowPicP.getList(data.list)) {
                String url;
                String thumbnail;
                // Video: the thumbnail is the OSS address of the uploaded video's first frame.
                if (data.pic_type == 1) {
                    url = oss.uploadvideo(dir, pic.img_path);
                    thumbnail = url == null ? null : OSSUtil.getVideoFirstFrameUrl(url);
                } else {
                    // compressType 1 asks for original quality; any other value compresses with
                    // type 0.
                    String path = PictureCompress.compressPicture(context, pic.img_path, pic.compressType == 1 ? PictureCompress.TYPE_ORIGINAL : 0);
                    url = oss.upload(dir, OSSUtil.getOSSPictureName(path, true), path);
                    thumbnail = url;
                }
                if (url == null)
                    return null;
                pics.put(new JSONObject().put("img", url).put("img_thumbnail", thumbnail).put("rotate", pic.rotate));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return pics;
    }

    private static void send(final Context context, final ShowPublishData data, JSONArray pics) {
        String json;
        try {
            // A null addr is sent as "", and the pictures go as the array built by upload.
            json = new JSONObject().put("uid", BaseData.getInstance(context).uid).put("key", data.key)
                    .put("show_title", data.show_title).put("pic_type", data.pic_type).put("type_ids", data.type_ids)
                    .put("phase_ids", data.phase_ids).put("addr", data.addr == null ? "" : data.addr)
                    .put("create_time", data.create_time).put("pics", pics).toString();
        } catch (Exception e) {
            finishPublish(context, data, "数据异常");
            return;
        }
        HostImpl.getHostInterface(context).startTcp(context, 24, 5, json, new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                String message = result.getContent();
                if (result.isSuccessed()) {
                    try {
                        ShowDataReference reference = getReference(ShowData.parse(new JSONObject(result.getContent())));
                        // The new post goes first in my shows (function 0) only if lists are
                        // loaded; otherwise the lists are not created just for it.
                        if (funcShowDatas != null)
                            getFuncList(0).add(0, reference);
                        message = null;
                    } catch (Exception e) {
                        message = "数据异常";
                    }
                }
                // Called on every outcome, as is the early return above, so the publishing flag is
                // cleared after each attempt.
                finishPublish(context, data, message);
            }
        });
    }

    /** A sent post leaves the queue and the lists are shown again; a failed one waits for check. */
    private static void finishPublish(Context context, ShowPublishData data, String message) {
        synchronized (publishQueue) {
            // Cleared before check runs below, or check would return without claiming the next
            // post.
            publishing = false;
            if (message == null)
                publishQueue.remove(data);
        }
        if (message == null) {
            notifyFuncChange(0);
            // Only success advances the queue; after a failure the same head post is retried the
            // next time check is called.
            check(context);
        } else {
            // The failure text is shown to the user; the post waits in the queue.
            HostImpl.getHostInterface(context).showMessage(message);
        }
    }
}
