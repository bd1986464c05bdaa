package backend;

import org.json.JSONObject;

/**
 * FunctionClassChat.aspx (command 20), acting on another user: friend requests (20,13, kept in
 * "friend_applies"); on the sender's "friends" row: the remark (20,27), removal (20,24, friend 0)
 * and blocking messages (20,31 type 1) or posts (type 2) through message_allowed / view_allowed.
 */
public class FunctionClassChatUser {
    public static void register(Backend b) {
        b.handle(20, 13, FunctionClassChatUser::apply);
        b.handle(20, 27, FunctionClassChatUser::remark);
        b.handle(20, 24, req -> {
            JSONObject f = friend(req, req.context.optLong("uid", req.uid), req.context.optLong("uid_friend"));
            if (f == null || f.optInt("friend") != 1)
                return 0;
            f.put("friend", 0).put("version", f.optLong("version") + 1);
            return 1;
        });
        b.handle(20, 31, req -> {
            JSONObject f = friend(req, req.context.optLong("uid1", req.uid), req.context.optLong("uid2"));
            int type = req.context.optInt("type");
            if (f == null || type < 1 || type > 2)
                return new JSONObject().put("res", 0);
            f.put(type == 1 ? "message_allowed" : "view_allowed", req.context.optInt("is_allowed"))
                    .put("version", f.optLong("version") + 1);
            return new JSONObject().put("res", 1);
        });
    }

    static JSONObject friend(Request req, long uid, long friendUid) {
        for (JSONObject row : req.store.findAll("friends", "uid", uid))
            if (row.optLong("friend_uid") == friendUid)
                return row;
        return null;
    }

    /** 1 sent, 2 already friends, 4 to oneself, 5 no such user. */
    static Object apply(Request req) throws Exception {
        long from = req.context.optLong("uid_from", req.uid), to = req.context.optLong("uid_to");
        if (from == to)
            return 4;
        if (req.store.user(to) == null)
            return 5;
        JSONObject f = friend(req, from, to);
        if (f != null && f.optInt("friend") == 1)
            return 2;
        req.store.insert("friend_applies", new JSONObject().put("uid_from", from).put("from_name", req.context.optString("from_name"))
                .put("uid_to", to).put("message", req.context.optString("message")).put("status", 0));
        return 1;
    }

    /** 1 when the friend's remark is changed, 0 for someone who is no friend. */
    static Object remark(Request req) throws Exception {
        JSONObject f = friend(req, req.context.optLong("uid", req.uid), req.context.optLong("uid_friend"));
        if (f == null || f.optInt("friend") != 1)
            return 0;
        f.put("remark", req.context.optString("remark")).put("version", f.optLong("version") + 1);
        return 1;
    }
}
