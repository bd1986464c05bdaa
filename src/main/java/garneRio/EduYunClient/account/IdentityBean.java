package garneRio.EduYunClient.account;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One identity of the logged-in account: the school, class and role it acts in (a parent has one
 * per child, a teacher one per school).
 */
public class IdentityBean implements Serializable {
    public long uid;
    public int user_type;
    public int school_id;
    public String school_name = "";
    public int class_id;
    public String class_name = "";
    public long uid_child;
    public String child_name = "";
    public int has_class;
    public int has_classcheck;
    public int show_item_apply;
    public int is_shanxi;

    public IdentityBean() {
    }

    public IdentityBean(JSONObject json) {
        uid = json.optLong("uid");
        user_type = json.optInt("user_type");
        school_id = json.optInt("school_id");
        school_name = json.optString("school_name");
        class_id = json.optInt("class_id");
        class_name = json.optString("class_name");
        uid_child = json.optLong("uid_child");
        child_name = json.optString("child_name");
        has_class = json.optInt("has_class");
        has_classcheck = json.optInt("has_classcheck");
        show_item_apply = json.optInt("show_item_apply");
        is_shanxi = json.optInt("is_shanxi");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("user_type", user_type).put("school_id", school_id)
                    .put("school_name", school_name).put("class_id", class_id).put("class_name", class_name)
                    .put("uid_child", uid_child).put("child_name", child_name).put("has_class", has_class)
                    .put("has_classcheck", has_classcheck).put("show_item_apply", show_item_apply)
                    .put("is_shanxi", is_shanxi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isShanxi() {
        return is_shanxi != 0;
    }

    /**
     * The school's name, with the child's name for a parent.
     */
    public String getShowName() {
        if (user_type == 2 && child_name != null && child_name.length() > 0)
            return school_name + "(" + child_name + ")";
        return school_name;
    }

    public interface onIdentityChangeListener {
        void onIdentityChange(IdentityBean identityBean);
    }

    public interface onIdentityBeansListener {
        void onIdentityBeans(List<IdentityBean> list, String error);
    }
}
