/*
 * Holds one teacher of a course, parsed from a JSON object. It is Serializable so that it can
 * travel in an Intent or Bundle.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 课程的授课老师
 */
public class TeacherEntity implements Serializable {
    public long uid;
    public int teacher_id;
    public String real_name;
    public String img_thumbnail;
    public int teaching_age;
    public double applause_rate;

    public TeacherEntity() {
    }

    public TeacherEntity(JSONObject o) {
        uid = o.optLong("uid");
        teacher_id = o.optInt("teacher_id");
        real_name = o.optString("real_name");
        img_thumbnail = o.optString("img_thumbnail");
        teaching_age = o.optInt("teaching_age");
        // Passing 0 as the default keeps a missing rate numeric, instead of the NaN that optDouble
        // gives without one.
        applause_rate = o.optDouble("applause_rate", 0);
    }
}
