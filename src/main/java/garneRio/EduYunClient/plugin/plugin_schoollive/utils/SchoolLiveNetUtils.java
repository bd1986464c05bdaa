/*
 * Static helpers shared by the live screens, in two request styles. send goes through the host
 * interface and runs a Runnable only on success, showing the server's text otherwise; request
 * opens its own TcpClient and hands a Reply either parsed JSON or a reason. Listener lists and the
 * cached home-page tags are static, so they last for the whole process and are shared by every
 * screen. A caller that registers a listener must remove it to stop hearing and to let it go.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.utils;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.HomePageRcsResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Live-room requests that several screens follow: following a user (27/SET_CONCERN), muting one
 * user or, with uid 0, everyone (27/SET_MUTE), and removing a viewer (27/KICK). Each takes the
 * present state and asks for the other; on success every registered listener hears the new state.
 */
public class SchoolLiveNetUtils {
    /**
     * Listeners receive the uid and the flipped state the server accepted, 0 or 1.
     */
    public interface onSetConcernListener {
        void onSetConcern(long uid, int is_concerned);
    }

    public interface onSetMuteListener {
        void onSetMute(long uid, int is_muted);
    }

    private static final List<onSetConcernListener> concernListeners = new ArrayList<>();
    private static final List<onSetMuteListener> muteListeners = new ArrayList<>();

    public static void addOnSetConcernListener(onSetConcernListener l) {
        if (!concernListeners.contains(l))
            concernListeners.add(l);
    }

    public static void removeOnSetConcernListener(onSetConcernListener l) {
        concernListeners.remove(l);
    }

    public static void addOnSetMuteListener(onSetMuteListener l) {
        if (!muteListeners.contains(l))
            muteListeners.add(l);
    }

    public static void removeOnSetMuteListener(onSetMuteListener l) {
        muteListeners.remove(l);
    }

    public static void setConcern(Activity activity, final long uid, int is_concerned, int live_id) {
        // Flips the present state: 1 becomes 0 and any other value becomes 1, so is_concerned 1
        // sends 0 and listeners then hear (uid, 0).
        final int want = is_concerned == 1 ? 0 : 1;
        send(activity, Sub_SchoolLive.SET_CONCERN, json(live_id, uid).put("is_concerned", want), new Runnable() {
            @Override
            public void run() {
                // Iterates a copy, so a listener may remove itself or others during the callback
                // without a ConcurrentModificationException.
                for (onSetConcernListener l : new ArrayList<>(concernListeners))
                    l.onSetConcern(uid, want);
            }
        });
    }

    public static void setMute(Activity activity, int live_id, final long uid, int is_muted) {
        // Same flip as setConcern; for example, is_muted 0 asks for 1.
        final int want = is_muted == 1 ? 0 : 1;
        send(activity, Sub_SchoolLive.SET_MUTE, json(live_id, uid).put("is_muted", want), new Runnable() {
            @Override
            public void run() {
                for (onSetMuteListener l : new ArrayList<>(muteListeners))
                    l.onSetMute(uid, want);
            }
        });
    }

    /**
     * listener must not be null; it hears only success, with the uid and null.
     */
    public static void doKick(Activity activity, int live_id, final long uid, final OnResultListener<Long> listener) {
        send(activity, Sub_SchoolLive.KICK, json(live_id, uid), new Runnable() {
            @Override
            public void run() {
                listener.onResult(uid, null);
            }
        });
    }

    private static SafeJson json(int live_id, long uid) {
        // Returns SafeJson so callers can chain put(name, int) without a try block.
        return new SafeJson().put("live_id", live_id).put("uid", uid);
    }

    /** A JSONObject whose put cannot fail for the plain values used here. */
    private static class SafeJson extends JSONObject {
        /**
         * Dropping the throws clause is what lets the chained puts above compile without catching
         * JSONException.
         */
        @Override
        public SafeJson put(String name, long value) {
            try {
                super.put(name, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        @Override
        public SafeJson put(String name, int value) {
            // ints are stored widened to long, so live_id goes into the JSON as a long.
            return put(name, (long) value);
        }
    }

    private static void send(final Activity activity, int sub, JSONObject json, final Runnable onDone) {
        // The activity serves both as the key for the host lookup and as the request's context.
        HostImpl.getHostInterface(activity).startTcp(activity, 27, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed())
                    onDone.run();
                else
                    HostImpl.getHostInterface(activity).showMessage(result.getContent());
            }
        });
    }

    public interface onHomePageTagListener {
        /** The tags known so far (kept from the last answer in this run). */
        void onHomePageTagList(List<HomePageTag> tags);

        /** The home page's answer, or null and the reason. */
        void onHomePageTagResult(HomePageRcsResult result, String msg);
    }

    public interface onSchoolliveListRemoveListener {
        void onSchoolliveListRemove(int live_id);
    }

    /**
     * null until the first answer that yields a result; after that, a copy of the latest tag list.
     */
    private static List<HomePageTag> sTags;
    private static final List<onSchoolliveListRemoveListener> removeListeners = new ArrayList<>();

    /** Hands over the kept tags at once, if any, then asks the server. */
    public static void getHomePageTags(Context context, onHomePageTagListener listener) {
        // The listener can hear twice: the cached copy synchronously now, then onHomePageTagResult
        // when the server answers; the fresh list is not sent again through onHomePageTagList.
        if (sTags != null)
            listener.onHomePageTagList(new ArrayList<>(sTags));
        requestHomePageTags(context, listener);
    }

    public static void requestHomePageTags(Context context, final onHomePageTagListener listener) {
        request(context, Sub_SchoolLive.HOME_PAGE, new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject json, String message) {
                HomePageRcsResult result = json == null ? null : new HomePageRcsResult(json);
                // A failed request keeps the earlier tags instead of clearing them.
                if (result != null)
                    sTags = new ArrayList<>(result.list);
                listener.onHomePageTagResult(result, message);
            }
        });
    }

    public static void addOnSchoolliveListRemoveListener(onSchoolliveListRemoveListener l) {
        if (!removeListeners.contains(l))
            removeListeners.add(l);
    }

    public static void removeOnSchoolliveListRemoveListener(onSchoolliveListRemoveListener l) {
        removeListeners.remove(l);
    }

    /** A live that has ended leaves every list showing it. */
    public static void noticeSchoolliveListRemove(int live_id) {
        // Local only: no request is sent, and the listeners just hear the id.
        for (onSchoolliveListRemoveListener l : new ArrayList<>(removeListeners))
            l.onSchoolliveListRemove(live_id);
    }

    /** The viewer leaves the live room (27/QUIT_LIVE); nothing waits for the answer. */
    public static void quitLive(Context context, int live_id) {
        request(context, Sub_SchoolLive.QUIT_LIVE, json("live_id", live_id), null);
    }

    /** A share of the live was made (27/SHARE_LIVE). */
    public static void shareLiveCallback(Context context, int live_id) {
        request(context, Sub_SchoolLive.SHARE_LIVE, json("live_id", live_id), null);
    }

    public interface Reply {
        /** json is the answer, or null and the reason when the request failed. */
        void onReply(JSONObject json, String message);
    }

    /** A JSON object of the given name, value pairs. */
    public static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        // On a JSONException, the pairs put before it are kept and the rest are skipped.
        try {
            // Names sit at even slots and values at odd ones; an odd trailing item is skipped, so
            // json("a", 1, "b") gives {"a":1}. Each name must be a String.
            for (int i = 0; i + 1 < pairs.length; i += 2)
                json.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static void request(Context context, int sub, JSONObject json, final Reply reply) {
        new TcpClient(context, 27, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // With no reply the answer is dropped unread.
                if (reply == null)
                    return;
                JSONObject answer = null;
                // On failure the message stays the result's content; on success it becomes null
                // once the content parses.
                String message = result.getContent();
                if (result.isSuccessed()) {
                    try {
                        answer = new JSONObject(result.getContent());
                        message = null;
                    } catch (JSONException e) {
                        // A success whose content is not a JSON object reaches reply as null with
                        // this message.
                        message = "数据错误";
                    }
                }
                reply.onReply(answer, message);
            }
        }).start();
    }
}
