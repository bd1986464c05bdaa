/*
 * Sends the requests on one growth record over TCP command 18, each carrying the JSON built by
 * json: the user's uid and the record id. Every sub-command but delete goes through send, which
 * parses the answer as the record's new state. On the main thread, send copies that state into the
 * caller's GrowthData, broadcasts it with a change type, then reports success. Delete has its own
 * callback: on success it drops the record from GrowthCatchUtil and broadcasts the id. Every
 * failure, including an answer that is not JSON, reaches the listener through done.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

/**
 * The requests on one growth record (command 18): detail, delete, like, unlike, comment and
 * comment delete. Each answer that changes the record is copied into it and told to the open
 * screens by the local broadcast "action:update_growth" (extra "type": 0 whole record, 1 likes,
 * 2 comments); a deleted record by "action:action_delete_growth_success" ("growth_id"). Results
 * reach the listener on the main thread.
 */
public class RequestUtil {
    /**
     * The sub-command numbers sent with command 18; each public method uses exactly one of them.
     */
    public static final int DETAIL = 31;
    public static final int DELETE = 32;
    public static final int AMAZE = 33;
    public static final int AMAZE_CANCEL = 34;
    public static final int COMMENT = 35;
    public static final int COMMENT_DELETE = 36;

    /** A comment together with its record, the object the text menus hand back. */
    public static class CommentObject {
        public GrowthData growthData;
        public CommentData comment;

        public CommentObject(GrowthData growthData, CommentData comment) {
            this.growthData = growthData;
            this.comment = comment;
        }
    }

    public static void requestDetail(Context context, int id, onRequestListener listener) {
        // Passes no target and type 0, so the fresh record is only broadcast as a whole and
        // nothing is copied, since the caller holds no GrowthData here.
        send(context, DETAIL, json(context, id), null, 0, listener);
    }

    public static void deleteGrowthDetail(final Context context, final int id, final onRequestListener listener) {
        // Sends directly instead of through send, because this answer is not parsed as a record;
        // only its success matters.
        HostImpl.getHostInterface(context).startTcp(18, DELETE, json(context, id).toString(), new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                if (result.isSuccessed()) {
                    // Runs only on success, so a failed delete leaves the cached record and the
                    // screens untouched.
                    GrowthCatchUtil.getInstance(context).removeCatch(id);
                    Intent intent = new Intent("action:action_delete_growth_success");
                    intent.putExtra("growth_id", id);
                    broadcast(context, intent);
                }
                // The listener gets the server content as the message on both outcomes, while the
                // cache removal and broadcast above run directly in the TCP callback.
                done(listener, result.isSuccessed(), result.getContent());
            }
        });
    }

    /** False (nothing sent) for a record not yet published. */
    public static boolean requestAmazing(Context context, GrowthData growthData, onRequestListener listener) {
        // Example: a draft with id 0 returns false at once; nothing is sent and the listener is
        // never called, so the caller must act on the return value.
        if (growthData == null || growthData.id <= 0)
            return false;
        send(context, AMAZE, json(context, growthData.id), growthData, 1, listener);
        return true;
    }

    public static boolean requestCancelAmazing(Context context, GrowthData growthData, onRequestListener listener) {
        if (growthData == null || growthData.id <= 0)
            return false;
        send(context, AMAZE_CANCEL, json(context, growthData.id), growthData, 1, listener);
        return true;
    }

    /** replayTo null: a comment on the record; else a reply to that comment's author. */
    public static void sendcomment(Context context, GrowthData growthData, CommentData replayTo, String comment, onRequestListener listener) {
        try {
            JSONObject obj = json(context, growthData.id);
            obj.put("comment", comment);
            // Both fields are 0 for a top-level comment; a reply to comment 7 written by user 12
            // sends uid2 12 and par_comment_id 7.
            obj.put("uid2", replayTo == null ? 0 : replayTo.comment_uid);
            obj.put("par_comment_id", replayTo == null ? 0 : replayTo.id);
            // A null growthData or a JSON error ends in the catch below and reaches the listener
            // as a failure with message "json".
            send(context, COMMENT, obj, growthData, 2, listener);
        } catch (Exception e) {
            done(listener, false, "json");
        }
    }

    public static void deletecomment(Context context, GrowthData growthData, CommentData commentData, onRequestListener listener) {
        try {
            JSONObject obj = json(context, growthData.id);
            obj.put("comment_id", commentData.id);
            send(context, COMMENT_DELETE, obj, growthData, 2, listener);
        } catch (Exception e) {
            done(listener, false, "json");
        }
    }

    /**
     * Errors from put are swallowed, so this never returns null, but the object may lack a field.
     */
    private static JSONObject json(Context context, int id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", BaseData.getInstance(context).uid);
            obj.put("grow_up_id", id);
        } catch (Exception ignored) {
        }
        return obj;
    }

    /** The answer of each of these is the record as it now stands. */
    private static void send(final Context context, int sub, JSONObject obj, final GrowthData target, final int type,
                             final onRequestListener listener) {
        HostImpl.getHostInterface(context).startTcp(18, sub, obj.toString(), new onTcpListener() {
            @Override
            public void onResult(Context c, final TcpResult result) {
                // A failed result passes the server content on as the message, unparsed.
                if (!result.isSuccessed()) {
                    done(listener, false, result.getContent());
                    return;
                }
                final GrowthData fresh;
                try {
                    // Parsing runs in the TCP callback; only the copy, the broadcast and the
                    // listener call are posted to the main thread, so the shared record is written
                    // on the main thread.
                    fresh = new GrowthData(new JSONObject(result.getContent()));
                } catch (Exception e) {
                    done(listener, false, "json");
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Target is null only for requestDetail; copying into the caller's
                        // instance updates every screen holding that same object, even one without
                        // a receiver.
                        if (target != null)
                            target.copy(fresh);
                        Intent intent = new Intent("action:update_growth");
                        intent.putExtra("growth", fresh);
                        intent.putExtra("type", type);
                        broadcast(context, intent);
                        // Success always reports a null message, after the broadcast has been
                        // sent.
                        if (listener != null)
                            listener.onResult(true, null);
                    }
                });
            }
        });
    }

    private static void broadcast(Context context, Intent intent) {
        // Uses the application context, so the same manager is reached whatever Activity or
        // Service context the caller passed.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    private static void done(final onRequestListener listener, final boolean success, final String message) {
        // A null listener makes the request fire-and-forget; nothing is posted.
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(success, message);
            }
        });
    }
}
