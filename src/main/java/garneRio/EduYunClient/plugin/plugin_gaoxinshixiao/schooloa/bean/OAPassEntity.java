package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** Sends an audit action on an application (4/191); a null result carries the refusal's reason. */
public class OAPassEntity {
    public int res;
    public String reason;

    public static void setSchoolOADateily(Activity activity, IdentityBean identity, OADetaIntentBean bean, final OnResultListener<OAPassEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, identity);
            json.put("form_code", bean.form_code).put("operate_type", bean.operate_type).put("remark", bean.remark)
                    .put("audit_uids", bean.audit_uids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(activity).startTcp(activity, 4, 191, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    OAPassEntity r = new OAPassEntity();
                    r.res = o.optInt("res");
                    r.reason = o.optString("reason");
                    listener.onResult(r.res > 0 ? r : null, r.reason);
                } catch (JSONException e) {
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
