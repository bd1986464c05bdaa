package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FunctionContacts.aspx (command 22), the "find by number" search (22,24 {key, uid}): the class or
 * group with that id and the user with that uid or account, as {list: [{type 0 class / 1 group /
 * 2 user, original_id, is_related (member or friend), name, real_name, imgs}]}; creating a group (22,26).
 */
public class FunctionContactsSearch {
    public static void register(Backend b) {
        b.handle(22, 24, FunctionContactsSearch::search);
        b.handle(22, 26, FunctionContactsSearch::createGroup);
    }

    /**
     * 22,26 {name, creator, creator_name, remark, addr}: a new group with its creator as only member,
     * listed by 22,33 → {res: its id}; -1 without a name, -2 once the creator has 20 groups.
     */
    static Object createGroup(Request req) throws Exception {
        String name = req.context.optString("name").trim();
        long creator = req.context.optLong("creator", req.uid);
        if (name.isEmpty())
            return new JSONObject().put("res", -1);
        if (req.store.findAll("groups", "creator", creator).size() >= 20)
            return new JSONObject().put("res", -2);
        int id = (int) Math.max(req.store.nextId("classes"), Math.max(req.store.nextId("groups"), req.store.nextId("circles")));
        req.store.insert("groups", new JSONObject().put("class_id", id).put("class_type", 2).put("class_remark", name)
                .put("news", req.context.optString("remark")).put("addr", req.context.optString("addr"))
                .put("creator", creator).put("members", new JSONArray().put(creator)));
        return new JSONObject().put("res", id);
    }

    static Object search(Request req) throws Exception {
        String key = req.context.optString("key").trim();
        long uid = req.context.optLong("uid", req.uid);
        JSONArray list = new JSONArray();
        for (int type = 0; type < 2 && key.matches("\\d{1,9}"); type++) {
            int kind = type == 0 ? FunctionContacts.KIND_CLASS : FunctionContacts.KIND_GROUP;
            JSONObject row = req.store.find(type == 0 ? "classes" : "groups", "class_id", Integer.parseInt(key));
            if (row == null)
                continue;
            int related = 0;
            for (JSONObject m : FunctionContacts.members(req.store, kind, row.getInt("class_id")))
                related |= m.getLong("uid") == uid ? 1 : 0;
            list.put(new JSONObject().put("type", type).put("original_id", row.getInt("class_id")).put("is_related", related)
                    .put("name", row.optString("class_name", row.optString("name", row.optString("class_remark")))).put("imgs", new JSONArray()));
        }
        for (JSONObject u : req.store.rows("users")) {
            if (!key.equals(u.optString("uid")) && !key.equals(u.optString("account")))
                continue;
            JSONObject f = FunctionClassChatUser.friend(req, uid, u.getLong("uid"));
            list.put(new JSONObject().put("type", 2).put("original_id", u.getLong("uid")).put("is_related", f != null && f.optInt("friend") != 0 ? 1 : 0)
                    .put("name", u.optString("nick_name")).put("real_name", u.optString("real_name"))
                    .put("imgs", new JSONArray().put(new JSONObject().put("uid", u.get("uid")).put("img", u.optString("img_thumbnail")))));
        }
        return new JSONObject().put("list", list);
    }
}
