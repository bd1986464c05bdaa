/*
 * Parses the full server record of one lesson-change request and fetches it by request id through
 * SwitchClassRequestUtils.fetch. The constructor copies the scalar fields with optX defaults,
 * builds now from the nested object when present and appends one ChoseTimeTable per element of
 * original. requestLessonChangeDetail reports either a parsed detail or null with a message to its
 * listener.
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
 * A lesson-change request in full (21/241). now is the lesson / teacher it changes to.
 */
public class LessonChangeApplyDetail implements Serializable {
    public int request_id, request_type, last_week, class_id, classroom_id;
    public String begin_date, original_obj, original_course, teacher_name, study_name, filter_name, apply_reason, audit_remark;
    /**
     * teacehr_uid is filled from the JSON key teacher_uid.
     */
    public long teacehr_uid, now_teacher_uid;
    public int study_id, now_study_id;
    /**
     * Stays null when the reply has no now object.
     */
    public ChoseTimeTable now;
    /**
     * Starts empty, so a reply without an original array gives an empty list rather than null.
     */
    public List<ChoseTimeTable> original = new ArrayList<>();

    LessonChangeApplyDetail(JSONObject o) {
        request_id = o.optInt("request_id");
        request_type = o.optInt("request_type");
        last_week = o.optInt("last_week");
        class_id = o.optInt("class_id");
        classroom_id = o.optInt("classroom_id");
        begin_date = o.optString("begin_date");
        original_obj = o.optString("original_obj");
        original_course = o.optString("original_course");
        teacher_name = o.optString("teacher_name");
        study_name = o.optString("study_name");
        filter_name = o.optString("filter_name");
        apply_reason = o.optString("apply_reason");
        audit_remark = o.optString("audit_remark");
        teacehr_uid = o.optLong("teacher_uid");
        now_teacher_uid = o.optLong("now_teacher_uid");
        study_id = o.optInt("study_id");
        now_study_id = o.optInt("now_study_id");
        if (o.optJSONObject("now") != null) now = new ChoseTimeTable(o.optJSONObject("now"));
        JSONArray a = o.optJSONArray("original");
        // The a != null test sits in the loop condition, so a missing array just skips the loop.
        for (int i = 0; a != null && i < a.length(); i++) original.add(new ChoseTimeTable(a.optJSONObject(i)));
    }

    public static void requestLessonChangeDetail(Context context, int request_id, final OnNetRequestListener<LessonChangeApplyDetail> listener) {
        try {
            SwitchClassRequestUtils.fetch(context, 241, new JSONObject().put("request_id", request_id), new OnNetRequestListener<JSONObject>() {
                @Override
                public void onRequest(JSONObject o, String message) {
                    // A null reply becomes a null detail with fetch's message; on success the
                    // message is null.
                    listener.onRequest(o == null ? null : new LessonChangeApplyDetail(o), message);
                }
            });
        } catch (Exception e) {
            // A failure while building the request body is reported synchronously, before any
            // network call.
            listener.onRequest(null, e.getMessage());
        }
    }
}
