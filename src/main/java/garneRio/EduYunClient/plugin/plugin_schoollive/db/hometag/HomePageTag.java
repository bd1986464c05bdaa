/*
 * Maps a home page tag to the HomePageTag table, builds one from a JSON object, and compares tags
 * and ordered tag lists by id and name, so a caller can tell whether a stored tag list matches a
 * new one.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "HomePageTag")
public class HomePageTag {

    @db_primarykey
    @db_column(name = "id")
    public int id;

    @db_column(name = "name")
    public String name;

    public HomePageTag() {
    }

    /**
     * A missing id becomes 0, and a missing or JSON-null name leaves name null.
     */
    public HomePageTag(JSONObject json) {
        id = json.optInt("id");
        if (!json.isNull("name")){
            name = json.optString("name");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof HomePageTag){
            HomePageTag tag = (HomePageTag) o;
            if (!TextUtils.isEmpty(name)){
                return id == tag.id && name.equals(tag.name);
            }
        }
        return false;
    }

    /**
     * Lists match only when both are non-null, have the same size and are equal element by element
     * in the same order; two null lists do not match.
     */
    public static boolean isListEquals(List<HomePageTag> oldTag,List<HomePageTag> newTag){
        if (oldTag != null && newTag != null){
            int oldSize = oldTag.size();
            int newSize = newTag.size();
            if (oldSize == newSize){
                for (int i = 0; i < oldSize; i++)
                    if (!oldTag.get(i).equals(newTag.get(i)))
                        return false;
                return true;
            }
        }
        return false;
    }

}
