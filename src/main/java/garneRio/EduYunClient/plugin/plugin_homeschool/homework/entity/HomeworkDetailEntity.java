/*
 * Holds one homework's detail reply and fetches it. Both requestHomeworkDetail forms build the ids
 * and page. request then adds the viewer's identity fields, sends request 21/210 with that
 * identity, and turns the reply into an entity through the JSON constructor. The listener gets
 * either an entity with a null message or a null entity with a message, never both. Being
 * Serializable, an entity can travel to another screen as an extra, which is how
 * HomeworkAssignActivity receives it.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * One homework as the viewer sees it (21/210). res 1 shown, 0 reason only, -1 deleted, -2 the
 * class monthly service is not bought (gobuy is its page).
 */
public class HomeworkDetailEntity implements Serializable {
    /**
     * Decides how a screen treats the reply, using the codes in the class comment; the JSON
     * constructor reads it as 0 when the key is absent.
     */
    public int res;
    /**
     * String fields start empty, so an entity built with the no-arg constructor has no null text.
     */
    public String reason = "";
    public String gobuy = "";
    public int mes_send_id;
    public int mes_get_id;
    public long uid_send;
    public String name_send = "";
    public int mes_status;
    public int is_muti_class;
    public String title = "";
    public String content = "";
    public String date = "";
    public String mes_pic = "";
    public String class_ids = "";
    public String class_names = "";
    public int need_submit;
    public String share_title = "";
    public String share_content = "";
    public String share_url = "";

    public HomeworkDetailEntity() {
    }

    /**
     * For missing keys optInt and optLong give 0 and optString gives an empty string, so a partial
     * reply still builds without throwing.
     */
    public HomeworkDetailEntity(JSONObject json) {
        res = json.optInt("res");
        reason = json.optString("reason");
        gobuy = json.optString("gobuy");
        mes_send_id = json.optInt("mes_send_id");
        mes_get_id = json.optInt("mes_get_id");
        uid_send = json.optLong("uid_send");
        name_send = json.optString("name_send");
        mes_status = json.optInt("mes_status");
        is_muti_class = json.optInt("is_muti_class");
        title = json.optString("title");
        content = json.optString("content");
        date = json.optString("date");
        mes_pic = json.optString("mes_pic");
        class_ids = json.optString("class_ids");
        class_names = json.optString("class_names");
        need_submit = json.optInt("need_submit");
        share_title = json.optString("share_title");
        share_content = json.optString("share_content");
        share_url = json.optString("share_url");
    }

    public static void requestHomeworkDetail(Activity activity, int mes_send_id, int mes_get_id, int page, IdentityBean identity,
                                             OnNetRequestListener<HomeworkDetailEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("mes_send_id", mes_send_id).put("mes_get_id", mes_get_id).put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(activity, json, identity, listener);
    }

    /** From a push: originalID_i is the receiver's copy (mes_get_id), the identity the push's. */
    public static void requestHomeworkDetail(Activity activity, PushInfoEntity push, OnNetRequestListener<HomeworkDetailEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            // A push carries only the receiver's copy, so the sent id goes out as 0 and page 0 is
            // asked for.
            json.put("mes_send_id", 0).put("mes_get_id", push.originalID_i).put("page", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The identity comes from the push, not the logged-in account, so the request is made as
        // the user the push was meant for.
        request(activity, json, new IdentityBean(push), listener);
    }

    private static void request(Activity activity, JSONObject json, IdentityBean identity,
                                final OnNetRequestListener<HomeworkDetailEntity> listener) {
        try {
            // Added after the caller's keys, so both request forms share one set of identity
            // fields.
            json.put("uid", identity.uid).put("user_type", identity.user_type).put("school_id", identity.school_id)
                    .put("class_id", identity.class_id).put("uid_child", identity.uid_child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The identity goes to startTcp as well as into the body.
        HostImpl.getHostInterface(activity).startTcp(activity, 21, 210, json.toString(), identity, new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onRequest(null, result.getContent());
                    return;
                }
                try {
                    // A reply that parses but carries an error res still comes back as an entity;
                    // the caller has to check res.
                    listener.onRequest(new HomeworkDetailEntity(new JSONObject(result.getContent())), null);
                } catch (JSONException e) {
                    listener.onRequest(null, "数据错误");
                }
            }
        });
    }
}
