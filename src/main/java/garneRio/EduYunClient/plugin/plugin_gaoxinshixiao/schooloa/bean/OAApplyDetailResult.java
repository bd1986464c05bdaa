/*
 * Parses one application's answer into its fields and three lists, and sends the requests that
 * fetch it. Both getApplyDetial forms put the user's identity plus form_id, form_code and type_id,
 * then send sub-command 190. getFormDetial sends 238 with only form_id. All of them go through
 * send, which hands the listener either a parsed result with a null message or a null result with
 * a message. The lists are filled only in the constructor, in the order of the JSON arrays.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;

/**
 * One application (4/190): its fields, the steps taken (audits), what this user may do
 * (select_type 0 cancel, 1 audit, 2 nothing) and the groups to pick the next auditors from.
 */
public class OAApplyDetailResult implements Serializable {
    public String apply_time, form_code, apply_name, form_name, audit_name;
    public int status, select_type;
    public final List<OAForm> form = new ArrayList<>();
    public final List<AuditDetail> audits = new ArrayList<>();
    public final List<OAAuditTG> groups = new ArrayList<>();

    OAApplyDetailResult(JSONObject o) {
        apply_time = o.optString("apply_time");
        form_code = o.optString("form_code");
        apply_name = o.optString("apply_name");
        form_name = o.optString("form_name");
        audit_name = o.optString("audit_name");
        status = o.optInt("status");
        // A missing select_type defaults to 2, not to the 0 that plain optInt would give, which
        // would mean cancel.
        select_type = o.optInt("select_type", 2);
        JSONArray a = o.optJSONArray("form");
        // A missing or non-array "form" key leaves the list empty; the same holds for audits and
        // groups below.
        for (int i = 0; a != null && i < a.length(); i++)
            form.add(new OAForm(a.optJSONObject(i)));
        a = o.optJSONArray("audits");
        for (int i = 0; a != null && i < a.length(); i++)
            audits.add(new AuditDetail(a.optJSONObject(i)));
        a = o.optJSONArray("groups");
        for (int i = 0; a != null && i < a.length(); i++)
            groups.add(new OAAuditTG(a.optJSONObject(i).optInt("flow_id"), a.optJSONObject(i)));
    }

    public static void getApplyDetial(Activity activity, PushInfoEntity push, onRequestObjectListener<OAApplyDetailResult> listener) {
        // From a push, the identity is built from the push and form_id comes from originalID_i;
        // form_code is left empty and type_id is 0.
        request(activity, new IdentityBean(push), push.originalID_i, "", 0, listener);
    }

    public static void getApplyDetial(Activity activity, IdentityBean identity, int form_id, String form_code, int type_id,
                                      onRequestObjectListener<OAApplyDetailResult> listener) {
        request(activity, identity, form_id, form_code, type_id, listener);
    }

    /** The blank form to fill in (4/238): its fields and the groups to choose the first auditors from. */
    public static void getFormDetial(Activity activity, IdentityBean identity, int form_id, onRequestObjectListener<OAApplyDetailResult> listener) {
        JSONObject json = new JSONObject();
        try {
            // If a put fails, the trace is printed and the request still goes out with whatever
            // keys were put before the failure.
            UserDateBean.updateAlldate(json, identity);
            json.put("form_id", form_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(activity, 238, json, listener);
    }

    private static void request(Activity activity, IdentityBean identity, int form_id, String form_code, int type_id,
                                final onRequestObjectListener<OAApplyDetailResult> listener) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, identity);
            json.put("form_id", form_id).put("form_code", form_code).put("type_id", type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(activity, 190, json, listener);
    }

    private static void send(Activity activity, int sub, JSONObject json, final onRequestObjectListener<OAApplyDetailResult> listener) {
        // Module 4 with the given sub-command; the JSON travels as a string.
        HostImpl.getHostInterface(activity).startTcp(activity, 4, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // On a transport failure, the result's content becomes the message, with a null
                // result.
                if (!result.isSuccessed()) {
                    listener.onRequestObject(null, result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    // res 0 or below is a refusal carrying the server's reason; res 1 or more
                    // parses the whole object.
                    if (o.optInt("res") <= 0)
                        listener.onRequestObject(null, o.optString("reason"));
                    else
                        listener.onRequestObject(new OAApplyDetailResult(o), null);
                } catch (JSONException e) {
                    // Content that is not a JSON object gives a null result and "数据错误".
                    listener.onRequestObject(null, "数据错误");
                }
            }
        });
    }
}
