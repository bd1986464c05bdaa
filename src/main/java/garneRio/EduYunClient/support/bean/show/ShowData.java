package garneRio.EduYunClient.support.bean.show;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One talent show as the server lists it (24/3, 24/4, 24/8): who posted it, its text, its pictures
 * or video (pics, a JSON array kept as text for ShowPic.getList) and its counts.
 */
public class ShowData {
    public long show_id;
    public long uid;
    public String nick_name;
    public String img_thumbnail;
    public String show_title;
    public String addr;
    public int pic_type;// 0 图片, 1 视频
    public String pics;
    public long create_time;
    public int watch_count;
    public int share_count;

    public static ShowData parse(JSONObject json) {
        ShowData data = new ShowData();
        data.show_id = json.optLong("show_id");
        data.uid = json.optLong("uid");
        data.nick_name = json.optString("nick_name");
        data.img_thumbnail = json.optString("img_thumbnail");
        data.show_title = json.optString("show_title");
        data.addr = json.optString("addr");
        data.pic_type = json.optInt("pic_type");
        JSONArray pics = json.optJSONArray("pics");
        data.pics = pics == null ? "[]" : pics.toString();
        data.create_time = json.optLong("create_time");
        data.watch_count = json.optInt("watch_count");
        data.share_count = json.optInt("share_count");
        return data;
    }
}
