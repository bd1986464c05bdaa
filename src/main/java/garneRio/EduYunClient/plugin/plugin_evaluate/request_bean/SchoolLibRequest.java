package garneRio.EduYunClient.plugin.plugin_evaluate.request_bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The college library's query: the user, the filter ids, the page cursor and (for one college) id.
 */
public class SchoolLibRequest implements Serializable {
    public long uid;
    public int class_id, user_type, school_id, id;
    public int type_id, area_id, attribute_id, level_id, last_order_id;

    public JSONObject toJson() throws Exception {
        return new JSONObject().put("uid", uid).put("class_id", class_id).put("user_type", user_type).put("school_id", school_id)
                .put("id", id).put("type_id", type_id).put("area_id", area_id).put("attribute_id", attribute_id)
                .put("level_id", level_id).put("last_order_id", last_order_id);
    }
}
