/*
 * Fetches one page of colleges through EvaluateRequest with sub 243, using the request's filters.
 * Each array entry becomes a SchoolLib with its attribute tags. SchoolLib is Serializable because
 * the college fragments take it in their arguments.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * A page of the college library (29/243) for the request's filters after last_order_id.
 */
public class SchoolListResult {
    public List<SchoolLib> list = new ArrayList<>();

    public static class Attribute implements Serializable {
        public String name;
    }

    public static class SchoolLib implements Serializable {
        public long id;
        public String name, type_name, level_name;
        /**
         * order_id is kept for each college, just as the reply sends it.
         */
        public int order_id;
        public List<Attribute> ats = new ArrayList<>();

        /**
         * Every field uses an opt read, so a missing key gives 0 or an empty string.
         */
        SchoolLib(JSONObject o) {
            id = o.optLong("id");
            name = o.optString("name");
            type_name = o.optString("type_name");
            level_name = o.optString("level_name");
            order_id = o.optInt("order_id");
            JSONArray a = o.optJSONArray("ats");
            for (int i = 0; a != null && i < a.length(); i++) {
                Attribute attribute = new Attribute();
                // A non-object entry in "ats" yields null here and throws; EvaluateRequest then
                // reports its parse-error message.
                attribute.name = a.optJSONObject(i).optString("name");
                ats.add(attribute);
            }
        }
    }

    /**
     * The listener gets the page, or null with the failure text.
     */
    public static void getCollegeListData(Context context, SchoolLibRequest request, final OnResultListener<SchoolListResult> listener) {
        try {
            EvaluateRequest.fetch(context, 243, request.toJson(), new OnResultListener<JSONObject>() {
                @Override
                public void onResult(JSONObject o, String message) {
                    if (o == null) {
                        listener.onResult(null, message);
                        return;
                    }
                    SchoolListResult r = new SchoolListResult();
                    JSONArray a = o.optJSONArray("list");
                    // Keeps the reply's order. A reply with no "list" array gives an empty page
                    // rather than a failure.
                    for (int i = 0; a != null && i < a.length(); i++) r.list.add(new SchoolLib(a.optJSONObject(i)));
                    listener.onResult(r, null);
                }
            });
        } catch (Exception e) {
            // Catches failures from building the JSON body or starting the request, and reports
            // them synchronously.
            listener.onResult(null, e.getMessage());
        }
    }
}
