/*
 * Holds one notice list row and two static requests sent over the host's TCP connection.
 * getNoticeMessageRequest pages the list and hands the parsed rows to onNoticeMessageListener;
 * deleteSchoolNotice sends ids and reports the ids the server confirms through
 * onDeleteSchoolNoticeListener. Both build their JSON request first; if building fails, the error
 * is only logged and the listener is never called. Rows are parsed with opt getters, so missing
 * keys give empty strings or 0.
 */
package garneRio.EduYunClient.plugin.plugin_notice.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * A row of the school notice list: received notices (status 0 unread) and the user's own
 * (message_type_name "send"). res 1: may be opened; -2 the school's service must be bought (gobuy).
 * Pages (21,105) and deletes (21,106) them.
 */
public class SchoolNoticeInfo {
    /**
     * Page size sent as size with every list request.
     */
    public static final int PAGE_SIZE = 20;
    public long id;
    public String title, context, uid_send_name, reason, gobuy, message_type_name;
    public long uid_send;
    public int has_att, att_count, mes_status, status, res;
    public long get_date;

    public SchoolNoticeInfo(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        context = json.optString("context");
        uid_send = json.optLong("uid_send");
        uid_send_name = json.optString("uid_send_name");
        has_att = json.optInt("has_att");
        att_count = json.optInt("att_count");
        mes_status = json.optInt("mes_status");
        status = json.optInt("status");
        get_date = json.optLong("get_date");
        res = json.optInt("res");
        reason = json.optString("reason");
        gobuy = json.optString("gobuy");
        message_type_name = json.optString("message_type_name");
    }

    /**
     * Callback for getNoticeMessageRequest; msg_count and can_publish are passed on from the
     * answer as they come.
     */
    public interface onNoticeMessageListener {
        /** notices null on failure, with reason. */
        void onNoticeMessage(List<SchoolNoticeInfo> notices, int msg_count, int can_publish, String reason);
    }

    public interface onDeleteSchoolNoticeListener {
        /** The ids the server deleted (none on failure, with reason). */
        void onDeleteSchoolNotice(List<Long> ids, String reason);
    }

    /** Page index (from 1) of the identity's notices whose title or text holds search (all when empty). */
    public static void getNoticeMessageRequest(Context context, int index, String search, IdentityBean identity,
                                               final onNoticeMessageListener listener) {
        try {
            // Sends the identity's uid, child uid, user type, school and class with the page index
            // and size; a null search is sent as an empty string.
            JSONObject json = new JSONObject().put("uid", identity.uid).put("uid_child", identity.uid_child)
                    .put("user_type", identity.user_type).put("school_id", identity.school_id)
                    .put("class_id", identity.class_id).put("index", index).put("size", PAGE_SIZE)
                    .put("search_str", search == null ? "" : search);
            HostImpl.getHostInterface(context).startTcp(context, 21, 105, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On a failed request the listener gets null notices, zero counts and the
                    // result content as the reason.
                    if (!result.isSuccessed()) {
                        listener.onNoticeMessage(null, 0, 0, result.getContent());
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        // A missing list array throws and is reported as a parse failure;
                        // msg_count and can_publish default to 0 when absent.
                        JSONArray array = json.getJSONArray("list");
                        List<SchoolNoticeInfo> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++)
                            list.add(new SchoolNoticeInfo(array.getJSONObject(i)));
                        listener.onNoticeMessage(list, json.optInt("msg_count"), json.optInt("can_publish"), null);
                    } catch (JSONException e) {
                        listener.onNoticeMessage(null, 0, 0, "数据解析失败");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the given notices, or every notice of the list when ids is empty. */
    public static void deleteSchoolNotice(Context context, List<Long> ids, long uid, int user_type, int school_id,
                                          int class_id, final onDeleteSchoolNoticeListener listener) {
        try {
            JSONObject json = new JSONObject().put("uid", uid).put("user_type", user_type).put("school_id", school_id)
                    .put("class_id", class_id).put("ids", new JSONArray(ids));
            HostImpl.getHostInterface(context).startTcp(context, 21, 106, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On a failed request the listener gets this empty list and the result content
                    // as the reason.
                    List<Long> deleted = new ArrayList<>();
                    String reason = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray array = json.getJSONArray("ids");
                            for (int i = 0; i < array.length(); i++)
                                deleted.add(array.getLong(i));
                            // On success the reason becomes the answer's reason field, or an empty
                            // string when that field is absent.
                            reason = json.optString("reason");
                        } catch (JSONException e) {
                            // A parse failure part-way through the ids array keeps the ids already
                            // read.
                            reason = "数据解析失败";
                        }
                    }
                    listener.onDeleteSchoolNotice(deleted, reason);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
