/*
 * Opens or reopens the anchor's live room. start_living sends live_id, title, cover and name
 * through SchoolLiveNetUtils.request and builds a StartLivingEntity from the reply object. That
 * entity carries the room ids, the push address, and the counters and profile fields read from the
 * reply.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The anchor's live room, opened (live_id 0: a new live with title, cover and name) or reopened
 * with 27/START_LIVING; push_url is where the capture pushes the stream.
 */
public class StartLivingEntity {
    public int live_id;
    public long room_id;
    public String push_url;
    public long seconds;
    public int score;
    public int amazing_count;
    public int anchor_room_id;
    public int is_muted;
    public String nick_name;
    public String name;
    public String cover;
    public String img_thumbnail;
    public String live_message;

    /**
     * Every field uses opt*, so absent keys give 0 or an empty string. A reply without push_url
     * still builds an entity, just with an empty push_url.
     */
    public StartLivingEntity(JSONObject json) {
        live_id = json.optInt("live_id");
        room_id = json.optLong("room_id");
        push_url = json.optString("push_url");
        seconds = json.optLong("seconds");
        score = json.optInt("score");
        amazing_count = json.optInt("amazing_count");
        anchor_room_id = json.optInt("anchor_room_id");
        is_muted = json.optInt("is_muted");
        nick_name = json.optString("nick_name");
        name = json.optString("name");
        cover = json.optString("cover");
        img_thumbnail = json.optString("img_thumbnail");
        live_message = json.optString("live_message");
    }

    public static void start_living(Context context, int live_id, String title, String cover, String name, final OnNetRequestListener<StartLivingEntity> listener) {
        JSONObject out = SchoolLiveNetUtils.json("live_id", live_id, "title", title, "cover", cover, "name", name);
        SchoolLiveNetUtils.request(context, Sub_SchoolLive.START_LIVING, out, new SchoolLiveNetUtils.Reply() {
            @Override
            public void onReply(JSONObject json, String message) {
                // A null reply gives a null entity. The message is forwarded in both cases, so
                // success is shown by a non-null entity and not by the message.
                listener.onRequest(json == null ? null : new StartLivingEntity(json), message);
            }
        });
    }
}
