package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONObject;

import java.io.Serializable;

/** One field of an OA form: its label, control type (ctl_type), stored value and shown text. */
public class OAForm implements Serializable {
    public String name;
    public int is_ness;
    public int ctl_type;
    public String value;
    public String show_value;

    public OAForm(JSONObject o) {
        name = o.optString("name");
        is_ness = o.optInt("is_ness");
        ctl_type = o.optInt("ctl_type");
        value = o.optString("value");
        show_value = o.optString("show_value", value);
    }
}
