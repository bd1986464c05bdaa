/*
 * Holds one student of a manual attendance list read from JSON. It is Serializable so that lists
 * of students can be carried inside serializable intent data.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 人工考勤名单里的一名学生
 */
public class ManualStudent implements Serializable {
    public long uid;
    public String name;

    public ManualStudent(JSONObject object) {
        uid = object.optLong("uid");
        // A missing uid reads as 0, and a JSON null name becomes the empty string.
        name = object.isNull("name") ? "" : object.optString("name");
    }
}
