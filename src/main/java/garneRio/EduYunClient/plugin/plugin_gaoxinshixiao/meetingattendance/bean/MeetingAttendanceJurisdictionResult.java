/*
 * Asks the server, as TCP request 4/195, which meeting rights the current user has, and passes the
 * raw res integer to the listener. The request carries uid, school id and user type, all read from
 * BaseData.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** Whether the user may manage meetings (4/195): res 1 yes, 0 only their own sign-ins. */
public class MeetingAttendanceJurisdictionResult {
    public static void getMeetingAttendance(Context ctx, final OnResultListener<Integer> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(ctx).uid).put("school_id", BaseData.getInstance(ctx).getIdentity().school_id)
                    .put("user_type", BaseData.getInstance(ctx).getIdentity().user_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(ctx).startTcp(ctx, 4, 195, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result.getContent());
                    // getInt throws when res is absent, which gives null data and the generic
                    // data-error message. Any res that is present, including 0, is passed on as a
                    // real answer, so the caller must tell 0 apart from null.
                    listener.onResult(jo.getInt("res"), jo.optString("reason"));
                } catch (Exception e) {
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
