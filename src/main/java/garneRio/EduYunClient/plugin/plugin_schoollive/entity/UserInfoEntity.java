/*
 * Fetches one user's card for a live room. It sends live_id and uid over a TcpClient request and
 * fills a UserInfoEntity field by field from the reply. The listener gets either the entity with a
 * null message, or null with a reason.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * A user as seen in a live room (27/USER_INFO {live_id, uid}): profile, the live room they host
 * (0 if none), follows and followers, and whether they are muted in this live and followed by me.
 */
public class UserInfoEntity {
    public long uid;
    public String nick_name;
    public String img_thumbnail;
    public int gender;
    public int anchor_room_id;
    public String addr;
    public int concern_count;
    public int fans_count;
    /**
     * Both flags are read as ints, so an absent key reads as 0.
     */
    public int is_muted;
    public int is_concerned;

    public static void getUserInfo(Context context, int live_id, long uid, final OnNetRequestListener<UserInfoEntity> listener) {
        try {
            new TcpClient(context, 27, Sub_SchoolLive.USER_INFO, new JSONObject().put("live_id", live_id).put("uid", uid).toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // When the request fails, its content is handed on as the message.
                    if (!result.isSuccessed()) {
                        listener.onRequest(null, result.getContent());
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        UserInfoEntity e = new UserInfoEntity();
                        // uid is the only required field. getLong throws when uid is absent or not
                        // a number, which lands in the catch below and fails the whole card.
                        e.uid = json.getLong("uid");
                        e.nick_name = json.optString("nick_name");
                        e.img_thumbnail = json.optString("img_thumbnail");
                        // A missing gender reads as -1 rather than 0, so it is not mistaken for
                        // gender 0. Every other missing number reads as 0.
                        e.gender = json.optInt("gender", -1);
                        e.anchor_room_id = json.optInt("anchor_room_id");
                        e.addr = json.optString("addr");
                        e.concern_count = json.optInt("concern_count");
                        e.fans_count = json.optInt("fans_count");
                        e.is_muted = json.optInt("is_muted");
                        e.is_concerned = json.optInt("is_concerned");
                        listener.onRequest(e, null);
                    } catch (JSONException ex) {
                        // Content that cannot be parsed, or a missing uid, ends here with a fixed
                        // message and no entity.
                        listener.onRequest(null, "用户信息错误");
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
