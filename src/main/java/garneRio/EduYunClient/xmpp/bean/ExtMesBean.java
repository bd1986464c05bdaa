/*
 * Parses the JSON of a custom message into its two type numbers and its text.
 */
package garneRio.EduYunClient.xmpp.bean;

import org.json.JSONObject;

//自定义消息: the JSON of a message's "ext" element
public class ExtMesBean {
    public int ext_mes_type;
    public int modify_mes_type;
    public String content = "";

    /**
     * Text that is not valid JSON throws before any field is set, so the defaults (both types 0,
     * empty content) stay.
     */
    public ExtMesBean(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ext_mes_type = o.optInt("ext_mes_type");
            modify_mes_type = o.optInt("modify_mes_type");
            content = o.optString("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
