/*
 * Sends a manual attendance record to the server as JSON over the host's TCP channel. It turns the
 * reply into a report id and a message for the caller. A transport failure, a reply that cannot be
 * parsed, and an exception while building the request each reach the listener as a null id with a
 * message.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 考勤请求
 */
public class AttRequestUtils {
    /**
     * 添加或修改一次人工考勤(21,129)：uid 以逗号相连；成功时带回报告id(>0)，并总带回服务器的说明
     */
    public static void editManualAtt(Activity activity, int attId, String remark, String absent, String leave, String late,
                                     int classId, int roomId, Date date, int reportId, final OnNetRequestListener<Integer> listener) {
        // Anything thrown while building the request, such as a missing identity, is reported as a
        // null id with 提交失败.
        try {
            IdentityBean identity = BaseData.getInstance(activity).getIdentity();
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("school_id", identity.school_id);
            json.put("manual_attendance_id", attId);
            json.put("manual_attendance_report_id", reportId);
            json.put("remark", remark);
            json.put("absent_uids", absent);
            json.put("leave_uids", leave);
            json.put("late_uids", late);
            json.put("class_id", classId);
            json.put("room_id", roomId);
            // The date goes out as text through StringFormatUtil.getDateTimeString, not as a
            // millisecond value.
            json.put("check_attendance_time", StringFormatUtil.getDateTimeString(date));
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 129, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On a transport failure the raw result content is passed on as the message.
                    if (!result.isSuccessed()) {
                        listener.onRequest(null, result.getContent());
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(result.getContent());
                        int res = obj.optInt("res");
                        // The server's reason wins when present; otherwise the text follows res.
                        // For example {"res":15} gives (15, 提交成功), {"res":0} gives (0, 提交失败), and
                        // {"res":0,"reason":"x"} gives (0, x). res is passed on even when it is
                        // not positive.
                        listener.onRequest(res, obj.isNull("reason") ? (res > 0 ? "提交成功" : "提交失败") : obj.optString("reason"));
                    } catch (Exception e) {
                        // A reply that is not valid JSON ends here.
                        listener.onRequest(null, "提交失败");
                    }
                }
            });
        } catch (Exception e) {
            listener.onRequest(null, "提交失败");
        }
    }
}
