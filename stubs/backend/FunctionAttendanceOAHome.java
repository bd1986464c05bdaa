package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FunctionAttendance.aspx (command 4) for the OA home (4/193): the three application lists with
 * their counts (as 4/189 selects them: 1 mine, 2 waiting for me, 3 approved by me) and the forms of
 * the school ("oa_forms" rows {form_id, form_name, school_id}).
 */
public class FunctionAttendanceOAHome {
    public static void register(Backend b) {
        b.handle(4, 193, FunctionAttendanceOAHome::home);
    }

    static Object home(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        int[] count = new int[4];
        for (JSONObject a : req.store.rows("oa_applies")) {
            if (a.optLong("uid") == uid)
                count[1]++;
            if (a.optInt("status") == 0 && Store.contains(a.optJSONArray("auditor_uids"), uid))
                count[2]++;
            if (Store.contains(a.optJSONArray("audited_uids"), uid))
                count[3]++;
        }
        String[] names = {"", "我的申请", "待我审批", "我已审批"};
        JSONArray types = new JSONArray(), forms = new JSONArray();
        for (int i = 1; i <= 3; i++)
            types.put(new JSONObject().put("type_id", i).put("type_name", names[i] + "(" + count[i] + ")"));
        for (JSONObject f : req.store.findAll("oa_forms", "school_id", req.context.optInt("school_id")))
            forms.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name")));
        return new JSONObject().put("res", 1).put("types", types).put("forms", forms);
    }
}
