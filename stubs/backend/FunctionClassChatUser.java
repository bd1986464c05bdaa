package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FunctionClassChat.aspx (command 20), acting on another user: friend requests (20,13, kept in
 * "friend_applies", listed to the receiver by 20,14 as mess_type 1, answered by 20,15; requests to join the groups the asker owns as mess_type 6, the classes he heads as mess_type 2); on the sender's "friends" row: the remark (20,27), removal (20,24, friend 0)
 * and blocking messages (20,31 type 1) or posts (type 2) through message_allowed / view_allowed.
 */
public class FunctionClassChatUser {
    public static void register(Backend b) {
        b.handle(20, 13, FunctionClassChatUser::apply);
        b.handle(20, 14, FunctionClassChatUser::applies);
        b.handle(20, 15, FunctionClassChatUser::confirm);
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
        // 20,50 {uid1, uid2}: 1 when uid1 blocks uid2's messages (message_allowed 0 on uid1's row of uid2), else 0
        b.handle(20, 50, req -> {
            JSONObject f = friend(req, req.context.optLong("uid1", req.uid), req.context.optLong("uid2"));
            return f != null && f.optInt("message_allowed", 1) == 0 ? 1 : 0;
        });
        // 20,51 {uid1, uid2, status}: uid1 blocks (1) or unblocks (0) uid2's messages; a stranger gets a row with friend 0
        b.handle(20, 51, req -> {
            JSONObject f = relation(req, req.context.optLong("uid1", req.uid), req.context.optLong("uid2"));
            if (f == null)
                return 0;
            f.put("message_allowed", req.context.optInt("status") == 1 ? 0 : 1).put("version", f.optLong("version") + 1);
            return 1;
        });
    }

    /** uid's row of another user, a stranger getting one with friend 0; null for no such user. */
    static JSONObject relation(Request req, long uid, long other) throws Exception {
        JSONObject f = friend(req, uid, other);
        if (f == null && req.store.user(other) != null)
            f = req.store.insert("friends", new JSONObject().put("uid", uid).put("friend_uid", other).put("friend", 0));
        return f;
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
        req.store.insert("friend_applies", new JSONObject().put("id", req.store.nextId("friend_applies")).put("uid_from", from).put("from_name", req.context.optString("from_name"))
                .put("uid_to", to).put("message", req.context.optString("message")).put("status", 0)
                .put("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())));
        return 1;
    }

    /** The friend requests sent to uid, newest first, then the requests to join the groups uid owns (mess_type 6). */
    static Object applies(Request req) throws Exception {
        JSONArray list = new JSONArray();
        List<JSONObject> rows = req.store.findAll("friend_applies", "uid_to", req.context.optLong("uid", req.uid));
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject a = rows.get(i), from = req.store.user(a.optLong("uid_from"));
            list.put(new JSONObject().put("mess_type", 1).put("id", a.optLong("id")).put("from", a.optLong("uid_from"))
                    .put("from_name", from == null ? a.optString("from_name") : from.optString("real_name"))
                    .put("message", a.optString("message")).put("status", a.optInt("status")).put("create_date", a.optString("create_date"))
                    .put("img", from == null ? "" : from.optString("img")).put("img_thumbnail", from == null ? "" : from.optString("img_thumbnail")));
        }
        List<JSONObject> owned = req.store.findAll("groups", "creator", req.context.optLong("uid", req.uid));
        owned.addAll(req.store.findAll("classes", "head_teacher_uid", req.context.optLong("uid", req.uid)));
        for (JSONObject g : owned)
            for (JSONObject a : req.store.findAll("class_applies", "class_id", g.optInt("class_id"))) {
                JSONObject from = req.store.user(a.optLong("uid"));
                String names = "";
                for (JSONObject kid : FunctionClassChatJoin.children(req.store, a.optString("child_ids", "0")))
                    names += (names.isEmpty() ? "" : ",") + kid.optString("real_name");
                list.put(new JSONObject().put("mess_type", g.has("head_teacher_uid") ? 2 : 6).put("id", a.optLong("id")).put("from", a.optLong("uid"))
                        .put("from_name", from == null ? "" : from.optString("real_name")).put("class_id", g.optInt("class_id"))
                        .put("class_name", g.optString("class_name", g.optString("class_remark"))).put("message", a.optString("reason")).put("status", a.optInt("status"))
                        .put("create_date", a.optString("create_date")).put("img", from == null ? "" : from.optString("img"))
                        .put("child_ids", a.optString("child_ids")).put("childs_name", names));
            }
        return list;
    }

    /** confirm_type 1 makes both friends, 2 refuses: 1 done, 2 answered before, 0 no such request to uid. */
    static Object confirm(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        JSONObject a = req.store.find("friend_applies", "id", req.context.optLong("apply_id"));
        if (a == null || a.optLong("uid_to") != uid)
            return 0;
        if (a.optInt("status") != 0)
            return 2;
        int type = req.context.optInt("confirm_type");
        a.put("status", type == 1 ? 1 : 2);
        for (long[] pair : type == 1 ? new long[][]{{uid, a.optLong("uid_from")}, {a.optLong("uid_from"), uid}} : new long[0][]) {
            JSONObject f = friend(req, pair[0], pair[1]);
            if (f == null)
                req.store.insert("friends", new JSONObject().put("uid", pair[0]).put("friend_uid", pair[1]).put("friend", 1)
                        .put("mode_type", 0).put("version", 1));
            else
                f.put("friend", 1).put("version", f.optLong("version") + 1);
        }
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
