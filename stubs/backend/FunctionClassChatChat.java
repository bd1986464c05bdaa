package backend;

import org.json.JSONObject;

/**
 * FunctionClassChat.aspx (command 20), a class or group chat's settings: mute all members on
 * (20,57) or off (20,58), allowed to the owner and the class's teachers; sets "is_gag" on the
 * class or group row that 20,45 reads back; a friend's do-not-disturb (20,43), its "mode_type" on
 * the sender's "friends" row that 20,1 reads back.
 */
public class FunctionClassChatChat {
    public static void register(Backend b) {
        b.handle(20, 57, req -> gag(req, 1));
        b.handle(20, 58, req -> gag(req, 0));
        b.handle(20, 43, FunctionClassChatChat::avoid);
    }

    /** 1 set, 0 for someone who is no friend. */
    static Object avoid(Request req) throws Exception {
        JSONObject f = FunctionClassChatUser.friend(req, req.context.optLong("uid_from", req.uid), req.context.optLong("uid_to"));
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
