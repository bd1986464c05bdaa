/*
 * Reads one sign-in record from JSON. swing_time and pic are checked for JSON null first, so
 * swing_time falls back to the empty string and pic to null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity;

import org.json.JSONObject;

/**
 * 老师某天的一次签到(att_result 3:请假, 4:未签到, 其他:已签到)；swing_time 多次签到以"|"分隔
 */
public class AttMoveTeaDailyNor {
    public String att_name;
    public String swing_time;
    public int att_result;
    public String pic;

    public AttMoveTeaDailyNor(JSONObject object) {
        att_name = object.optString("att_name");
        swing_time = object.isNull("swing_time") ? "" : object.optString("swing_time");
        att_result = object.optInt("att_result");
        pic = object.isNull("pic") ? null : object.optString("pic");
    }
}
