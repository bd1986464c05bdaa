/*
 * Builds one student row of an attendance group from a server JSON object, and takes the queried
 * state as the default result. Text fields go through stuAttendanceBean.opt, so an absent key or a
 * JSON null becomes Java null rather than an empty string or the text "null". scan_date is parsed
 * from that possibly-null string by StringFormatUtil.getDate.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 考勤组里的一名学生；没有 attendance_result 时取所查的考勤状态
 */
public class classMemberBean {
    public int id;
    public long uid;
    public String real_name;
    public int class_id;
    public String card_num;
    public int attendance_id;
    public int attendance_result;
    public Date scan_date;
    public int hasrole;
    public String remark;
    public long gen_uid;
    public long gen_tel;

    /**
     * state is used only as the fallback for attendance_result; every other field is read from the
     * JSON alone.
     */
    public classMemberBean(int state, JSONObject object) {
        id = object.optInt("id");
        uid = object.optLong("uid");
        real_name = stuAttendanceBean.opt(object, "real_name");
        class_id = object.optInt("class_id");
        card_num = stuAttendanceBean.opt(object, "card_num");
        attendance_id = object.optInt("attendance_id");
        // For example, state 1 and no attendance_result key gives 1, while a numeric
        // attendance_result of 0 in the JSON gives 0 whatever state is.
        attendance_result = object.optInt("attendance_result", state);
        // The string passed to getDate is null when scan_date is absent or JSON null.
        scan_date = StringFormatUtil.getDate(stuAttendanceBean.opt(object, "scan_date"));
        hasrole = object.optInt("hasrole");
        remark = stuAttendanceBean.opt(object, "remark");
        gen_uid = object.optLong("gen_uid");
        gen_tel = object.optLong("gen_tel");
    }
}
