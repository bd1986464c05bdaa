/*
 * Sends an action request the caller builds for a meeting as TCP request 4/233. It copies res,
 * reason and QR_code_info from the reply into a new instance for the listener.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** An action on a meeting (4/233): select_type 1 fetches its sign-in QR code, 0 cancels it. */
public class MeetingAttendanceOperate {
    public int res;
    public String reason;
    public String QR_code_info;

    public static void getMeetingAttendanceOperate(Context ctx, JSONObject json, final OnResultListener<MeetingAttendanceOperate> listener) {
        HostImpl.getHostInterface(ctx).startTcp(ctx, 4, 233, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result.getContent());
                    MeetingAttendanceOperate r = new MeetingAttendanceOperate();
                    r.res = jo.optInt("res");
                    r.reason = jo.optString("reason");
                    r.QR_code_info = jo.optString("QR_code_info");
                    // The result is passed on whatever res is, so the caller must check res
                    // itself. Missing fields arrive as 0 or as an empty string, from optInt and
                    // optString.
                    listener.onResult(r, r.reason);
                } catch (Exception e) {
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
