/*
 * Drives each growth record through upload and publish, and shares its progress with
 * GrowthCatchUtil's send queue. publish puts the record into the feed at once and queues it. send
 * then runs on the single cache thread: it uploads each picture or video that has no address yet,
 * saves the new state after each step and posts the text with TCP request 18/PUBLISH. The static
 * sending set keeps one record from being sent twice at the same time in this process, and the
 * failure paths and the result callback free its sign again. A successful reply replaces
 * growthData, removes the record from the queue and is broadcast from the main thread.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * Publishes growth records: a record goes into the send queue and at once into the feed (local
 * broadcast "action:publish_growth", its id the negative client_sign), then its pictures or video
 * are uploaded and its text sent (18/37). The server's record is announced by the broadcast
 * "action:publish_result_growth" (extra "growth": the GrowthData_p JSON, state 6); a failed step
 * leaves the record queued (state 3 or 5) for check() to send again.
 */
public class GrowthPublishUtil {
    /**
     * Command number sent with module 18 to publish a record's text.
     */
    public static final int PUBLISH = 37;

    private final Context context;
    /** Signs being sent by this process, so check() does not send them twice. */
    private static final Set<Integer> sending = new HashSet<>();

    private GrowthPublishUtil(Context context) {
        // Holds the application context, so callbacks that run after the calling screen has closed
        // keep no Activity.
        this.context = context.getApplicationContext();
    }

    public static GrowthPublishUtil getInstance(Context context) {
        // Returns a new object on each call; the shared state lives in the static sending set and
        // in the queue file, so separate instances work together.
        return new GrowthPublishUtil(context);
    }

    /** sendObject: the record's request fields; growthData: how the feed shows it meanwhile. */
    public void publish(final GrowthData_p data) {
        // Stamps the record with the current user and the not-sent state, and gives its feed entry
        // client_sign as id, which is what mixLocalData matches queued records against.
        data.uid = BaseData.getInstance(context).uid;
        data.state = GrowthData_p.SEND_NON;
        data.growthData.id = data.client_sign;
        // The feed is told before anything is saved or sent, so the record shows at once even if
        // its upload later fails.
        Intent intent = new Intent("action:publish_growth");
        intent.putExtra("growth", data.growthData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Saving and sending share the single cache thread, so saveSend finishes before send
        // starts and before any later check() runs.
        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                GrowthCatchUtil.getInstance(context).saveSend(data);
                send(data);
            }
        });
    }

    /** Sends again the queued records that failed or were cut off. */
    public void check() {
        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                List<GrowthData_p> list = GrowthCatchUtil.getInstance(context).getSendList();
                // Each queued record that is not done or deleted and still has its request fields
                // is sent again; records already in flight are stopped by send itself through the
                // sending set.
                for (GrowthData_p p : list)
                    if (p.state != GrowthData_p.SEND_SUCCESS && p.state != GrowthData_p.SEND_DELETE && p.sendObject != null)
                        send(p);
            }
        });
    }

    /** Runs on the cache thread. */
    private void send(final GrowthData_p data) {
        // Runs only on GROWTH_CACHE_THREAD: sending is a plain HashSet, and every read and write
        // of it happens on that one thread.
        final GrowthCatchUtil cache = GrowthCatchUtil.getInstance(context);
        // add returns false when the sign is already being sent, so a second call for the same
        // record returns at once.
        if (!sending.add(data.client_sign))
            return;
        if (data.pics != null && !data.pics.isEmpty()) {
            data.state = GrowthData_p.SEND_PIC_ING;
            // One flag for the whole list: in a video record every file goes through uploadvideo,
            // in any other record through upload with a picture name from OSSUtil.
            boolean video = data.growthData != null && data.growthData.grow_up_type == GrowthData.Type.GROWTH_TYPE_VIDEO;
            // Files go under growth/<uid>/, e.g. growth/1001/ for uid 1001.
            String dir = "growth/" + data.uid + "/";
            for (GrowthData_p.PicEntity pic : data.pics) {
                // Files that already have an address are skipped, so a retry after a failed upload
                // continues at the first file without one.
                if (pic.uploadUrl != null)
                    continue;
                pic.uploadUrl = video ? OSSUtil.getInstance(context).uploadvideo(dir, pic.localpath)
                        : OSSUtil.getInstance(context).upload(dir, OSSUtil.getOSSPictureName(pic.localpath, true), pic.localpath);
                // A null address means the upload failed: the record is saved in the picture-fail
                // state and its sign freed, so check() can send it again later.
                if (pic.uploadUrl == null) {
                    data.state = GrowthData_p.SEND_PIC_FAIL;
                    cache.saveSend(data);
                    sending.remove(data.client_sign);
                    return;
                }
                // Records the uploaded address against the local path in GrowthLocalVideoCache.
                if (video)
                    GrowthLocalVideoCache.put(context, pic.uploadUrl, pic.localpath);
            }
        }
        // Reached when there are no files or all of them have addresses; the state is saved before
        // the request goes out, so the queue shows the text step even if no answer ever comes.
        data.state = GrowthData_p.SEND_CONTEN_ING;
        cache.saveSend(data);
        final String json;
        try {
            // client_sign is added to the body next to the fields from getSendJson; if building
            // the JSON throws, the record is saved as a failed text step.
            json = data.getSendJson().put("client_sign", data.client_sign).toString();
        } catch (Exception e) {
            data.state = GrowthData_p.SEND_CONTEN_FAIL;
            cache.saveSend(data);
            sending.remove(data.client_sign);
            return;
        }
        // The listener's work is moved onto the cache thread, so it runs in order with other queue
        // edits and touches sending only there.
        HostImpl.getHostInterface(context).startTcp(18, PUBLISH, json, new onTcpListener() {
            @Override
            public void onResult(Context c, final TcpResult result) {
                GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The sign is freed first, on success and on failure alike, so a failed
                        // record can be sent again by check().
                        sending.remove(data.client_sign);
                        if (!result.isSuccessed()) {
                            data.state = GrowthData_p.SEND_CONTEN_FAIL;
                            cache.saveSend(data);
                            return;
                        }
                        try {
                            // The reply content is parsed as the server's record and replaces the
                            // preview entry; a parse error falls to the catch and keeps the record
                            // queued as a failed text step.
                            data.growthData = new GrowthData(new JSONObject(result.getContent()));
                            data.state = GrowthData_p.SEND_SUCCESS;
                            // The record leaves the queue before the broadcast, so a check() that
                            // runs after this does not send it again.
                            cache.removeSend(data.client_sign);
                            // The message now carries state SEND_SUCCESS together with the
                            // server's growthData.
                            final String message = data.toJSON().toString();
                            // The broadcast is posted to the main thread, and setPackage limits it
                            // to this app's own receivers.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    context.sendBroadcast(new Intent("action:publish_result_growth").setPackage(context.getPackageName()).putExtra("growth", message));
                                }
                            });
                        } catch (Exception e) {
                            data.state = GrowthData_p.SEND_CONTEN_FAIL;
                            cache.saveSend(data);
                        }
                    }
                });
            }
        });
    }
}
