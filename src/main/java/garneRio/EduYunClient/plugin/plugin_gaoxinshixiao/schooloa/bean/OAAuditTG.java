/*
 * Builds an SDEnum from a JSON object and parses each element of its "list" array into an OAAudit,
 * passing the same flowId through; a missing array leaves the list empty.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;

public class OAAuditTG extends SDEnum {
    public int flowId;
    public final ArrayList<OAAudit> list = new ArrayList<>();

    OAAuditTG(int flowId,JSONObject object) {
        super(object);
        this.flowId = flowId;
        JSONArray array = object.optJSONArray("list");
        if(null != array){
            int count = array.length();
            for (int i = 0;i < count;i++){
                list.add(new OAAudit(flowId,array.optJSONObject(i)));
            }
        }
    }
}
