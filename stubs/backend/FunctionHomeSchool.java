package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * FunctionHomeSchool.aspx (command 21): the home-school message records. "module_messages" rows
 * {uid, uid_child, module, kind, status} are the messages a user received in a module (status 0
 * unread, 1 read; kind "daily" / "room" / "manual" for attendance). A notice's message counts from its plan_time.
 */
public class FunctionHomeSchool {
    public static void register(Backend b) {
        b.handle(21, 80, FunctionHomeSchool::moduleUnread);
        b.handle(21, 81, FunctionHomeSchool::moduleReadAll);
    }

    /** The module's unread messages of the user (for that child, if one is named), by kind. */
    static Object moduleUnread(Request req) throws Exception {
        int count = 0;
        JSONObject answer = new JSONObject().put("daily", 0).put("room", 0).put("manual", 0);
        for (JSONObject m : unread(req)) {
            count++;
            String kind = m.optString("kind");
            if (answer.has(kind))
                answer.put(kind, answer.optInt(kind) + 1);
        }
        return answer.put("res", 1).put("count", count);
    }

    /** Marks them read; count: how many were. */
    static Object moduleReadAll(Request req) throws Exception {
        int count = 0;
        for (JSONObject m : unread(req)) {
            m.put("status", 1);
            count++;
        }
        return new JSONObject().put("res", 1).put("count", count);
    }

    private static List<JSONObject> unread(Request req) {
        long uid = req.context.optLong("uid", req.uid);
        int module = req.context.optInt("module");
        long child = req.context.optLong("uid_child");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : req.store.findAll("module_messages", "uid", uid))
            if (m.optInt("module") == module && m.optInt("status") == 0
                    && (child == 0 || m.optLong("uid_child") == child) && FunctionHomeSchoolNotice.due(req.store, m))
                list.add(m);
        return list;
    }
}
