package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONObject;

import java.io.Serializable;

/** One step already taken on an application: who, what (opinion), the remark and when. */
public class AuditDetail implements Serializable {
    public String name;
    public String opinion;
    public String remark;
    public String time;

    public AuditDetail(JSONObject o) {
        name = o.optString("name");
        opinion = o.optString("opinion");
        remark = o.optString("remark");
        time = o.optString("time");
    }
}
