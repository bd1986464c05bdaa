/*
 * Sends lesson-change traffic as type 21 TCP requests through the host interface, in two shapes.
 * fetch is for reads: it hands back the reply parsed as a JSONObject, or null with a message. send
 * is for writes: it reduces the reply to a success flag, true only when res is 1, plus the reply's
 * reason. requestSwitchClassCheck and requestSwitchClassApply build their bodies from a request
 * detail or from chosen slots and route them through send.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onRequestListener;

/**
 * Lesson-change writes: the review (21/242) and a new request (21/246).
 */
public class SwitchClassRequestUtils {

    public static void requestSwitchClassCheck(Context context, LessonChangeApplyDetail detail, boolean agree, String remark, onRequestListener listener) {
        try {
            // agree travels as 1 or 0, and the detail's replacement teacher and subject ids go
            // along whatever their values.
            JSONObject json = new JSONObject().put("uid", BaseData.getInstance(context).uid).put("request_id", detail.request_id)
                    .put("agree", agree ? 1 : 0).put("remark", remark).put("now_teacher_uid", detail.now_teacher_uid)
                    .put("now_study_id", detail.now_study_id);
            // The replacement slot is added only when the detail has one.
            if (detail.now != null) json.put("now", detail.now.toJson());
            send(context, 242, json, listener);
        } catch (Exception e) {
            // A failure while building the body reports false synchronously with the exception's
            // message.
            listener.onResult(false, e.getMessage());
        }
    }

    public static void requestSwitchClassApply(Context context, int request_type, List<ChoseTimeTable> original, String reason, onRequestListener listener) {
        try {
            JSONArray array = new JSONArray();
            // Each chosen slot becomes one JSON object in original, in list order; an empty list
            // sends an empty array.
            for (ChoseTimeTable t : original) array.put(t.toJson());
            // uid and school_id come from the stored account, not from the caller.
            JSONObject json = new JSONObject().put("uid", BaseData.getInstance(context).uid)
                    .put("school_id", BaseData.getInstance(context).getIdentity().school_id)
                    .put("request_type", request_type).put("original", array).put("apply_reason", reason);
            send(context, 246, json, listener);
        } catch (Exception e) {
            listener.onResult(false, e.getMessage());
        }
    }

    /** A 21/sub request whose answer comes back parsed (null and the reason on failure). */
    public static void fetch(Context context, int sub, JSONObject json, final OnNetRequestListener<JSONObject> listener) {
        HostImpl.getHostInterface(context).startTcp(context, 21, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // On a transport failure the result's content is passed on as the message.
                if (!result.isSuccessed()) {
                    listener.onRequest(null, result.getContent());
                    return;
                }
                try {
                    // A body that is not valid JSON falls through to a fixed parse-error message.
                    listener.onRequest(new JSONObject(result.getContent()), null);
                } catch (Exception e) {
                    listener.onRequest(null, "数据解析出错");
                }
            }
        });
    }

    private static void send(Context context, int sub, JSONObject json, final onRequestListener listener) {
        HostImpl.getHostInterface(context).startTcp(context, 21, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(false, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    // Example: a reply of res 1 and reason ok gives true and ok; any other res, or
                    // none, gives false with the reason, which is empty if absent.
                    listener.onResult(o.optInt("res") == 1, o.optString("reason"));
                } catch (Exception e) {
                    listener.onResult(false, "数据解析出错");
                }
            }
        });
    }
}
