package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import org.json.JSONObject;

/**
 * A gift told to the live room over IM (modify_mes_type 5): who sent which gift, and the anchor's
 * score afterwards.
 */
public class IMGiftEntity {
    public long uid;
    public String nick_name;
    public String img_thumbnail;
    public int gift_id;
    public String gift_name;
    public String pic;
    public int score;

    public IMGiftEntity(JSONObject json) {
        uid = json.optLong("uid");
        nick_name = json.optString("nick_name");
        img_thumbnail = json.optString("img_thumbnail");
        gift_id = json.optInt("gift_id");
        gift_name = json.optString("gift_name");
        pic = json.optString("pic");
        score = json.optInt("score");
    }
}
