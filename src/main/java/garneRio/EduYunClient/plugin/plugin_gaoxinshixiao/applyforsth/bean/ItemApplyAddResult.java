/*
 * Builds the JSON for a new item request and sends it through the shared send helper, which
 * subclasses of this result type can reuse with their own sub-command. send fills the given result
 * object from the answer and passes it to the OnResultListener only when res is above 0; transport
 * failures, parse errors and refusals all arrive as a null result with a message.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** Sends a new item request (4/181); res is the new id, reason the server's message. */
public class ItemApplyAddResult {
    /**
     * Filled by send from the answer; optInt gives 0 for a missing res, which counts as a refusal.
     */
    public int res;
    public String reason;

    public static void getItemApplyAddResult(Activity activity, ItemApplyAddRequest request, final OnResultListener<ItemApplyAddResult> listener) {
        JSONObject json = new JSONObject();
        try {
            // Identity fields come first through UserDateBean.updateAlldate; a failed put only
            // logs and the partial JSON is still sent.
            UserDateBean.updateAlldate(json, BaseData.getInstance(activity).getIdentity());
            json.put("item_name", request.item_name).put("addr", request.addr).put("apply_from", request.apply_from)
                    .put("tel", request.tel).put("apply_reason", request.apply_reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh result object per call, so separate requests don't share state.
        send(activity, 181, json, new ItemApplyAddResult(), listener);
    }

    /**
     * Sends json as (4, command2) and hands on r with the answer's res and reason, or null with the
     * reason when res is not above 0 (also the sending of OAPassEntity).
     */
    protected static <T extends ItemApplyAddResult> void send(Activity activity, int command2, JSONObject json,
                                                              final T r, final OnResultListener<T> listener) {
        HostImpl.getHostInterface(activity).startTcp(activity, 4, command2, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    r.res = o.optInt("res");
                    r.reason = o.optString("reason");
                    // r.res and r.reason are set even on a refusal, but only a positive res hands
                    // r on.
                    listener.onResult(r.res > 0 ? r : null, r.reason);
                } catch (JSONException e) {
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
