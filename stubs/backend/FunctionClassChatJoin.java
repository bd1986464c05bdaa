package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FunctionClassChat.aspx (20) and FunctionContacts.aspx (22), a class's or group's card and joining it:
 * 20,5 the card, 20,9 its name (remark), 20,161 join at once or apply ("class_applies"), 22,30 a group application, 22,31 and 20,11 the answer to a group's or class's.
 */
public class FunctionClassChatJoin {

    public static void register(Backend b) {
        b.handle(20, 5, FunctionClassChatJoin::card);
        b.handle(20, 9, FunctionClassChatJoin::rename);
        b.handle(20, 161, FunctionClassChatJoin::join);
        b.handle(22, 30, req -> {
            req.context.put("reason", req.context.optString("message")).put("child_ids", "0");
            return join(req);
        });
        b.handle(22, 31, FunctionClassChatJoin::confirm);
        b.handle(20, 11, FunctionClassChatJoin::confirm);
    }

    /** {apply_id, confirm_type, uid}: the group's owner or class's head teacher lets the applicant (or his children) in (1) or refuses (2): 1 done, else 0. */
    static Object confirm(Request req) throws Exception {
        JSONObject a = req.store.find("class_applies", "id", req.context.optLong("apply_id"));
        JSONObject row = a == null ? null : row(req, a.optInt("class_id"));
        if (row == null || a.optInt("status") != 0 || row.optLong("head_teacher_uid", row.optLong("creator")) != req.context.optLong("uid", req.uid))
            return 0;
        a.put("status", req.context.optInt("confirm_type") == 1 ? 1 : 2);
        if (a.optInt("status") == 1)
            enter(req, row, a.optInt("class_id"), a.optLong("uid"), a.optString("child_ids", "0"));
        return 1;
    }

    static JSONObject row(Request req, int id) throws Exception {
        JSONObject row = req.store.find("classes", "class_id", id);
        if (row == null) row = req.store.find("groups", "class_id", id);
        if (row == null) row = req.store.find("circles", "class_id", id);
        return row;
    }

    static Object card(Request req) throws Exception {
        int id = req.context.optInt("class_id");
        JSONObject look = (JSONObject) FunctionClassChat.lookup(req);
        JSONObject info = look.optJSONObject("class_info");
        if (info == null)
            throw new Refusal("该班级或群组不存在或已解散");
        JSONObject row = row(req, id);
        return new JSONObject().put("class_id", id).put("class_type", info.optInt("class_type"))
                .put("name", row.optString("class_name", row.optString("name"))).put("class_remark", row.optString("class_remark"))
                .put("topic", row.optString("topic")).put("addr", row.optString("class_addr"))
                .put("member_count", info.optInt("chatroom_user_count")).put("tel", info.optString("creator_tel"))
                .put("creator_name", info.optString("creator_name")).put("create_uid", info.optLong("creator"))
                .put("qr_code", "").put("create_date", row.optString("create_date", ""))
                .put("user_identity", look.optInt("user_identity")).put("flag", look.optInt("flag"))
                .put("validate_type", look.optInt("validate_type")).put("is_full", look.optInt("is_full"))
                .put("is_solid_school", row.optInt("school_id") != 0 ? 1 : 0)
                .put("is_validated", row.optInt("is_validated", row.optInt("school_id") != 0 ? 1 : 0));
    }

    /** Only the owner renames {class_id, login_user_id, name}: {res 1} or {res 0}. */
    static Object rename(Request req) throws Exception {
        JSONObject row = row(req, req.context.optInt("class_id"));
        long uid = req.context.optLong("login_user_id", req.uid);
        if (row == null || row.optLong("head_teacher_uid", row.optLong("creator")) != uid)
            return new JSONObject().put("res", 0);
        row.put("class_remark", req.context.optString("name").trim());
        return new JSONObject().put("res", 1);
    }

    /** {uid, class_id, reason, child_ids}: 1 joined (validate_type 0) or applied. */
    static Object join(Request req) throws Exception {
        int id = req.context.optInt("class_id");
        long uid = req.context.optLong("uid", req.uid);
        JSONObject look = (JSONObject) FunctionClassChat.lookup(req);
        JSONObject row = row(req, id);
        if (row == null)
            throw new Refusal("该班级或群组不存在或已解散");
        if (look.optInt("flag") == 1)
            throw new Refusal("您已是成员");
        if (look.optInt("is_full") == 1)
            throw new Refusal("人数已满");
        if (look.optInt("is_validated") == 1)
            throw new Refusal("您的申请正在等待验证");
        String childIds = req.context.optString("child_ids", "0");
        if (look.optInt("validate_type") == 0) {
            enter(req, row, id, uid, childIds);
            return 1;
        }
        req.store.insert("class_applies", new JSONObject().put("id", req.store.nextId("class_applies")).put("class_id", id)
                .put("uid", uid).put("reason", req.context.optString("reason")).put("child_ids", childIds).put("status", 0)
                .put("create_date", FunctionClassChatClass.now()));
        return 1;
    }

    /** A group takes uid as a member; a class takes a parent's named children, or anyone else himself. */
    static void enter(Request req, JSONObject row, int id, long uid, String childIds) throws Exception {
        if (req.store.find("classes", "class_id", id) == null) {
            row.put("members", (row.optJSONArray("members") == null ? new JSONArray() : row.getJSONArray("members")).put(uid));
        } else {
            JSONObject user = req.store.user(uid);
            if (user.optInt("user_type") == Store.TYPE_PARENT) {
                for (JSONObject child : children(req.store, childIds))
                    addClass(child, id);
            } else {
                addClass(user, id);
            }
        }
    }

    /** The users that an application's child_ids ("0" or empty: none) names. */
    static java.util.List<JSONObject> children(Store store, String childIds) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (String c : childIds.split(",")) {
            JSONObject child = c.trim().isEmpty() || "0".equals(c.trim()) ? null : store.user(Long.parseLong(c.trim()));
            if (child != null)
                list.add(child);
        }
        return list;
    }

    static void addClass(JSONObject user, int classId) throws Exception {
        if (user == null || Store.contains(user.optJSONArray("class_ids"), classId)) return;
        if (user.optJSONArray("class_ids") == null) user.put("class_ids", new JSONArray());
        user.getJSONArray("class_ids").put(classId);
    }
}
