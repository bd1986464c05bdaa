/*
 * Parses one published manual-attendance record from JSON; the two times become Dates through
 * StringFormatUtil.getDate.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 我发布的一条人工考勤记录
 */
public class AttendanceManualMyBean {
    public int id;
    public String manual_attendance_name;
    public String creator_name;
    public Date create_time;
    public Date check_attendance_time;

    public AttendanceManualMyBean(JSONObject object) {
        id = object.optInt("id");
        manual_attendance_name = object.optString("manual_attendance_name");
        creator_name = object.optString("creator_name");
        // An absent or JSON-null time leaves the Date field null instead of being parsed, so
        // callers must check both times for null.
        if (!object.isNull("create_time"))
            create_time = StringFormatUtil.getDate(object.optString("create_time"));
        if (!object.isNull("check_attendance_time"))
            check_attendance_time = StringFormatUtil.getDate(object.optString("check_attendance_time"));
    }
}
