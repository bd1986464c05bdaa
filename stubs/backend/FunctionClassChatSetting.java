package backend;

import org.json.JSONObject;

/**
 * FunctionClassChat.aspx (command 20), a member's own setting for a class, family circle or group
 * chat: do-not-disturb (20,3 {uid, class_id, mode_type}), kept in "chat_modes" by uid:class_id;
 * "1" when set, "0" for someone who is no member.
 */
public class FunctionClassChatSetting {
    public static void register(Backend b) {
        b.handle(20, 3, FunctionClassChatSetting::mode);
    }

    static Object mode(Request req) throws Exception {
        int id = req.context.optInt("class_id");
        long uid = req.context.optLong("uid", req.uid);
        int kind = req.store.find("classes", "class_id", id) != null ? FunctionContacts.KIND_CLASS
                : req.store.find("circles", "class_id", id) != null ? FunctionContacts.KIND_CIRCLE : FunctionContacts.KIND_GROUP;
        boolean member = false;
        for (JSONObject m : FunctionContacts.members(req.store, kind, id))
            member |= m.getLong("uid") == uid;
        if (!member)
            return 0;
        String key = uid + ":" + id;
        JSONObject row = new JSONObject().put("key", key).put("mode_type", req.context.optInt("mode_type"));
        if (req.store.find("chat_modes", "key", key) == null)
            req.store.insert("chat_modes", row);
        else
            req.store.update("chat_modes", "key", key, row);
        return 1;
    }
}
