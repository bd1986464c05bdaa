/*
 * Parses one member avatar entry from JSON; a null object leaves uid 0 and img null.
 */
package garneRio.EduYunClient.support.db.dbdata.group.base;

import org.json.JSONObject;

/**
 * 班级默认头像中的一个：成员uid与头像地址
 */
public class Imgs implements java.io.Serializable {
    public long uid;
    public String img;

    public Imgs(JSONObject object) {
        if (object == null)
            return;
        uid = object.optLong("uid");
        // The isNull check keeps a JSON null from becoming the string "null" that optString
        // returns for it.
        if (!object.isNull("img"))
            img = object.optString("img");
    }
}
