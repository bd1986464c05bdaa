/*
 * Loads and deletes the user's watch history. getMyView sends order_id and key, parses the reply's
 * list into MyViewEntity objects and passes back the orderId it was called with, so the caller can
 * tell the first page from a later one. deleteMyView sends view_ids and reports the ids that the
 * reply names as removed. Both go through SchoolLiveNetUtils.request, and both report failure as a
 * null list plus the message.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;

/**
 * A live the user watched (27/MY_VIEW, newest first, 20 a page before order_id; 27/DELETE_MY_VIEW
 * removes some by view_id).
 */
public class MyViewEntity {
    /**
     * view_id is the value deleteMyView takes, and order_id is the value getMyView pages by.
     */
    public int view_id;
    public int order_id;
    public int live_id;
    public int live_type;
    public String cover;
    public String name;
    public Date createtime;

    public interface onMyViewListener {
        /** list is null on failure; orderId is the one asked with (0: the first page). */
        void onMyView(List<MyViewEntity> list, int orderId, String error);
    }

    public interface onDeleteMyViewListener {
        /** The view_ids removed, or null and the reason. */
        void onDeleteMyView(List<Integer> deleteSussceList, String error);
    }

    public MyViewEntity(JSONObject json) {
        view_id = json.optInt("view_id");
        order_id = json.optInt("order_id");
        live_id = json.optInt("live_id");
        live_type = json.optInt("live_type");
        cover = json.optString("cover");
        name = json.optString("name");
        // The time is parsed as yyyy-MM-dd HH:mm:ss. An absent createtime reads as an empty
        // string, which fails to parse, so createtime ends up null and no error is raised.
        try {
            createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(json.optString("createtime"));
        } catch (ParseException e) {
            createtime = null;
        }
    }

    /**
     * orderId is captured as final, so each callback reports the page it asked for even if replies
     * arrive in another order.
     */
    public static void getMyView(Context context, final int orderId, String key, final onMyViewListener listener) {
        SchoolLiveNetUtils.request(context, Sub_SchoolLive.MY_VIEW, SchoolLiveNetUtils.json("order_id", orderId, "key", key), new SchoolLiveNetUtils.Reply() {
            @Override
            public void onReply(JSONObject json, String message) {
                if (json == null) {
                    listener.onMyView(null, orderId, message);
                    return;
                }
                List<MyViewEntity> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++)
                    list.add(new MyViewEntity(array.optJSONObject(i)));
                listener.onMyView(list, orderId, null);
            }
        });
    }

    public static void deleteMyView(Context context, final List<Integer> ids, final onDeleteMyViewListener listener) {
        // The ids are wrapped in a JSONArray, so an empty list sends an empty array.
        SchoolLiveNetUtils.request(context, Sub_SchoolLive.DELETE_MY_VIEW, SchoolLiveNetUtils.json("ids", new JSONArray(ids)), new SchoolLiveNetUtils.Reply() {
            @Override
            public void onReply(JSONObject json, String message) {
                if (json == null) {
                    listener.onDeleteMyView(null, message);
                    return;
                }
                List<Integer> deleted = new ArrayList<>();
                JSONArray array = json.optJSONArray("ids");
                // The removed ids come from the reply's own ids array, which may list fewer ids
                // than were asked for. A missing array reports an empty list, not a failure.
                for (int i = 0; array != null && i < array.length(); i++)
                    deleted.add(array.optInt(i));
                listener.onDeleteMyView(deleted, null);
            }
        });
    }
}
