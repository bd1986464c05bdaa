package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FunctionContacts.aspx (command 22), the "find by number" search (22,24 {key, uid}): the class or
 * group with that id and the user with that uid or account, as {list: [{type 0 class / 1 group /
 * 2 user, original_id, is_related (member or friend), name, real_name, imgs}]}.
 */
public class FunctionContactsSearch {
    public static void register(Backend b) {
        b.handle(22, 24, FunctionContactsSearch::search);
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
