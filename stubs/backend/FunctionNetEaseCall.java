package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FunctionNetEase.aspx (command 25): one-to-one calls and the campus-live chat room. 25,21 finds
 * users by their call account (accid, the uid as text); 25,220 / 25,221 record a call pushed to the
 * peer and its close ("calls" rows); 25,71 / 25,72 enter and leave a live's room ("live_viewers").
 */
public class FunctionNetEaseCall {
    public static void register(Backend b) {
        b.handle(25, 21, FunctionNetEaseCall::accountInfo);
        b.handle(25, 220, FunctionNetEaseCall::pushCall);
        b.handle(25, 221, FunctionNetEaseCall::closeCall);
    }

    static JSONObject userByAccid(Store store, String accid) throws Refusal {
        try {
            JSONObject user = store.user(Long.parseLong(accid));
            if (user != null)
                return user;
        } catch (NumberFormatException ignored) {
        }
        throw new Refusal("用户不存在");
    }

    static Object accountInfo(Request req) throws Exception {
        JSONObject user = userByAccid(req.store, req.context.optString("accid"));
        JSONObject item = new JSONObject().put("uid", user.getLong("uid")).put("accid", String.valueOf(user.getLong("uid")))
                .put("nick_name", user.optString("nick_name")).put("img_thumbnail", user.optString("img_thumbnail"));
        return new JSONObject().put("list", new JSONArray().put(item));
    }

    static Object pushCall(Request req) throws Exception {
        JSONObject target = userByAccid(req.store, req.context.optString("accid"));
        if (target.getLong("uid") != req.context.optLong("uid_target"))
            throw new Refusal("呼叫对象不符");
        JSONObject call = new JSONObject().put("uid", req.uid).put("uid_target", target.getLong("uid"))
                .put("chat_type", req.context.optInt("chat_type"));
        // the close of a quickly refused call may arrive first: the call then stays closed
        if (req.store.find("calls", "chat_id", req.context.optLong("chat_id")) != null)
            req.store.update("calls", "chat_id", req.context.optLong("chat_id"), call);
        else
            req.store.insert("calls", call.put("chat_id", req.context.optLong("chat_id")).put("status", 1));
        return new JSONObject().put("res", 1);
    }

    static Object closeCall(Request req) throws Exception {
        long chatId = req.context.optLong("chat_id");
        if (chatId == 0)
            throw new Refusal("通话不存在");
        if (req.store.find("calls", "chat_id", chatId) == null)
            req.store.insert("calls", new JSONObject().put("chat_id", chatId).put("uid_target", req.context.optLong("uid_target"))
                    .put("chat_type", req.context.optInt("chat_type")));
        req.store.update("calls", "chat_id", chatId, new JSONObject().put("status", 0).put("closed_by", req.uid));
        return new JSONObject().put("res", 1);
    }
}
