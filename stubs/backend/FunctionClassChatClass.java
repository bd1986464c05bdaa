package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** FunctionClassChat.aspx (command 20), the class screens' part: admins, binding a class to a school. */
public class FunctionClassChatClass {

    public static void register(Backend b) {
        b.handle(20, 4, FunctionClassChatClass::setAdmin);
        b.handle(20, 26, FunctionClassChatClass::searchSchools);
        b.handle(20, 28, FunctionClassChatClass::applySchool);
        b.handle(20, 36, FunctionClassChatClass::quitSchool);
        b.handle(20, 160, FunctionClassChatClass::closeness);
    }

    /** The class's owner sets a member's admin level {uid, uid_from, class_id, user_identity}: 1 done, 0 refused. */
    static Object setAdmin(Request req) throws Exception {
        int classId = req.context.optInt("class_id");
        long target = req.context.optLong("uid");
        JSONObject cls = req.store.find("classes", "class_id", classId);
        if (cls == null || cls.optLong("head_teacher_uid") != req.context.optLong("uid_from", req.uid))
            return 0;
        boolean member = false;
        for (JSONObject m : FunctionContacts.members(req.store, FunctionContacts.KIND_CLASS, classId))
            member |= m.getLong("uid") == target;
        if (!member || target == cls.optLong("head_teacher_uid"))
            return 0;
        req.store.delete("class_admins", "key", classId + ":" + target);
        req.store.insert("class_admins", new JSONObject().put("key", classId + ":" + target).put("class_id", classId).put("uid", target)
                .put("user_identity", req.context.optInt("user_identity", 4)));
        return 1;
    }

    /** Schools by id (a numeric school_id) or by a part of the name, each with its admins as contacts. */
    static Object searchSchools(Request req) throws Exception {
        int id = req.context.optInt("school_id");
        String name = req.context.optString("name");
        JSONArray out = new JSONArray();
        for (JSONObject s : req.store.rows("schools")) {
            if (id != 0 ? s.optInt("school_id") != id : name.isEmpty() || !s.optString("school_name").contains(name))
                continue;
            JSONArray list = new JSONArray();
            for (JSONObject u : req.store.findAll("users", "user_type", Store.TYPE_SCHOOL_ADMIN))
                if (u.optInt("school_id") == s.optInt("school_id"))
                    list.put(new JSONObject().put("user_name", u.optString("real_name")).put("tel", u.optString("account")));
            out.put(new JSONObject().put("id", s.optInt("school_id")).put("name", s.optString("school_name"))
                    .put("address", s.optString("address")).put("list", list));
        }
        return out;
    }

    /** A class owner asks a school to take in classes {class_ids "1,2", reason, create_uid, school_id}. */
    static Object applySchool(Request req) throws Exception {
        int schoolId = req.context.optInt("school_id");
        if (req.store.find("schools", "school_id", schoolId) == null)
            throw new Refusal("学校不存在");
        String reason = req.context.optString("reason").trim();
        if (reason.isEmpty())
            throw new Refusal("请填写你的加入申请");
        String[] ids = req.context.optString("class_ids").split(",");
        for (String s : ids) {
            JSONObject cls = req.store.find("classes", "class_id", Integer.parseInt(s.trim()));
            if (cls == null || cls.optLong("head_teacher_uid") != req.uid)
                throw new Refusal("只有班级创建者可以申请加入学校");
            if (cls.optInt("school_id") != 0)
                throw new Refusal(cls.optString("class_name") + "已加入学校");
        }
        for (String s : ids)
            req.store.insert("school_applies", new JSONObject().put("id", req.store.nextId("school_applies"))
                    .put("class_id", Integer.parseInt(s.trim())).put("school_id", schoolId).put("reason", reason)
                    .put("create_uid", req.uid).put("status", 0));
        return 1;
    }

    /** Closeness in percent of a class's members to one of its users {class_id, uid}: [{uid, closeness}]. */
    static Object closeness(Request req) throws Exception {
        int classId = req.context.optInt("class_id");
        long uid = req.context.optLong("uid", req.uid);
        JSONArray out = new JSONArray();
        for (JSONObject row : req.store.findAll("closeness", "class_id", classId))
            if (row.optLong("uid") == uid)
                out.put(new JSONObject().put("uid", row.optLong("member_uid")).put("closeness", row.optInt("percent")));
        return out;
    }

    /** The class's owner unbinds it from its school {school_id, class_id, uid}: 1 done, 2 not the owner, 0 not bound there. */
    static Object quitSchool(Request req) throws Exception {
        JSONObject cls = req.store.find("classes", "class_id", req.context.optInt("class_id"));
        if (cls == null || cls.optInt("school_id") == 0 || cls.optInt("school_id") != req.context.optInt("school_id"))
            return 0;
        if (cls.optLong("head_teacher_uid") != req.uid)
            return 2;
        cls.put("school_id", 0);
        return 1;
    }
}
