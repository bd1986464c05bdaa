/*
 * Builds a class statistics entry from a JSON object; missing numbers read as 0, and optString
 * never returns null, so the name fields are never null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

/**
 * 统计中的一个班级及其人数
 */
public class classBean {
    public int class_id;
    public String class_name;
    public int grade_id;
    public String grade_name;
    public int count;

    public classBean(JSONObject object) {
        class_id = object.optInt("class_id");
        class_name = object.optString("class_name");
        grade_id = object.optInt("grade_id");
        grade_name = object.optString("grade_name");
        count = object.optInt("count");
    }
}
