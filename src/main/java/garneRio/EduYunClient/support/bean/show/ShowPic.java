package garneRio.EduYunClient.support.bean.show;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture or video of a show: img its address, img_thumbnail the picture's thumbnail.
 */
public class ShowPic {
    public String img;
    public String img_thumbnail;

    /** The pictures of ShowData.pics; null when the text is no JSON array. */
    public static List<ShowPic> getList(String pics) {
        try {
            JSONArray array = new JSONArray(pics);
            List<ShowPic> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ShowPic pic = new ShowPic();
                pic.img = item.optString("img");
                pic.img_thumbnail = item.optString("img_thumbnail");
                list.add(pic);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
