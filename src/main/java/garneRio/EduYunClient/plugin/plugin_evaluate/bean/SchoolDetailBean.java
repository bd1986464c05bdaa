/*
 * Fetches one college through EvaluateRequest with sub 244 and flattens the reply into three
 * parts: the introduction text, the major enums and ready-to-show score-line strings. The bean is
 * Serializable so the fragments can carry it in their arguments.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * One college (29/244): its introduction, majors and admission score lines.
 */
public class SchoolDetailBean implements Serializable {
    public String introduction;
    public List<SDEnum> majors = new ArrayList<>();
    public List<String> lines = new ArrayList<>();

    public static void getCollegeDatail(Context context, SchoolLibRequest request, final OnResultListener<SchoolDetailBean> listener) {
        try {
            EvaluateRequest.fetch(context, 244, request.toJson(), new OnResultListener<JSONObject>() {
                @Override
                public void onResult(JSONObject o, String message) {
                    if (o == null) {
                        listener.onResult(null, message);
                        return;
                    }
                    SchoolDetailBean b = new SchoolDetailBean();
                    b.introduction = o.optString("introduction");
                    // Reuses SchoolLibFilterEntity.list, which returns an empty list when "majors"
                    // is missing.
                    b.majors = SchoolLibFilterEntity.list(o.optJSONArray("majors"));
                    JSONArray l = o.optJSONArray("lines");
                    for (int i = 0; l != null && i < l.length(); i++) {
                        JSONObject line = l.optJSONObject(i);
                        // Each line is formatted as year, batch, then score. Missing numbers print
                        // as 0 and a missing batch prints as an empty string, so {"batch":"X"}
                        // gives "0年 X 0分".
                        b.lines.add(line.optInt("year") + "年 " + line.optString("batch") + " " + line.optInt("score") + "分");
                    }
                    listener.onResult(b, null);
                }
            });
        } catch (Exception e) {
            // Catches failures from building the JSON body or starting the request, and reports
            // them synchronously.
            listener.onResult(null, e.getMessage());
        }
    }
}
