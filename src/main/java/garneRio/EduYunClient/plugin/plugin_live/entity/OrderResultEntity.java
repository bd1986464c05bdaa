/*
 * Carries the order that a purchase request returns. It is Serializable so that PayActivity can
 * receive it as its IntentData extra and read its order number.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 下单结果（25,26）：order_type 1 班课、2 一对一
 */
public class OrderResultEntity implements Serializable {
    public String order_number;
    public int order_type;
    public String course_name;
    public double order_total;

    public OrderResultEntity() {
    }

    public OrderResultEntity(JSONObject o) {
        order_number = o.optString("order_number");
        order_type = o.optInt("order_type");
        course_name = o.optString("course_name");
        // The explicit default 0 keeps a missing or non-numeric total at 0 rather than optDouble's
        // usual NaN.
        order_total = o.optDouble("order_total", 0);
    }
}
