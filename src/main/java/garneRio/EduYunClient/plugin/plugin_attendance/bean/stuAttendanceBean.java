/*
 * Turns one server JSON object into a student's daily attendance record. The static opt helper is
 * shared with classMemberBean in this package. It returns null for absent or JSON-null text keys,
 * whereas optString would give an empty string or "null". swing_date is parsed from the string
 * that opt returns.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 学生某天的一条考勤结果(attendance_result 0:正常, 1:迟到, 2:早退, 3:请假, 4:缺卡)
 */
public class stuAttendanceBean {
    public int id;
    public long uid;
    public int class_id;
    public String attendance_name;
    public int attendance_result;
    public Date swing_date;
    public int hasrole;
    public String photo;
    public String remark;
    public int is_readed;
    public String card_num;
    public String real_name;

    public stuAttendanceBean(JSONObject object) {
        id = object.optInt("id");
        uid = object.optLong("uid");
        class_id = object.optInt("class_id");
        attendance_name = opt(object, "attendance_name");
        // An absent result reads as 0, which the code table above lists as normal.
        attendance_result = object.optInt("attendance_result");
        swing_date = StringFormatUtil.getDate(opt(object, "swing_date"));
        hasrole = object.optInt("hasrole");
        photo = opt(object, "photo");
        remark = opt(object, "remark");
        is_readed = object.optInt("is_readed");
        card_num = opt(object, "card_num");
        real_name = opt(object, "real_name");
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case yields
     * null. For example, {"photo":null} gives a null photo rather than the text "null".
     */
    static String opt(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }
}
