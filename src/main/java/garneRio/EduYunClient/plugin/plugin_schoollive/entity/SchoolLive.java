/*
 * Describes one campus live and fetches a tag's lives one page at a time. getSchoolLive sends the
 * tag, the last_id cursor, a fixed page size and an optional search key through
 * SchoolLiveNetUtils.request. It then turns each element of the reply's list into a SchoolLive.
 * The listener's statue tells the caller whether the reply is a first page or a later one.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;

/**
 * A campus live: its kinds. live_type 0 is a live broadcast, 1 a recorded video (playback).
 * Lists of one tag come a page at a time (27/LIVE_LIST), after last_id.
 */
public class SchoolLive {
    public static final int LIVE_TYPE_LIVING = 0;
    public static final int LIVE_TYPE_RECORD = 1;
    /**
     * Sent as page_size on every LIVE_LIST request this class makes.
     */
    public static final int PAGE_SIZE = 10;

    public int live_id;
    public long uid;
    public int live_type;
    public String name;
    public String cover;
    public String nick_name;
    public String img_thumbnail;
    public int view_count;

    public interface onSchoolLiveListener {
        /** liveList is null on failure; statue is 0 for a first page, 1 for a further one. */
        void onSchoolLive(List<SchoolLive> liveList, int statue, String message);
    }

    public SchoolLive(JSONObject json) {
        live_id = json.optInt("live_id");
        uid = json.optLong("uid");
        live_type = json.optInt("live_type");
        name = json.optString("name");
        cover = json.optString("cover");
        nick_name = json.optString("nick_name");
        img_thumbnail = json.optString("img_thumbnail");
        view_count = json.optInt("view_count");
    }

    public static void getSchoolLive(Context context, int typeId, final int lastId, String key, final onSchoolLiveListener listener) {
        // A null key is sent as an empty string, so the key field is always present. A lastId of 0
        // asks for the first page.
        JSONObject out = SchoolLiveNetUtils.json("type_id", typeId, "last_id", lastId, "page_size", PAGE_SIZE, "key", key == null ? "" : key);
        SchoolLiveNetUtils.request(context, Sub_SchoolLive.LIVE_LIST, out, new SchoolLiveNetUtils.Reply() {
            @Override
            public void onReply(JSONObject json, String message) {
                if (json == null) {
                    // statue depends on lastId alone, on failure as well as on success. A lastId
                    // of 0 gives 0, and any other value, for example 37, gives 1.
                    listener.onSchoolLive(null, lastId == 0 ? 0 : 1, message);
                    return;
                }
                List<SchoolLive> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("list");
                // A reply without a list array gives an empty page, not a failure.
                for (int i = 0; array != null && i < array.length(); i++)
                    list.add(new SchoolLive(array.optJSONObject(i)));
                listener.onSchoolLive(list, lastId == 0 ? 0 : 1, null);
            }
        });
    }
}
