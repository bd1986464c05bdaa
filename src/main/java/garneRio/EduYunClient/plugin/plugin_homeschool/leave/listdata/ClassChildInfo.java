/*
 * Holds one child parsed from JSON; missing keys become empty strings or 0.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import org.json.JSONObject;

/**
 * A child of the parent (21/70).
 */
public class ClassChildInfo {
    public String child_name;
    public long uid_child;
    public String img;

    public ClassChildInfo(JSONObject json) {
        child_name = json.optString("child_name");
        uid_child = json.optLong("uid_child");
        img = json.optString("img");
    }
}
