package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** FunctionClassChat.aspx (command 20): friends and class chat; classes, circles and groups by id. */
public class FunctionClassChat {

    public static void register(Backend b) {
        b.handle(20, 1, FunctionClassChat::friendChanges);
        b.handle(20, 2, FunctionClassChat::personInfo);
        b.handle(20, 45, FunctionClassChat::lookup);
    }

    /**
     * The sender's friend relations changed since the asked version (person/FriendImpl): rows of
     * "friends" {uid, friend_uid, friend, remark, status, message_allowed, view_allowed, mode_type,
     * version, relation_time}, each with the friend's person fields; friend 0 is a friend removed.
     */
    static Object friendChanges(Request req) throws Exception {
        long since = req.context.optLong("version");
        JSONArray out = new JSONArray();
        for (JSONObject row : req.store.findAll("friends", "uid", req.uid)) {
            JSONObject u = req.store.user(row.optLong("friend_uid"));
            if (u == null || row.optLong("version") <= since)
                continue;
            JSONObject f = FunctionContacts.person(u);
            relation(row, f);
            out.put(f);
        }
        return new JSONObject().put("friends", out);
    }

    /**
     * A user's page as the sender sees it (person/FriendImpl.requestPersonInfo): person fields, the
     * sender's relation to them (friend 0 for a stranger), and in "ex" the user's gender, "signature"
     * (as remark), albumlist, closeness_amount, is_home_tutor, train_center_id and "gifts" rows.
     */
    static Object personInfo(Request req) throws Exception {
        long uid = req.context.optLong("uid");
        JSONObject u = req.store.user(uid);
        if (u == null)
            throw new Refusal("用户不存在");
        JSONObject out = FunctionContacts.person(u).put("friend", 0).put("version", 0);
        for (JSONObject row : req.store.findAll("friends", "uid", req.uid))
            if (row.optLong("friend_uid") == uid)
                relation(row, out);
        JSONArray gifts = new JSONArray();
        for (JSONObject g : req.store.findAll("gifts", "uid", uid))
            gifts.put(g);
        return out.put("ex", new JSONObject().put("remark", u.optString("signature")).put("gender", u.optInt("gender", -1))
                .put("albumlist", u.has("albumlist") ? u.getJSONArray("albumlist") : new JSONArray())
                .put("closeness_amount", u.optInt("closeness_amount")).put("is_home_tutor", u.optInt("is_home_tutor"))
                .put("train_center_id", u.optInt("train_center_id")).put("gifts", gifts));
    }

    private static void relation(JSONObject row, JSONObject out) throws Exception {
        for (String key : new String[]{"friend", "remark", "status", "message_allowed", "view_allowed", "mode_type",
                "version", "relation_time"})
            if (row.has(key))
                out.put(key, row.get(key));
    }

    /**
     * A class (class_type 0), circle (1) or group (2) by id, as a scanned code or an invite names it,
     * with the asker's place: flag 1 member, user_identity 1 owner / 2 teacher / 3 member. No
     * class_info when there is no such id.
     */
    static Object lookup(Request req) throws Exception {
        int id = req.context.optInt("class_id");
        long uid = req.context.optLong("uid", req.uid);
        JSONObject row = req.store.find("classes", "class_id", id);
        List<Long> members = new ArrayList<>();
        long owner;
        int type = 0;
        if (row != null) {
            for (JSONObject u : req.store.rows("users"))
                if (Store.contains(u.optJSONArray("class_ids"), id))
                    members.add(u.getLong("uid"));
            owner = row.optLong("head_teacher_uid");
        } else {
            row = req.store.find("groups", "class_id", id);
            if (row == null)
                row = req.store.find("circles", "class_id", id);
            if (row == null)
                return new JSONObject().put("flag", 0);
            JSONArray m = row.optJSONArray("members");
            for (int i = 0; m != null && i < m.length(); i++)
                members.add(m.getLong(i));
            owner = row.optLong("creator");
            type = row.optInt("class_type", 2);
        }
        JSONObject creator = req.store.user(owner);
        JSONObject asker = req.store.user(uid);
        boolean member = members.contains(uid) || owner == uid;
        int identity = owner == uid ? 1 : asker != null && asker.optInt("user_type") == Store.TYPE_TEACHER && type == 0 ? 2 : 3;
        JSONObject info = new JSONObject().put("class_id", id).put("class_type", type)
                .put("name", row.optString("class_name", row.optString("name")))
                .put("class_remark", row.optString("class_remark")).put("chatroom_user_count", members.size())
                .put("creator", owner).put("creator_name", creator == null ? "" : creator.optString("real_name"))
                .put("creator_tel", creator == null ? "" : creator.optString("account"))
                .put("class_addr", row.optString("class_addr")).put("news", row.optString("news"))
                .put("topic", row.optString("topic")).put("is_gag", row.optInt("is_gag"));
        boolean applied = false;
        for (JSONObject a : req.store.findAll("class_applies", "class_id", id))
            applied |= a.optLong("uid") == uid && a.optInt("status") == 0;
        return new JSONObject().put("flag", member ? 1 : 0).put("user_identity", member ? identity : 0)
                .put("validate_type", row.optInt("validate_type", 1))
                .put("is_full", members.size() >= row.optInt("max_count", 500) ? 1 : 0)
                .put("is_validated", applied ? 1 : 0).put("class_info", info);
    }
}
