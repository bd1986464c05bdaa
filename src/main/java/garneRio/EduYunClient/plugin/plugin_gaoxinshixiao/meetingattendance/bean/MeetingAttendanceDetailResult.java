/*
 * Fetches one meeting's detail as TCP request 4/232 and maps the reply with Gson onto this class's
 * public fields. Those field names must match the reply's JSON keys exactly.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * One meeting (4/232): what it is, its status text, whether attendees were named (status_booking)
 * and the user signed (status_sign), and what the user may do with it.
 */
public class MeetingAttendanceDetailResult {
    public int res;
    public String reason;
    public String meeting_name;
    public String addr;
    public String start_time;
    public String end_time;
    public String status_mes;
    public int status_booking;
    public int status_sign;
    public int show_operater_mes;
    public int show_cancel_mes;
    public int show_sign_detail;

    /**
     * The caller builds the request JSON. This method only sends it and reports the parsed result,
     * or null.
     */
    public static void getMeetingAttendanceDetail(Context ctx, JSONObject json, final OnResultListener<MeetingAttendanceDetailResult> listener) {
        HostImpl.getHostInterface(ctx).startTcp(ctx, 4, 232, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    MeetingAttendanceDetailResult r = new Gson().fromJson(result.getContent(), MeetingAttendanceDetailResult.class);
                    // Success needs res above zero; otherwise the listener gets null and the
                    // server's reason. An empty body makes Gson return null, so reading r.res
                    // throws and ends in the catch.
                    listener.onResult(r.res > 0 ? r : null, r.reason);
                } catch (Exception e) {
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
