/*
 * Holds one school activity's details as Gson maps them from the 21/188 reply, with field names
 * matching the reply's keys. getActivityDetailsInfo sends the activity id, the viewer's identity
 * and the "send" or "get" view type. It then hands the parsed entity, or null, to an
 * OnNetRequestListener together with a message.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/** A school activity's detail (21/188), seen as sender ("send") or receiver ("get"). */
public class SchoolActivityDetailsEntity implements Serializable {
    public int res;
    /**
     * Passed on as the listener's message on a parsed reply, so it may be null or empty on
     * success.
     */
    public String reason;
    public long id;
    public int status;
    public long uid_send;
    public String name_send;
    public String title;
    public String content;
    public String publish_date;
    public int mes;
    public String class_ids;
    public String class_names;
    public String group_ids;
    public String group_names;
    public String share_url;
    public String share_title;
    public String share_content;
    public String store_url;
    /**
     * Null when the reply has no mes_pic, since Gson leaves absent fields unset.
     */
    public List<ActivityInfoPic> mes_pic;

    public static class ActivityInfoPic implements Serializable {
        public String img;
        public String img_thumbnail;
    }

    /**
     * The caller supplies the identity, so class_id and school_id come from that bean and not from
     * a stored account.
     */
    public static void getActivityDetailsInfo(Context ctx, long id, IdentityBean identity, String type, final OnNetRequestListener<SchoolActivityDetailsEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("uid", identity.uid).put("user_type", identity.user_type)
                    .put("school_id", identity.school_id).put("class_id", identity.class_id).put("message_type_name", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(ctx).startTcp(ctx, 21, 188, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onRequest(null, result.getContent());
                    return;
                }
                try {
                    // Gson fills fields by name and skips unknown keys; a malformed body throws
                    // and falls into the catch.
                    SchoolActivityDetailsEntity e = new Gson().fromJson(result.getContent(), SchoolActivityDetailsEntity.class);
                    // The entity is delivered even if res reports a refusal, so callers check res.
                    // An empty body makes Gson return null, e.reason then throws, and the catch
                    // reports 数据错误.
                    listener.onRequest(e, e.reason);
                } catch (Exception e) {
                    listener.onRequest(null, "数据错误");
                }
            }
        });
    }
}
