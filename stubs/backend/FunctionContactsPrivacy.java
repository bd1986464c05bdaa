package backend;

import org.json.JSONObject;

/** FunctionContacts.aspx (command 22), privacy: publish the phone number (22,12), strangers' messages (22,15). */
public class FunctionContactsPrivacy {
    public static void register(Backend b) {
        b.handle(22, 12, req -> set(req, "tel_published", req.context.optInt("is_published")));
        b.handle(22, 15, req -> set(req, "is_receive_stranger", req.context.optInt("is_receive")));
    }

    static Object set(Request req, String key, int value) throws Exception {
        if (value != 0 && value != 1)
            return 0;
        FunctionLoginUser.self(req).put(key, value);
        return 1;
    }
}
