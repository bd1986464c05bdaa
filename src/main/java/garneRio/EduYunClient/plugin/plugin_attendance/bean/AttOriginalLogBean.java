/*
 * Builds one swipe record from a JSON object, reading the four fields through
 * stuAttendanceBean.opt and turning swing_date into a Date with StringFormatUtil.getDate.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 一条刷卡原始记录
 */
public class AttOriginalLogBean {
    public String machine_name;
    public String io;
    public Date swing_date;
    public String photo;

    public AttOriginalLogBean(JSONObject object) {
        machine_name = stuAttendanceBean.opt(object, "machine_name");
        io = stuAttendanceBean.opt(object, "io");
        swing_date = StringFormatUtil.getDate(stuAttendanceBean.opt(object, "swing_date"));
        photo = stuAttendanceBean.opt(object, "photo");
    }
}
