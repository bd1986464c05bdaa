/*
 * Sends one action on a teacher leave request and hands back the server's res value and reason.
 * The identity is read from BaseData for the current account rather than passed in. As in the
 * detail call, a transport failure passes the raw reply text on, and a parse failure passes a
 * fixed message.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Acts on a teacher's leave request (4/187): operate 0 cancel, 1 pass, 2 refuse, 3 hand on to the
 * headmaster; remark goes with it.
 */
public class TeacherLeaveOperateResult {
    public int res;
    public String reason;

    public static void getTeacherLeaveOperate(Activity activity, int id, int operate, String remark,
                                              final OnResultListener<TeacherLeaveOperateResult> listener) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, BaseData.getInstance(activity).getIdentity());
            // The action travels under the key operate_type, while remark goes as given, even when
            // it is empty.
            json.put("id", id).put("operate_type", operate).put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(activity).startTcp(activity, 4, 187, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                // The object is created before parsing but handed out only afterwards. A parse
                // failure returns early, so the listener is called once.
                TeacherLeaveOperateResult r = new TeacherLeaveOperateResult();
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    // A missing res reads as 0 and a missing reason as "". Transport success alone
                    // does not tell the caller what res holds.
                    r.res = o.optInt("res");
                    r.reason = o.optString("reason");
                } catch (JSONException e) {
                    listener.onResult(null, "数据错误");
                    return;
                }
                listener.onResult(r, null);
            }
        });
    }
}
