/*
 * Reads a dormitory building's id and name from JSON; an absent id reads as 0 and an absent name
 * as an empty string.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

/**
 * 宿舍楼
 */
public class dormBean {
    public int dorm_id;
    public String dorm_name;

    public dormBean(JSONObject object) {
        dorm_id = object.optInt("dorm_id");
        dorm_name = object.optString("dorm_name");
    }
}
