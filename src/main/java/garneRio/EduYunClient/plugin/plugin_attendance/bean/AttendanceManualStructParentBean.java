/*
 * Holds a parent structure's id and name; the JSON constructor maps a missing or JSON-null name to
 * an empty string rather than null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

/**
 * 人工考勤的上级结构：年级或宿舍楼
 */
public class AttendanceManualStructParentBean {
    public int p_id;
    public String name;

    public AttendanceManualStructParentBean(int p_id, String name) {
        this.p_id = p_id;
        this.name = name;
    }

    public AttendanceManualStructParentBean(JSONObject object) {
        this(object.optInt("p_id"), object.isNull("name") ? "" : object.optString("name"));
    }
}
