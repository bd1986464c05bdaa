/*
 * Reads the college library's filter options through EvaluateRequest with sub 242. Each option
 * group is turned into a list of SDEnum, and the selected ids are read alongside. The static list
 * helper is package-visible, and SchoolDetailBean uses it to parse majors.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * The college library's filters (29/242): areas, types, levels and attributes, with the ids in force.
 */
public class SchoolLibFilterEntity {
    /**
     * These stay null on a bare instance; getSchoolList assigns all four, each as a list that may
     * be empty.
     */
    public List<SDEnum> area, type, level, attribute;
    public int area_id, type_id, level_id, attribute_id;

    /**
     * Never returns null. A null or missing array gives an empty list, and each entry becomes one
     * SDEnum in array order.
     */
    static List<SDEnum> list(JSONArray a) {
        List<SDEnum> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(new SDEnum(a.optJSONObject(i)));
        return list;
    }

    /**
     * Despite its name, this method fetches the filter options with sub 242, not the college list
     * itself.
     */
    public static void getSchoolList(Context context, SchoolLibRequest request, final OnResultListener<SchoolLibFilterEntity> listener) {
        try {
            EvaluateRequest.fetch(context, 242, request.toJson(), new OnResultListener<JSONObject>() {
                @Override
                public void onResult(JSONObject o, String message) {
                    if (o == null) {
                        listener.onResult(null, message);
                        return;
                    }
                    SchoolLibFilterEntity e = new SchoolLibFilterEntity();
                    e.area = list(o.optJSONArray("area"));
                    e.type = list(o.optJSONArray("type"));
                    e.level = list(o.optJSONArray("level"));
                    e.attribute = list(o.optJSONArray("attribute"));
                    // A missing id reads as 0.
                    e.area_id = o.optInt("area_id");
                    e.type_id = o.optInt("type_id");
                    e.level_id = o.optInt("level_id");
                    e.attribute_id = o.optInt("attribute_id");
                    listener.onResult(e, null);
                }
            });
        } catch (Exception e) {
            // Catches failures from building the JSON body or starting the request, and reports
            // them synchronously.
            listener.onResult(null, e.getMessage());
        }
    }
}
