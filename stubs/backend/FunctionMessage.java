package backend;

import org.json.JSONObject;

/** FunctionMessage.aspx (command 12): messages. */
public class FunctionMessage {
    public static void register(Backend b) {
        // the single-chat messages uid_target sent to uid are read; res: how many were unread
        b.handle(12, 1, req -> {
            long uid = req.context.optLong("uid", req.uid);
            long target = req.context.optLong("uid_target");
            int n = 0;
            for (JSONObject m : req.store.findAll("chat_messages", "uid_to", uid))
                if (m.optLong("uid_from") == target && m.optInt("status") == 0) {
                    m.put("status", 1);
                    n++;
                }
            return new JSONObject().put("res", n);
        });
    }
}
