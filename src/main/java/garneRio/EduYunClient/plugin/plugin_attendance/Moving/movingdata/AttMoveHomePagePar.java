/*
 * Reads one lesson attendance record from a JSON object into public fields.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import org.json.JSONObject;

/**
 * 学生某节课的考勤(att_name 为"节次|课程"，att_result 0:正常 1:迟到 3:请假 4:缺卡，is_compatible 1:课程有重叠)
 */
public class AttMoveHomePagePar {
    public int id;
    public String att_name;
    public String swing_time;
    public int is_read;
    public int att_result;
    public String remark;
    public String img;
    public int is_compatible;

    public AttMoveHomePagePar(JSONObject object) {
        id = object.optInt("id");
        att_name = object.optString("att_name");
        // isNull is true for both a missing key and a JSON null. Without it, optString would turn
        // a JSON null into the text "null", so these fields get an empty string instead.
        swing_time = object.isNull("swing_time") ? "" : object.optString("swing_time");
        is_read = object.optInt("is_read");
        att_result = object.optInt("att_result");
        remark = object.isNull("remark") ? "" : object.optString("remark");
        img = object.isNull("img") ? "" : object.optString("img");
        is_compatible = object.optInt("is_compatible");
    }
}
