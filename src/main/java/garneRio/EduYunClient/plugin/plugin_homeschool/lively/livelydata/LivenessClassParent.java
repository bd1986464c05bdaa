/*
 * Holds one parent row of a class liveness list, read from a JSON object with opt getters so
 * missing keys become empty strings or 0 instead of throwing.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata;

import org.json.JSONObject;

public class LivenessClassParent {
    public String real_name;
    public long uid;
    public String names_of_students;
    public int is_login_app;
    public int liveness_count;
    public String img;

    public LivenessClassParent(JSONObject json) {
        real_name = json.optString("real_name");
        uid = json.optLong("uid");
        names_of_students = json.optString("names_of_students");
        // Kept as the raw int from the reply; it is 0 when the key is absent.
        is_login_app = json.optInt("is_login_app");
        liveness_count = json.optInt("liveness_count");
        img = json.optString("img");
    }
}
