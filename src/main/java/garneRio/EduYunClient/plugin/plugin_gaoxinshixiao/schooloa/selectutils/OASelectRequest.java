/*
 * Fetches a list of choices from the server and gives the listener either the reply's "list" array
 * or null with a message. The request carries the user's identity; the sub-command picks which
 * list comes back.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** The school's classes (4/235) or subjects (4/236) for an OA form field: the reply's "list". */
class OASelectRequest {
    static void load(Context ctx, int sub, final OnResultListener<JSONArray> listener) {
        JSONObject json = new JSONObject();
        try {
            // A failure while adding the identity is only logged, and the request is still sent
            // with whatever fields were set.
            UserDateBean.updateAlldate(json, BaseData.getInstance(ctx).getIdentity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(ctx).startTcp(ctx, 4, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    // A null array is the failure signal; the content of the failed result serves
                    // as the message.
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    // A missing "list" becomes an empty array, so a null array always means
                    // failure and an empty one means no choices.
                    listener.onResult(o.optJSONArray("list") == null ? new JSONArray() : o.optJSONArray("list"), o.optString("reason"));
                } catch (JSONException e) {
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
