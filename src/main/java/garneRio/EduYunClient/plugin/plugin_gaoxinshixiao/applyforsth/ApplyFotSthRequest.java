/*
 * Sends an action on an item request to module 4, sub-command 182, and reports the outcome through
 * onRequestBooleanListener. requestApplyForCancel is requestApplyForOperate with operate 0 and an
 * empty reason. The answer counts as success only when its JSON res is above 0;
 * ApplyForSthFragment is then updated with id and opt before the listener runs.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;

/**
 * Acts on an item request (4/182): operate 0 the applicant cancels, 1 agree, 2 refuse (with a
 * reason). On success the open lists are told through ApplyForSthFragment.updateApplyForItemStatus.
 */
public class ApplyFotSthRequest {
    public static void requestApplyForCancel(Context context, IdentityBean identity, int id, onRequestBooleanListener listener) {
        requestApplyForOperate(context, identity, id, 0, "", listener);
    }

    public static void requestApplyForOperate(Context context, IdentityBean identity, final int id, final int opt, String reason,
                                              final onRequestBooleanListener listener) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, identity);
            json.put("id", id).put("operate_type", opt).put("reason", reason);
        } catch (JSONException e) {
            // A failed put only logs; the request is still sent with whatever fields were added.
            e.printStackTrace();
        }
        HostImpl.getHostInterface(context).startTcp(context, 4, 182, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    // On a transport failure the result content is passed on as the message.
                    listener.onRequestBooleanResult(false, result.getContent());
                    return;
                }
                JSONObject o;
                try {
                    o = new JSONObject(result.getContent());
                } catch (JSONException e) {
                    listener.onRequestBooleanResult(false, "数据错误");
                    return;
                }
                // optInt gives 0 for a missing res, so a missing field counts as failure; the
                // server's reason is passed on in both cases.
                boolean ok = o.optInt("res") > 0;
                if (ok)
                    ApplyForSthFragment.updateApplyForItemStatus(context, id, opt);
                listener.onRequestBooleanResult(ok, o.optString("reason"));
            }
        });
    }
}
