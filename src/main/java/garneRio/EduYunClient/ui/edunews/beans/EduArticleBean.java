/*
 * Parsed from one JSON object through opt getters, so missing keys give 0 or "". imgs is an empty
 * list when "imgs" is absent.
 */
package garneRio.EduYunClient.ui.edunews.beans;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One news article: its page (an asset path in request), title, date and pictures. */
public class EduArticleBean implements Serializable {
    public long id;
    public String title;
    public String request;
    public String time;
    public List<Img> imgs = new ArrayList<>();

    public static class Img implements Serializable {
        public String img;
    }

    public EduArticleBean(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        request = json.optString("request");
        time = json.optString("time");
        JSONArray array = json.optJSONArray("imgs");
        // The null check sits in the loop condition, so a missing "imgs" array leaves the list
        // empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            Img img = new Img();
            // Only each entry's "img" string is kept.
            img.img = array.optJSONObject(i).optString("img");
            imgs.add(img);
        }
    }
}
