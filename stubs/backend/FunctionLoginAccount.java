package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * FunctionLogin.aspx account commands: SMS codes (3,5 send, 3,6 check; type 0 register, 1 forgotten
 * password, 2 a logged-in user's password), new password (3,7), register (3,30), and the WeChat
 * binding (3,260 bound user of an openid, 3,261 can a number be bound, 3,262 SMS code, 3,263 bind
 * and log in, 3,264 unbind); plus the WeChat web API (/sns/oauth2/access_token, /sns/userinfo)
 * over the store's wechat_users. The SMS that a code would go out in is the store's sms_codes row.
 */
public class FunctionLoginAccount {
    static final long RESEND_MS = 60000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(Backend b) {
        b.handle(3, 5, req -> sendCode(req.store, req.context.optString("tel"), req.context.optInt("type")));
        b.handle(3, 6, req -> {
            JSONObject user = account(req.store, req.context.optString("tel"));
            int type = req.context.optInt("type");
            if (type != 0 && user == null)
                return new JSONObject().put("res", -2).put("message", "用户不存在");
            boolean right = useCode(req.store, req.context.optString("tel"), req.context.optString("validate_code"));
            if (right && type != 0)
                req.store.update("users", "uid", user.getLong("uid"), new JSONObject().put("reset_allowed", 1));
            return new JSONObject().put("res", right ? 0 : 1).put("uid", user == null ? 0 : user.getLong("uid"));
        });
        b.handle(3, 7, req -> {
            JSONObject user = req.store.user(req.context.optLong("uid"));
            if (user == null)
                return new JSONObject().put("res", -2);
            // type 2 from a parent sets a child's password without a code
            JSONObject caller = req.store.user(req.uid);
            boolean parent = req.context.optInt("type") == 2 && caller != null
                    && Store.contains(caller.optJSONArray("child_uids"), user.getLong("uid"));
            if (user.optInt("reset_allowed") == 0 && !parent)
                return new JSONObject().put("res", -1);
            String pwd = req.context.optString("pwd_new");
            if (pwd.equalsIgnoreCase(Store.md5(user.optString("account"))))
                return new JSONObject().put("res", 0);
            req.store.update("users", "uid", user.getLong("uid"), new JSONObject().put("password_md5", pwd).put("reset_allowed", 0));
            return new JSONObject().put("res", 1);
        });
        b.handle(3, 30, req -> {
            String tel = req.context.optString("tel");
            if (tel.length() != 11)
                return -7;
            if (account(req.store, tel) != null)
                return -6;
            return newUser(req.store, tel, req.context.optString("pwd")).getLong("uid");
        });
        b.handle(3, 260, req -> {
            JSONObject wx = req.store.find("wechat_users", "openid", req.context.optString("openid"));
            long uid = wx == null ? 0 : wx.optLong("uid");
            return new JSONObject().put("uid", uid).put("token", uid > 0 ? req.store.issueToken(uid) : "");
        });
        b.handle(3, 261, req -> {
            JSONObject user = account(req.store, req.context.optString("tel"));
            if (user != null && req.store.find("wechat_users", "uid", user.getLong("uid")) != null)
                return new JSONObject().put("res", 0).put("message", "该账号已绑定其他微信");
            return new JSONObject().put("res", 1).put("message", "").put("uid", user == null ? 0 : user.getLong("uid"));
        });
        b.handle(3, 262, req -> sendCode(req.store, req.context.optString("tel"), 3));
        b.handle(3, 263, FunctionLoginAccount::bindAndLogin);
        b.handle(3, 264, req -> {
            JSONObject wx = req.store.find("wechat_users", "openid", req.context.optString("openid"));
            if (wx == null || wx.optLong("uid") != req.context.optLong("uid"))
                return new JSONObject().put("res", 0).put("message", "未绑定该微信");
            wx.put("uid", 0);
            return new JSONObject().put("res", 1).put("message", "解绑成功");
        });
        b.route("/sns/", ex -> {
            try {
                sns(b.store(), ex);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** A user by phone number (the account) or by uid. */
    static JSONObject account(Store store, String tel) {
        JSONObject user = store.find("users", "account", tel);
        return user != null || tel.isEmpty() ? user : store.find("users", "uid", tel);
    }

    static JSONObject newUser(Store store, String tel, String pwdMd5) throws JSONException {
        return store.insert("users", new JSONObject().put("uid", store.nextId("users")).put("account", tel)
                .put("password_md5", pwdMd5).put("user_type", Store.TYPE_PARENT).put("nick_name", "")
                .put("real_name", "").put("school_id", 0).put("img", "").put("img_thumbnail", ""));
    }

    /** res 1 sent, 0 no such account (password types), -2 number already registered (type 0), -1 too often. */
    static JSONObject sendCode(Store store, String tel, int type) throws JSONException {
        JSONObject user = account(store, tel);
        if (type == 0 && user != null)
            return new JSONObject().put("res", -2);
        if ((type == 1 || type == 2) && user == null)
            return new JSONObject().put("res", 0);
        String phone = user != null && type != 0 ? user.optString("account") : tel;
        JSONObject last = store.find("sms_codes", "tel", phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last.getLong("time") < RESEND_MS)
            return new JSONObject().put("res", -1);
        store.delete("sms_codes", "tel", phone);
        store.insert("sms_codes", new JSONObject().put("tel", phone).put("time", now)
                .put("code", String.valueOf(1000 + RANDOM.nextInt(9000))));
        return new JSONObject().put("res", 1);
    }

    /** Whether the code is the one last sent to this number (or to this user's number); a code is good once. */
    static boolean useCode(Store store, String tel, String code) throws JSONException {
        JSONObject user = account(store, tel);
        JSONObject row = store.find("sms_codes", "tel", user != null ? user.optString("account") : tel);
        if (row == null)
            row = store.find("sms_codes", "tel", tel);
        if (row == null || !row.getString("code").equals(code))
            return false;
        store.delete("sms_codes", "tel", row.getString("tel"));
        return true;
    }

    static Object bindAndLogin(Request req) throws Exception {
        JSONObject c = req.context;
        String openid = c.optString("openid");
        JSONObject wx = req.store.find("wechat_users", "openid", openid);
        if (wx == null)
            return new JSONObject().put("res", 0).put("message", "微信授权已失效");
        JSONObject user;
        if (c.optInt("is_login") == 1) {
            user = req.store.user(req.uid);
        } else if (c.optLong("uid") > 0) {
            user = req.store.user(c.optLong("uid"));
            if (user == null)
                return new JSONObject().put("res", 0).put("message", "用户不存在");
            boolean proven = !c.optString("pwd").isEmpty() ? user.optString("password_md5").equalsIgnoreCase(c.optString("pwd"))
                    : useCode(req.store, user.optString("account"), c.optString("code"));
            if (!proven)
                return new JSONObject().put("res", 0).put("message", c.optString("pwd").isEmpty() ? "验证码错误" : "密码错误");
        } else {
            String tel = String.valueOf(c.optLong("tel"));
            if (!useCode(req.store, tel, c.optString("code")))
                return new JSONObject().put("res", 0).put("message", "验证码错误");
            user = account(req.store, tel) != null ? account(req.store, tel) : newUser(req.store, tel, c.optString("pwd"));
        }
        if (user == null)
            return new JSONObject().put("res", 0).put("message", "请先登录");
        long uid = user.getLong("uid");
        wx.put("uid", uid);
        return new JSONObject().put("res", 1).put("uid", uid).put("token", req.store.issueToken(uid)).put("message", "绑定成功");
    }

    /** The WeChat web API: a login code gives an access token; the token gives the profile. */
    static void sns(Store store, HttpExchange ex) throws IOException, JSONException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                q.put(pair.substring(0, i), pair.substring(i + 1));
        }
        JSONObject out;
        String path = ex.getRequestURI().getPath();
        // WeChat's own /sns/oauth2/access_token also takes appid, secret and grant_type, and it
        // answers with refresh_token and scope as well. It accepts each code only once and only
        // for a few minutes. This stub ignores those three parameters and answers only openid,
        // expires_in and access_token. It looks the code up in the store's wechat_users rows,
        // which it never changes, so the same code can be exchanged again at any time.
        if (path.endsWith("/oauth2/access_token")) {
            JSONObject wx = store.find("wechat_users", "code", q.getOrDefault("code", ""));
            out = wx == null ? new JSONObject().put("errcode", 40029).put("errmsg", "invalid code")
                    : new JSONObject().put("openid", wx.getString("openid")).put("expires_in", 7200)
                    .put("access_token", wx.put("access_token", Store.md5(wx.getString("openid") + System.nanoTime()))
                            .getString("access_token"));
        } else {
            // WeChat's /sns/userinfo also gives sex, province, city, country, privilege and, where
            // the user is bound to one, unionid. This stub answers only openid, nickname and
            // headimgurl from the wechat_users row.
            JSONObject wx = store.find("wechat_users", "access_token", q.getOrDefault("access_token", ""));
            out = wx == null || !wx.getString("openid").equals(q.get("openid"))
                    ? new JSONObject().put("errcode", 40001).put("errmsg", "invalid access_token")
                    : new JSONObject().put("openid", wx.getString("openid")).put("nickname", wx.optString("nickname"))
                    .put("headimgurl", wx.optString("headimgurl"));
        }
        Backend.reply(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
