package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FunctionClassChat.aspx (command 20), a class or group chat's settings: mute all members on
 * (20,57) or off (20,58), allowed to the owner and the class's teachers; sets "is_gag" on the
 * class or group row that 20,45 reads back; a friend's do-not-disturb (20,43), its "mode_type" on
 * the sender's "friends" row that 20,1 reads back. A group's settings (20,8); leaving a family
 * circle (20,38) or a group (22,35) and dissolving a group (22,32), read back by 22,21 and 22,33.
 */
public class FunctionClassChatChat {
    public static void register(Backend b) {
        b.handle(20, 57, req -> gag(req, 1));
        b.handle(20, 58, req -> gag(req, 0));
        b.handle(20, 43, FunctionClassChatChat::avoid);
        b.handle(20, 8, FunctionClassChatChat::groupInfo);
        b.handle(20, 38, req -> leave(req, "circles") ? 1 : 0);
        b.handle(22, 35, req -> new JSONObject().put("res", leave(req, "groups") ? 1 : 0));
        b.handle(22, 32, req -> {
            JSONObject row = req.store.find("groups", "class_id", req.context.optInt("class_id"));
            if (row == null || row.optLong("creator") != req.context.optLong("uid", req.uid))
                return new JSONObject().put("res", 0);
            req.store.delete("groups", "class_id", row.optInt("class_id"));
            return new JSONObject().put("res", 1);
        });
    }

    /** 20,8 {classid, uid}: a group's settings as the member sees them (name, owner, join type, notice, mute). */
    static Object groupInfo(Request req) throws Exception {
        JSONObject row = req.store.find("groups", "class_id", req.context.optInt("classid"));
        if (row == null)
            throw new Refusal("该群组已解散");
        JSONObject card = req.store.find("group_cards", "key", row.optInt("class_id") + ":" + req.context.optLong("uid", req.uid));
        return new JSONObject().put("creator", row.optLong("creator")).put("validate_type", row.optInt("validate_type", 1))
                .put("name", row.optString("class_name", row.optString("class_remark"))).put("class_check_name", row.optString("class_check_name"))
                .put("topic", row.optString("topic")).put("nickname", card == null ? "" : card.optString("nickname")).put("is_gag", row.optInt("is_gag"));
    }

    /** A member other than the owner leaves a family circle (20,38) or a group (22,35). */
    static boolean leave(Request req, String table) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        JSONObject row = req.store.find(table, "class_id", req.context.optInt("class_id"));
        JSONArray members = row == null ? null : row.optJSONArray("members");
        for (int i = 0; members != null && row.optLong("creator") != uid && i < members.length(); i++)
            if (members.getLong(i) == uid) {
                members.remove(i);
                return true;
            }
        return false;
    }

    /** 1 set (a stranger gets a "friends" row with friend 0), 0 for no such user. */
    static Object avoid(Request req) throws Exception {
        JSONObject f = FunctionClassChatUser.relation(req, req.context.optLong("uid_from", req.uid), req.context.optLong("uid_to"));
        if (f == null)
            return 0;
        f.put("mode_type", req.context.optInt("mode_type"));
        return 1;
    }

    static Object gag(Request req, int on) throws Exception {
        int id = req.context.optInt("class_id");
        long uid = req.context.optLong("uid", req.uid);
        String table = req.store.find("classes", "class_id", id) != null ? "classes" : "groups";
        JSONObject row = req.store.find(table, "class_id", id);
        if (row == null)
            return new JSONObject().put("res", -1).put("reason", "该群已解散");
        JSONObject user = req.store.user(uid);
        boolean teacher = "classes".equals(table) && user != null && user.optInt("user_type") == Store.TYPE_TEACHER
                && Store.contains(user.optJSONArray("class_ids"), id);
        if (row.optLong("head_teacher_uid", row.optLong("creator")) != uid && !teacher)
            return new JSONObject().put("res", 0).put("reason", "只有群主和管理员可以设置禁言");
        req.store.update(table, "class_id", id, new JSONObject().put("is_gag", on));
        return new JSONObject().put("res", 1);
    }
}
