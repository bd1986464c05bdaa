/*
 * Sends a new meeting to the server as TCP request 4/230 and passes the outcome to an
 * OnResultListener. The request JSON holds the identity fields that UserDateBean writes, followed
 * by the MeettingIntentBean fields. The reply's res and reason are copied into a fresh instance.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** Creates a meeting attendance (4/230); res is the new meeting's id. */
public class MeetingAttendanceAddResult {
    public long res;
    public String reason;

    public static void addMeetingAttendance(Context ctx, IdentityBean identity, MeettingIntentBean bean, final OnResultListener<MeetingAttendanceAddResult> listener) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, identity);
            // A null uid is sent as an empty string, so attendee_uids is always present. If
            // building the JSON fails, the error is only logged and the request still goes out
            // with the keys put so far.
            json.put("name", bean.name).put("place", bean.place).put("start_time", bean.start_time).put("end_time", bean.end_time)
                    .put("is_choose", bean.is_choose).put("can_choose", bean.can_choose).put("attendee_uids", bean.uid == null ? "" : bean.uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(ctx).startTcp(ctx, 4, 230, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // On a transport failure the listener gets null data and the failure content as
                // its message.
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result.getContent());
                    MeetingAttendanceAddResult r = new MeetingAttendanceAddResult();
                    r.res = jo.optLong("res");
                    r.reason = jo.optString("reason");
                    // Only a positive res counts as created. A res of 0 or a missing res (optLong
                    // gives 0) yields null data with the server's reason.
                    listener.onResult(r.res > 0 ? r : null, r.reason);
                } catch (Exception e) {
                    // A reply that is not a JSON object ends here with null data and the generic
                    // data-error text.
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
