/*
 * Builds a grade statistics entry from JSON; absent numbers read as 0, and the name is never null
 * because optString falls back to an empty string.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

/**
 * 统计中的一个年级及其人数
 */
public class gradeBean {
    public int grade_id;
    public String grade_name;
    public int count;

    public gradeBean(JSONObject object) {
        grade_id = object.optInt("grade_id");
        grade_name = object.optString("grade_name");
        count = object.optInt("count");
    }
}
