/*
 * Holds a child's student_uid and name read from JSON; missing keys give 0 and an empty string.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import org.json.JSONObject;

public class AttMoveChild {
    public long student_uid;
    public String name;

    public AttMoveChild(JSONObject object) {
        student_uid = object.optLong("student_uid");
        name = object.optString("name");
    }
}
