package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Iterator;

import javax.imageio.ImageIO;

/**
 * FunctionLogin.aspx (command 3): login (3,1), user data (3,2), identities (3,3), module records
 * (3,4) and the verification code (3,8, with its picture at GET /Validatecode.aspx?client_sign=).
 * After MAX_FAILURES wrong logins in a row from a device (client_sign) every login is answered
 * with enum_erro 6 until the device sends the code of its latest picture.
 */
public class FunctionLogin {
    static final int MAX_FAILURES = 3;
    private static final SecureRandom RANDOM = new SecureRandom();
    // seven-segment digits, bit 0 the top bar, then clockwise, bit 6 the middle bar
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    public static void register(Backend b) {
        b.handle(3, 1, FunctionLogin::login);
        b.handle(3, 2, FunctionLogin::userData);
        b.handle(3, 3, req -> new JSONObject().put("identities", identities(req.store, owner(req))));
        b.handle(3, 4, req -> {
            JSONObject c = req.context;
            req.store.insert("module_records", new JSONObject().put("uid", req.uid).put("module_id", c.optInt("module_id"))
                    .put("user_type", c.optInt("user_type")).put("school_id", c.optInt("school_id"))
                    .put("class_id", c.optInt("class_id")).put("time", System.currentTimeMillis()));
            return new JSONObject().put("res", 1);
        });
        b.handle(3, 8, FunctionLogin::checkCode);
        b.route("/Validatecode.aspx", ex -> {
            try {
                picture(b.store(), ex);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** A device's row: its wrong logins in a row and the code of its latest picture. */
    public static JSONObject guard(Store store, String clientSign) throws JSONException {
        JSONObject row = store.find("login_guard", "client_sign", clientSign);
        return row != null ? row : store.insert("login_guard",
                new JSONObject().put("client_sign", clientSign).put("failures", 0).put("code", ""));
    }

    /** res 1 with uid and a token; -2 no such account, -3 wrong password, -4 password too simple. */
    static Object login(Request req) throws Exception {
        JSONObject guard = guard(req.store, req.packet.optString("client_sign"));
        if (guard.getInt("failures") >= MAX_FAILURES)
            throw new Refusal(6, "请输入验证码");
        String account = req.context.optString("account").trim();
        String pwd = req.context.optString("pwd");
        JSONObject user = req.store.find("users", "account", account);
        if (user == null && account.matches("\\d{1,10}"))// 守护号: the uid
            user = req.store.user(Long.parseLong(account));
        if (user == null || !user.optString("password_md5").equalsIgnoreCase(pwd)) {
            guard.put("failures", guard.getInt("failures") + 1);
            return new JSONObject().put("res", user == null ? -2 : -3).put("message", user == null ? "用户不存在" : "密码错误");
        }
        guard.put("failures", 0);
        if (pwd.equalsIgnoreCase(Store.md5(user.optString("account"))) || pwd.equalsIgnoreCase(Store.md5(user.optString("uid"))))
            return new JSONObject().put("res", -4).put("message", "密码过于简单");
        long uid = user.getLong("uid");
        return new JSONObject().put("res", 1).put("uid", uid).put("token", req.store.issueToken(uid));
    }

    /** The uid asked about, which must be the token's own. */
    static long owner(Request req) throws Refusal {
        long uid = req.context.optLong("uid", req.uid);
        Long owner = req.store.uidForToken(req.token);
        if (owner == null || owner != uid || req.store.user(uid) == null)
            throw new Refusal(1, "请重新登录");
        return uid;
    }

    /** The user's row (without its password) with tel, class_id, device_num and identities. */
    static Object userData(Request req) throws Exception {
        long uid = owner(req);
        JSONObject user = req.store.user(uid);
        JSONObject out = new JSONObject();
        for (Iterator<String> it = user.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("password_md5"))
                out.put(k, user.get(k));
        }
        JSONArray children = user.optJSONArray("child_uids");
        int devices = 0;
        for (JSONObject d : req.store.rows("devices"))
            if (d.optLong("uid_child") == uid || Store.contains(children, d.optLong("uid_child")))
                devices++;
        JSONObject wx = req.store.find("wechat_users", "uid", uid);
        out.put("weixin", wx == null ? "" : wx.getString("openid"));
        return out.put("tel", user.optString("account")).put("is_tel_published", user.optInt("tel_published"))
                .put("class_id", firstClass(user)).put("device_num", devices)
                .put("identities", identities(req.store, uid));
    }

    /** A parent acts once per child (in the child's school and class), everyone else once. */
    static JSONArray identities(Store store, long uid) throws JSONException {
        JSONObject user = store.user(uid);
        JSONArray list = new JSONArray();
        JSONArray children = user.optJSONArray("child_uids");
        if (user.optInt("user_type") == Store.TYPE_PARENT && children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = store.user(children.getLong(i));
                if (child != null)
                    list.put(identity(store, user, child).put("uid_child", child.getLong("uid"))
                            .put("child_name", child.optString("real_name")));
            }
        } else {
            list.put(identity(store, user, user));
        }
        return list;
    }

    private static JSONObject identity(Store store, JSONObject user, JSONObject member) throws JSONException {
        int schoolId = member.optInt("school_id");
        int classId = firstClass(member);
        JSONObject school = store.find("schools", "school_id", schoolId);
        JSONObject cls = store.find("classes", "class_id", classId);
        long uid = user.getLong("uid");
        boolean checks = user.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN
                || !store.findAll("classes", "head_teacher_uid", uid).isEmpty();
        return new JSONObject().put("uid", uid).put("user_type", user.optInt("user_type"))
                .put("school_id", schoolId).put("school_name", school == null ? "" : school.optString("school_name"))
                .put("class_id", classId).put("class_name", cls == null ? "" : cls.optString("class_name"))
                .put("grade_id", cls == null ? 0 : cls.optInt("grade_id")).put("has_class", classId != 0 ? 1 : 0)
                .put("has_classcheck", checks ? 1 : 0).put("show_item_apply", user.optInt("show_item_apply"))
                .put("has_course_test", user.optInt("has_course_test")).put("no_modules", user.optString("no_modules"));
    }

    private static int firstClass(JSONObject user) {
        JSONArray ids = user.optJSONArray("class_ids");
        return ids == null || ids.length() == 0 ? 0 : ids.optInt(0);
    }

    /** res 1 when the code is the latest picture's; each code is good for one try. */
    static Object checkCode(Request req) throws Exception {
        JSONObject guard = guard(req.store, req.packet.optString("client_sign"));
        String code = guard.optString("code");
        guard.put("code", "");
        if (code.isEmpty() || !code.equals(req.context.optString("code").trim()))
            return new JSONObject().put("res", 0).put("message", code.isEmpty() ? "验证码已失效，请换一张" : "验证码错误");
        guard.put("failures", 0);
        return new JSONObject().put("res", 1);
    }

    /** Draws a new code for the device as a PNG (seven-segment digits over noise). */
    private static void picture(Store store, HttpExchange ex) throws IOException, JSONException {
        String sign = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith("client_sign="))
                sign = URLDecoder.decode(pair.substring(12), "UTF-8");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        synchronized (store) {
            guard(store, sign).put("code", code);
        }
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 60; i++) {
            g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)));
            g.fillRect(RANDOM.nextInt(100), RANDOM.nextInt(40), 2, 2);
        }
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int s = SEGMENTS[code.charAt(i) - '0'], x = 10 + i * 22, y = 6, w = 14, h = 14;
            int[][] bars = {{x, y, w, 3}, {x + w - 3, y, 3, h}, {x + w - 3, y + h, 3, h}, {x, y + 2 * h - 3, w, 3},
                    {x, y + h, 3, h}, {x, y, 3, h}, {x, y + h - 1, w, 3}};
            for (int k = 0; k < 7; k++)
                if ((s & (1 << k)) != 0)
                    g.fillRect(bars[k][0], bars[k][1], bars[k][2], bars[k][3]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        Backend.reply(ex, 200, out.toByteArray());
    }
}
