package backend;

import org.json.JSONObject;

/**
 * FunctionConfig.aspx (command 7), the payment password (7,99 {uid, pwd MD5}): allowed once the
 * account's SMS code was checked (3,6 sets reset_allowed); res 1 set, 0 with a reason, -1 no such user.
 */
public class FunctionConfigPayPassword {
    public static void register(Backend b) {
        b.handle(7, 99, req -> {
            JSONObject user = req.store.user(req.context.optLong("uid"));
            if (user == null)
                return new JSONObject().put("res", -1);
            if (user.optInt("reset_allowed") == 0)
                return new JSONObject().put("res", 0).put("reason", "请先验证手机号");
            if (req.context.optString("pwd").isEmpty())
                return new JSONObject().put("res", 0).put("reason", "支付密码不能为空");
            req.store.update("users", "uid", user.getLong("uid"),
                    new JSONObject().put("pay_password_md5", req.context.optString("pwd")).put("reset_allowed", 0));
            return new JSONObject().put("res", 1);
        });
    }
}
