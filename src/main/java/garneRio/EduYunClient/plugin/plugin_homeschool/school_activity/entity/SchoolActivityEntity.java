/*
 * Holds one page of the school activity list as Gson maps it from the 21/184 reply, and wraps the
 * list's TCP commands. Each static method builds a JSON body, starts a 21/sub request through the
 * host interface and turns the reply into one listener call. getActivityInfo and getDeteleActivity
 * use their own listener interfaces and report -1 as the code on failure. Clear and publish share
 * sendForRes, which hands the reply's res on as an Integer and uses -1 for transport or parse
 * failures.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * School activity list page (21/184, 20 rows from last_id) and the list's actions: delete
 * (21/185), clear (21/186) and publish or edit (21/187).
 */
public class SchoolActivityEntity {
    public int res;
    public int has_publish_power;
    /**
     * A value of -1 in a reply makes getActivityInfo report errorCode -1, though the entity is
     * still delivered.
     */
    public int last_id;
    public String reason;
    /**
     * Null when the reply carries no list, since Gson leaves it unset.
     */
    public List<ActivityQueryRows> list;

    public interface onActivityInfoListener {
        void onActivityInfo(SchoolActivityEntity entity, int errorCode, String msg);
    }

    /**
     * idlist holds the ids echoed by the reply, not the ids that were requested.
     */
    public interface onDeteleActivityListener {
        void onDeteleActivity(List<Long> idlist, int code, String msg);
    }

    public static void getActivityInfo(Context ctx, IdentityBean identity, int last_id, final onActivityInfoListener listener) {
        JSONObject json = new JSONObject();
        try {
            // page_size is fixed at 20; last_id is sent as the caller gave it.
            json.put("uid", identity.uid).put("user_type", identity.user_type).put("school_id", identity.school_id)
                    .put("class_id", identity.class_id).put("last_id", last_id).put("page_size", 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(ctx).startTcp(ctx, 21, 184, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onActivityInfo(null, -1, result.getContent());
                    return;
                }
                try {
                    SchoolActivityEntity e = new Gson().fromJson(result.getContent(), SchoolActivityEntity.class);
                    // A reply with last_id 57 gives code 0. One with last_id -1 gives code -1, and
                    // the entity with its rows is still passed.
                    listener.onActivityInfo(e, e.last_id == -1 ? -1 : 0, e.reason);
                } catch (Exception e) {
                    listener.onActivityInfo(null, -1, "数据错误");
                }
            }
        });
    }

    public static void getDeteleActivity(Context ctx, final List<Long> idlist, int user_type, long uid, final onDeteleActivityListener listener) {
        JSONObject json = new JSONObject();
        try {
            // new JSONArray(idlist) writes the ids as a JSON array of numbers, such as [12,15].
            json.put("uid", uid).put("user_type", user_type).put("ids", new JSONArray(idlist));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(ctx).startTcp(ctx, 21, 185, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onDeteleActivity(null, -1, result.getContent());
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result.getContent());
                    JSONArray done = jo.optJSONArray("ids");
                    List<Long> ids = new ArrayList<>();
                    // Testing done != null in the loop condition turns a missing ids array into an
                    // empty list instead of a NullPointerException.
                    for (int i = 0; done != null && i < done.length(); i++)
                        ids.add(done.getLong(i));
                    // Delivered whatever res holds; a failed transport or parse gives a null list
                    // instead.
                    listener.onDeteleActivity(ids, jo.optInt("res"), jo.optString("reason"));
                } catch (Exception e) {
                    listener.onDeteleActivity(null, -1, "数据错误");
                }
            }
        });
    }

    /**
     * Sends the user and the school and class scope; the reply's res is what the listener
     * receives.
     */
    public static void getClearActivitiesInfo(Context ctx, long uid, int user_type, int school_id, int class_id, final OnNetRequestListener<Integer> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("user_type", user_type).put("school_id", school_id).put("class_id", class_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendForRes(ctx, 186, json, listener);
    }

    /** Publishes (id 0) or updates an activity; res is the activity id, or 0 or less on refusal. */
    public static void getAddActivitiesInfo(Context ctx, JSONObject json, OnNetRequestListener<Integer> listener) {
        sendForRes(ctx, 187, json, listener);
    }

    /**
     * Shared by clear and publish. A reply that parses as a JSON object yields its res (0 if
     * absent) and its reason. Transport failures and unparsable bodies both yield -1, with the
     * transport content or 数据错误 as the message.
     */
    static void sendForRes(Context ctx, int sub, JSONObject json, final OnNetRequestListener<Integer> listener) {
        HostImpl.getHostInterface(ctx).startTcp(ctx, 21, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onRequest(-1, result.getContent());
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result.getContent());
                    listener.onRequest(jo.optInt("res"), jo.optString("reason"));
                } catch (Exception e) {
                    listener.onRequest(-1, "数据错误");
                }
            }
        });
    }
}
