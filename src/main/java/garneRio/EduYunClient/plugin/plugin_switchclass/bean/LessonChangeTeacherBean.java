/*
 * Fetches the teachers a request can be handed to, keyed by request_id, and parses each array
 * element field by field into a LessonChangeTeacher. The bean reaches the listener only after the
 * whole list is read; a failed request passes null and the message.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The teachers free to substitute for a request (21/244), each with the subject they teach.
 */
public class LessonChangeTeacherBean {
    public List<LessonChangeTeacher> list = new ArrayList<>();

    public static class LessonChangeTeacher implements Serializable {
        /**
         * The teacher's uid as the server sends it under the key id.
         */
        public long id;
        public String name;
        public int study_id;
        public String study_name;
    }

    public static void getTeachers(Context context, int request_id, final OnNetRequestListener<LessonChangeTeacherBean> listener) {
        try {
            // Only request_id is sent; the reply is parsed here, not in fetch.
            SwitchClassRequestUtils.fetch(context, 244, new JSONObject().put("request_id", request_id), new OnNetRequestListener<JSONObject>() {
                @Override
                public void onRequest(JSONObject o, String message) {
                    if (o == null) {
                        listener.onRequest(null, message);
                        return;
                    }
                    LessonChangeTeacherBean bean = new LessonChangeTeacherBean();
                    JSONArray a = o.optJSONArray("list");
                    // The null check on a in the loop condition turns a missing list into an empty
                    // bean.
                    for (int i = 0; a != null && i < a.length(); i++) {
                        JSONObject t = a.optJSONObject(i);
                        LessonChangeTeacher teacher = new LessonChangeTeacher();
                        teacher.id = t.optLong("id");
                        teacher.name = t.optString("name");
                        teacher.study_id = t.optInt("study_id");
                        teacher.study_name = t.optString("study_name");
                        bean.list.add(teacher);
                    }
                    // Success always carries a null message.
                    listener.onRequest(bean, null);
                }
            });
        } catch (Exception e) {
            // An error while building the body is reported before any network call.
            listener.onRequest(null, e.getMessage());
        }
    }
}
