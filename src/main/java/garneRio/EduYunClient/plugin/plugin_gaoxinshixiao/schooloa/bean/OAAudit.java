package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;

/** One person who may audit the next step (id = uid), in the step flowId. */
public class OAAudit extends SDEnum {
    public int flowId;

    OAAudit(int flowId, JSONObject object) {
        super(object);
        this.flowId = flowId;
    }
}
