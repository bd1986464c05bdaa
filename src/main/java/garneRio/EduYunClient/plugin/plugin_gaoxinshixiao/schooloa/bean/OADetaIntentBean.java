package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.io.Serializable;

/**
 * An audit action being prepared: operate_type 1 agree, 2 disagree, 3 cancel; the remark; the
 * application's form_code; and the chosen next auditors (uids, comma-joined) when the flow goes on.
 */
public class OADetaIntentBean implements Serializable {
    public int operate_type;
    public String remark;
    public String form_code;
    public String audit_uids = "";
}
