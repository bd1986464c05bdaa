/*
 * Loads and parses the lesson-change request summaries for the current user.
 * getLessonChangeApplyList sends the stored uid and list_type through
 * SwitchClassRequestUtils.fetch, turns each element of the reply's list array into a
 * LessonChangeApply and hands the filled bean to the listener. Failures arrive as a null bean plus
 * the message.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Lesson-change requests (21/240): mine (list_type 0) or those I review (list_type 1).
 */
public class LessonChangeApplyListBean {
    public List<LessonChangeApply> list = new ArrayList<>();

    /**
     * Serializable so a summary can travel as an Intent extra to the detail screen.
     */
    public static class LessonChangeApply implements Serializable {
        public int request_id;
        public int type;//0 待我审核，可操作
        public int request_type;//1 代课 2 对换 3 走班
        public int status;//0 待审核 1 同意 2 不同意
        public String apply_name, original_course, begin_date, status_name;

        LessonChangeApply(JSONObject o) {
            request_id = o.optInt("request_id");
            type = o.optInt("type");
            request_type = o.optInt("request_type");
            status = o.optInt("status");
            apply_name = o.optString("apply_name");
            original_course = o.optString("original_course");
            begin_date = o.optString("begin_date");
            status_name = o.optString("status_name");
        }
    }

    public static void getLessonChangeApplyList(Context context, int list_type, final OnNetRequestListener<LessonChangeApplyListBean> listener) {
        try {
            // The uid comes from the shared account data, not from the caller.
            JSONObject json = new JSONObject().put("uid", BaseData.getInstance(context).uid).put("list_type", list_type);
            SwitchClassRequestUtils.fetch(context, 240, json, new OnNetRequestListener<JSONObject>() {
                @Override
                public void onRequest(JSONObject o, String message) {
                    // A failed or unparseable reply passes fetch's message through unchanged.
                    if (o == null) {
                        listener.onRequest(null, message);
                        return;
                    }
                    LessonChangeApplyListBean bean = new LessonChangeApplyListBean();
                    JSONArray a = o.optJSONArray("list");
                    // A missing list array leaves the bean with an empty list, which callers show
                    // as no requests.
                    for (int i = 0; a != null && i < a.length(); i++) bean.list.add(new LessonChangeApply(a.optJSONObject(i)));
                    // The message is null on success.
                    listener.onRequest(bean, null);
                }
            });
        } catch (Exception e) {
            // JSON building errors are reported synchronously with the exception's message.
            listener.onRequest(null, e.getMessage());
        }
    }
}
