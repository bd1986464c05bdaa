/*
 * Fetches a major's description through EvaluateRequest with sub 245, sending only major_id, and
 * wraps the reply's h5 field.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/** A major's description page (29/245), as HTML. */
public class MajorDetailResult {
    public String h5;

    public static void getMajorDetailResult(Context context, MajorRequest request, final OnResultListener<MajorDetailResult> listener) {
        try {
            // put can throw JSONException before anything is sent; the outer catch reports its
            // message.
            EvaluateRequest.fetch(context, 245, new JSONObject().put("major_id", request.major_id), new OnResultListener<JSONObject>() {
                @Override
                public void onResult(JSONObject o, String message) {
                    if (o == null) {
                        listener.onResult(null, message);
                        return;
                    }
                    MajorDetailResult r = new MajorDetailResult();
                    // A reply without "h5" gives an empty string, which MajorDetailsLeftFragment
                    // shows as its no-data text.
                    r.h5 = o.optString("h5");
                    listener.onResult(r, null);
                }
            });
        } catch (Exception e) {
            listener.onResult(null, e.getMessage());
        }
    }
}
