package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Attendance.aspx (command 4), meeting attendance of issue 8: whether the user manages meetings (4/195: teachers and
 * school admins) and a user's own sign-ins (4/194), from
 * "meeting_signs" rows {order_id, meeting_id, uid, sign_time} and "meetings" rows {id, name, uid}.
 */
public class FunctionAttendanceMeeting {
    public static void register(Backend b) {
        b.handle(4, 194, FunctionAttendanceMeeting::mySigns);
        b.handle(4, 195, FunctionAttendanceMeeting::power);
    }

    static Object power(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        if (u == null)
            throw new Refusal("用户不存在");
        int type = u.optInt("user_type");
        return new JSONObject().put("res", type == Store.TYPE_TEACHER || type == Store.TYPE_SCHOOL_ADMIN ? 1 : 0);
    }

    static Object mySigns(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        int last = req.context.optInt("last_order_id"), size = req.context.optInt("page_size", 20);
        List<JSONObject> rows = req.store.findAll("meeting_signs", "uid", uid);
        rows.sort((a, b) -> b.optInt("order_id") - a.optInt("order_id"));
        JSONArray list = new JSONArray();
        for (JSONObject s : rows) {
            if (last > 0 && s.optInt("order_id") >= last || list.length() == size)
                continue;
            JSONObject m = req.store.find("meetings", "id", s.optLong("meeting_id"));
            JSONObject creator = m == null ? null : req.store.user(m.optLong("uid"));
            list.put(new JSONObject().put("order_id", s.optInt("order_id")).put("meeting_name", m == null ? "" : m.optString("name"))
                    .put("create_name", creator == null ? "" : creator.optString("real_name")).put("sign_time", s.optString("sign_time")));
        }
        return new JSONObject().put("res", 1).put("list", list);
    }
}
