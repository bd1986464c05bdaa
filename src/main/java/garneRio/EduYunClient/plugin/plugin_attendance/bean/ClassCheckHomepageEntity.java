/*
 * Carries the class-check query between the filter, home and search screens and serializes it into
 * a request body.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂考勤的查询条件：筛选页填写、首页与搜索页据此请求；*_str 只用于回显
 */
public class ClassCheckHomepageEntity implements Serializable {
    public Date mDate;
    public String date;
    public String classroom_ids;
    public String classroom_name;
    public String course_type_str;
    public int select_type;
    public int class_hour;
    public String class_hour_str;
    public int sign_type;
    public String sign_type_str;
    public String subject_ids;
    public String subject_str;
    public String teacher_uids;
    public String teacher_str;
    public boolean isQuery;
    public String txt;
    public long teacher_uid;

    /** 请求体：学校与全部查询条件 */
    public JSONObject toJson(int school_id) throws JSONException {
        // Null strings are sent as empty strings and unset ints as 0. mDate, classroom_name,
        // course_type_str, class_hour_str, sign_type_str, subject_str, teacher_str and isQuery are
        // not sent. For example, with only txt set to "Li", the body has txt "Li", empty date,
        // classroom_ids, subject_ids and teacher_uids, and 0 for every number.
        return new JSONObject().put("school_id", school_id).put("date", date == null ? "" : date)
                .put("classroom_ids", classroom_ids == null ? "" : classroom_ids).put("select_type", select_type)
                .put("class_hour", class_hour).put("sign_type", sign_type).put("subject_ids", subject_ids == null ? "" : subject_ids)
                .put("teacher_uids", teacher_uids == null ? "" : teacher_uids).put("txt", txt == null ? "" : txt)
                .put("teacher_uid", teacher_uid);
    }
}
