/*
 * Sends a delete request for one leave note over the host's TCP channel as command 21/180 and
 * reports back through an OnResultListener. The request body carries the note id and type together
 * with the signed-in user's uid and user_type, both read from BaseData. A transport failure
 * reaches the listener as null with the result content as its message. A reply that parses gives a
 * filled result, and its err_msg doubles as the message.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Deletes a leave note (21/180; leave_type 0 student, 1 teacher).
 */
public class LeaveRequestDelResult {
    public int res;
    public String err_msg;

    public static void getLeaveRequestDelResultData(Activity activity, int leave_id, int leave_type, final OnResultListener<LeaveRequestDelResult> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", leave_id).put("leave_type", leave_type).put("uid", BaseData.getInstance(activity).uid)
                    .put("user_type", BaseData.getInstance(activity).getIdentity().user_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(activity).startTcp(activity, 21, 180, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                // Built only after the transport reports success, so a null first argument always
                // means either a transport or a parse failure.
                LeaveRequestDelResult data = new LeaveRequestDelResult();
                try {
                    JSONObject jo = new JSONObject(result.getContent());
                    // optInt yields 0 when res is absent, so a reply without res reads as res 0.
                    data.res = jo.optInt("res");
                    data.err_msg = jo.optString("err_msg");
                } catch (JSONException e) {
                    // Covers a body that is not a JSON object; no partial result is handed on.
                    listener.onResult(null, "数据错误");
                    return;
                }
                // Delivered whatever res holds, so callers tell a refused delete from a done one
                // by reading res themselves.
                listener.onResult(data, data.err_msg);
            }
        });
    }
}
