/*
 * Fetches one teacher leave request with its audit trail and parses the reply into a
 * TeacherLeaveDetailResult. getTeacherLeaveDetail builds a JSON request from the given identity
 * plus id and select_type, then sends it through the host's TCP interface. In the callback it
 * either passes the failure text on, or fills the public fields and the audits list. Each reply
 * leads to one listener call that carries either a result or a message, never both.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * A teacher's leave request (4/186). select_type tells what the viewer may do: 0 the applicant
 * may cancel it, 1 the auditor may pass or refuse it, 2 only view, 3 the auditor may also hand it
 * on to the headmaster.
 */
public class TeacherLeaveDetailResult {
    public int select_type;
    public String type_name, teacher_name, start_time, end_time, time_span, leave_reason, audit_name;
    public String imgs, suffix;
    /**
     * Starts out empty, so an adapter can be handed this list even when the reply has no audits
     * array.
     */
    public List<AuditDetail> audits = new ArrayList<>();

    public static class AuditDetail {
        public String name, opinion, remark, time;
    }

    public static void getTeacherLeaveDetail(Activity activity, IdentityBean identity, int id, int select_type,
                                             final OnResultListener<TeacherLeaveDetailResult> listener) {
        JSONObject json = new JSONObject();
        try {
            // The identity fields go into the request first. A JSONException while building is
            // only logged, and the request is still sent with whatever was put so far.
            UserDateBean.updateAlldate(json, identity);
            json.put("id", id).put("select_type", select_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(activity).startTcp(activity, 4, 186, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // On failure the reply content itself is taken as the error text, and no parsing
                // is tried.
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    TeacherLeaveDetailResult r = new TeacherLeaveDetailResult();
                    // optInt and optString default to 0 and "" for missing keys, so a sparse reply
                    // still yields a complete object. select_type is read back from the reply, not
                    // copied from the value sent.
                    r.select_type = o.optInt("select_type");
                    r.type_name = o.optString("type_name");
                    r.teacher_name = o.optString("teacher_name");
                    r.start_time = o.optString("start_time");
                    r.end_time = o.optString("end_time");
                    r.time_span = o.optString("time_span");
                    r.leave_reason = o.optString("leave_reason");
                    r.audit_name = o.optString("audit_name");
                    r.imgs = o.optString("imgs");
                    r.suffix = o.optString("suffix");
                    JSONArray audits = o.optJSONArray("audits");
                    // The null check sits in the loop condition, so a missing audits array leaves
                    // audits empty. getJSONObject throws when an element is not an object; that
                    // reaches the catch and drops the whole result.
                    for (int i = 0; audits != null && i < audits.length(); i++) {
                        JSONObject a = audits.getJSONObject(i);
                        AuditDetail d = new AuditDetail();
                        d.name = a.optString("name");
                        d.opinion = a.optString("opinion");
                        d.remark = a.optString("remark");
                        d.time = a.optString("time");
                        r.audits.add(d);
                    }
                    listener.onResult(r, null);
                } catch (JSONException e) {
                    // Malformed JSON reports a fixed message instead of the raw reply.
                    listener.onResult(null, "数据错误");
                }
            }
        });
    }
}
