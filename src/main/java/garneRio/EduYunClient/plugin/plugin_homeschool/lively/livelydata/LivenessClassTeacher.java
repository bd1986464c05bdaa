/*
 * Holds one teacher row of a class liveness list, read leniently from a JSON object.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata;

import org.json.JSONObject;

public class LivenessClassTeacher {
    public String nickname;
    public long uid;
    public String img;
    public int user_identity;

    public LivenessClassTeacher(JSONObject json) {
        nickname = json.optString("nickname");
        uid = json.optLong("uid");
        img = json.optString("img");
        // A default of -1 lets a missing user_identity be told apart from a real 0.
        user_identity = json.optInt("user_identity", -1);
    }
}
