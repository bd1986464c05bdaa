package backend;

import org.json.JSONObject;

/**
 * FunctionLogin.aspx (command 3), the user's own pages: push switch (3,14 read, 3,12 set; "getting"
 * on the user row, 1 unless set), nick or real name (3,37), reports on a user (3,38, "reports") and
 * a new phone number (3,100, checked against the "sms_codes" row that 3,5 made).
 */
public class FunctionLoginUser {
    public static void register(Backend b) {
        b.handle(3, 14, req -> new JSONObject().put("getting", self(req).optInt("getting", 1)));
        b.handle(3, 12, req -> {
            self(req).put("getting", req.context.optInt("getting"));
            return 1;
        });
        b.handle(3, 37, FunctionLoginUser::editName);
        b.handle(3, 38, FunctionLoginUser::report);
        b.handle(3, 100, FunctionLoginUser::bindPhone);
    }

    /** A new phone number with the SMS code sent to it (3,5): res 1 bound, 0 wrong code, -2 number taken. */
    static Object bindPhone(Request req) throws Exception {
        String tel = req.context.optString("tel");
        if (req.store.find("users", "account", tel) != null)
            return new JSONObject().put("res", -2);
        JSONObject sms = req.store.find("sms_codes", "tel", tel);
        if (sms == null || !sms.optString("code").equals(req.context.optString("validate_code")))
            return new JSONObject().put("res", 0);
        req.store.delete("sms_codes", "tel", tel);
        self(req).put("account", tel);
        return new JSONObject().put("res", 1);
    }

    static JSONObject self(Request req) throws Refusal {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        if (u == null)
            throw new Refusal("用户不存在");
        return u;
    }

    /** edit_type 1 the nick name, 0 the real name, 2 the signature; 0 saved, 1 an empty name, 2 one too long. */
    static Object editName(Request req) throws Exception {
        String val = req.context.optString("val").trim();
        int type = req.context.optInt("edit_type");
        if (type == 2) {
            if (val.length() > 30)
                return 2;
            self(req).put("remark", val);
            return 0;
        }
        boolean nick = type == 1;
        if (val.isEmpty())
            return 1;
        if (val.length() > (nick ? 12 : 10))
            return 2;
        self(req).put(nick ? "nick_name" : "real_name", val);
        return 0;
    }

    /** 1 when the report on an existing user (reason 1-6) is kept, else 0. */
    static Object report(Request req) throws Exception {
        long uid = req.context.optLong("uid");
        int reason = req.context.optInt("reason");
        if (req.store.user(uid) == null || reason < 1 || reason > 6)
            return 0;
        req.store.insert("reports", new JSONObject().put("uid", uid).put("uid_from", req.context.optLong("uid_from", req.uid))
                .put("reason", reason).put("time", System.currentTimeMillis()));
        return 1;
    }
}
