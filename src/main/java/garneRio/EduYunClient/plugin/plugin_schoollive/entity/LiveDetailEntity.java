/*
 * Holds the details a viewer needs to enter a live, and getLiveDetail requests them by live id
 * through SchoolLiveNetUtils. A null reply JSON gives the listener a null entity along with the
 * message. Otherwise the entity is built whatever res holds, so callers must check res themselves.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * A live as a viewer enters it (27/LIVE_DETAIL). res 1 lets the viewer in; otherwise reason tells why.
 */
public class LiveDetailEntity {
    public int res;
    public String reason;
    public int live_type;
    public long room_id;
    public String pull_url_rtmp;
    public long uid;
    public String nick_name;
    public String img_thumbnail;
    public String name;
    public String cover;
    public int score;
    public int amazing_count;
    public int is_muted;
    public int is_concerned;
    public int anchor_room_id;
    public String live_message;
    public String convention;

    public interface onLiveDetailEntityListener {
        void onLiveDetailEntity(LiveDetailEntity entity, String message);
    }

    public LiveDetailEntity(JSONObject json) {
        // Every field uses an opt getter, so missing numbers read as 0 and missing strings as "".
        // A reply without res therefore does not let the viewer in.
        res = json.optInt("res");
        reason = json.optString("reason");
        live_type = json.optInt("live_type");
        room_id = json.optLong("room_id");
        pull_url_rtmp = json.optString("pull_url_rtmp");
        uid = json.optLong("uid");
        nick_name = json.optString("nick_name");
        img_thumbnail = json.optString("img_thumbnail");
        name = json.optString("name");
        cover = json.optString("cover");
        score = json.optInt("score");
        amazing_count = json.optInt("amazing_count");
        is_muted = json.optInt("is_muted");
        is_concerned = json.optInt("is_concerned");
        anchor_room_id = json.optInt("anchor_room_id");
        live_message = json.optString("live_message");
        convention = json.optString("convention");
    }

    public static void getLiveDetail(Context context, int live_id, final onLiveDetailEntityListener listener) {
        SchoolLiveNetUtils.request(context, Sub_SchoolLive.LIVE_DETAIL, SchoolLiveNetUtils.json("live_id", live_id), new SchoolLiveNetUtils.Reply() {
            @Override
            public void onReply(JSONObject json, String message) {
                // The message is passed through unchanged in both cases.
                listener.onLiveDetailEntity(json == null ? null : new LiveDetailEntity(json), message);
            }
        });
    }
}
