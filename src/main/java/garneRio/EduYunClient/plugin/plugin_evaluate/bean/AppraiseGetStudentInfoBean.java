package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import org.json.JSONObject;

import java.io.Serializable;

public class AppraiseGetStudentInfoBean {
    /** A student of a teacher's class, as the evaluation screens are opened for one. */
    public static class StudentAppraise implements Serializable {
        public long uid;
        public String real_name;
        public int class_id;

        public StudentAppraise() {
        }

        public StudentAppraise(JSONObject o) {
            uid = o.optLong("uid");
            real_name = o.optString("real_name");
            class_id = o.optInt("class_id");
        }
    }
}
