package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A student to pick (a parent's child, a class member) in the evaluation screens.
 */
public class AcStudent implements Serializable {
    public long stu_uid;
    public String stu_name;
    public String img;

    public AcStudent() {
    }

    public AcStudent(JSONObject o) {
        stu_uid = o.optLong("stu_uid");
        stu_name = o.optString("stu_name");
        img = o.optString("img");
    }
}
