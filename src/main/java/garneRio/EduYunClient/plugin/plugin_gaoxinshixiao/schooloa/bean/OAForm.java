package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONObject;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One field of an OA form: its label, control type (ctl_type), stored value and shown text; enums
 * are a choice field's options (the pictures' paths for ctl_type 11), muti_chose non-zero allows
 * several.
 */
public class OAForm implements Serializable {
    public String name;
    public int is_ness;
    public int ctl_type;
    public String value;
    public String show_value;
    public ArrayList<String> enums = new ArrayList<>();
    public int muti_chose;

    public OAForm(JSONObject o) {
        name = o.optString("name");
        is_ness = o.optInt("is_ness");
        ctl_type = o.optInt("ctl_type");
        value = o.optString("value");
        show_value = o.optString("show_value", value);
        muti_chose = o.optInt("muti_chose");
        JSONArray a = o.optJSONArray("enums");
        for (int i = 0; a != null && i < a.length(); i++)
            enums.add(a.optString(i));
    }
}
