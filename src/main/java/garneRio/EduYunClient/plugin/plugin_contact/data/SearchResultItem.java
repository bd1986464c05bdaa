/*
 * Builds one search hit from a JSON object with opt getters, so a missing key gives 0 or an empty
 * string rather than an exception. imgs stays null unless the object holds a non-empty imgs array,
 * in which case each element becomes an Imgs.
 */
package garneRio.EduYunClient.plugin.plugin_contact.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.group.base.Imgs;

/**
 * 22/24 查找的一条结果：type 0班级 1群组 2用户；is_related 1 表示已是成员/好友
 */
public class SearchResultItem implements Serializable {
    public int type;
    public long original_id;
    public int is_related;
    public String name;
    public String real_name;
    public List<Imgs> imgs;

    public SearchResultItem(JSONObject object) {
        type = object.optInt("type");
        original_id = object.optLong("original_id");
        is_related = object.optInt("is_related");
        name = object.optString("name");
        real_name = object.optString("real_name");
        JSONArray array = object.optJSONArray("imgs");
        if (array != null && array.length() > 0) {
            imgs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                imgs.add(new Imgs(array.optJSONObject(i)));
        }
    }
}
