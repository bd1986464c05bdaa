/*
 * Reads an attendance group's id, name and student count from JSON; optInt and optString give 0
 * and an empty string for missing keys.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

/**
 * 班级的一个考勤组及其学生人数
 */
public class AttendanceCountBean {
    public int attendance_id;
    public String attendance_name;
    public int stu_count;

    public AttendanceCountBean(JSONObject object) {
        attendance_id = object.optInt("attendance_id");
        attendance_name = object.optString("attendance_name");
        stu_count = object.optInt("stu_count");
    }
}
