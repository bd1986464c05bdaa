/*
 * Sends one audit action through the inherited send with a fresh OAPassEntity to fill. The request
 * holds the identity fields plus the bean's form_code, operate_type, remark and audit_uids, sent
 * as sub-command 191.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ItemApplyAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/** Sends an audit action on an application (4/191); a null result carries the refusal's reason. */
public class OAPassEntity extends ItemApplyAddResult {

    public static void setSchoolOADateily(Activity activity, IdentityBean identity, OADetaIntentBean bean, final OnResultListener<OAPassEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, identity);
            // audit_uids starts as "" in the bean, so the key is sent even with no next auditors
            // chosen. org.json's put with a null remark removes that key instead of sending null.
            json.put("form_code", bean.form_code).put("operate_type", bean.operate_type).put("remark", bean.remark)
                    .put("audit_uids", bean.audit_uids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(activity, 191, json, new OAPassEntity(), listener);
    }
}
