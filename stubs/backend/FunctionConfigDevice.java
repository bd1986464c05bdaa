package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** FunctionConfig.aspx (command 7) for devices and cared-for children, and 3/47 (edit a child). */
public class FunctionConfigDevice {
    public static void register(Backend b) {
        b.handle(7, 43, FunctionConfigDevice::children);
        b.handle(7, 38, FunctionConfigDevice::addChild);
        b.handle(3, 47, FunctionConfigDevice::editChild);
        b.handle(7, 240, req -> {
            long id = child(req).getLong("uid");
            JSONArray ids = owner(req).optJSONArray("child_uids");
            for (int i = ids.length() - 1; i >= 0; i--)
                if (ids.optLong(i) == id) ids.remove(i);
            return new JSONObject().put("res", 1);
        });
        b.handle(7, 241, req -> tels(child(req)));
        b.handle(7, 242, req -> {
            JSONObject c = child(req);
            if (!c.has("tels")) c.put("tels", new JSONArray());
            if (!Store.contains(c.getJSONArray("tels"), req.context.optString("tel")))
                c.getJSONArray("tels").put(req.context.optString("tel"));
            return tels(c);
        });
        b.handle(7, 243, req -> {
            JSONObject c = child(req);
            JSONArray t = c.optJSONArray("tels");
            for (int i = t == null ? -1 : t.length() - 1; i >= 0; i--)
                if (t.optString(i).equals(req.context.optString("tel"))) t.remove(i);
            return tels(c);
        });
        b.handle(7, 45, FunctionConfigDevice::devices);
        b.handle(7, 81, req -> {
            JSONObject d = req.store.find("devices", "imei", req.context.optString("imei"));
            if (d == null)
                throw new Refusal("no this device");
            return new JSONObject().put("volume", d.optInt("volume", 6)).put("pattern", d.optString("pattern", "3"));
        });
        b.handle(7, 80, req -> {
            JSONObject d = req.store.find("devices", "imei", req.context.optString("imei"));
            if (d == null || d.optLong("uid_child") == 0 || !Store.contains(owner(req).getJSONArray("child_uids"), d.optLong("uid_child")))
                return new JSONObject().put("retcode", 0).put("retmsg", "您不是该设备的监护人");
            d.put("volume", req.context.optInt("volume")).put("pattern", req.context.optString("pattern"));
            return new JSONObject().put("retcode", 1);
        });
        b.handle(7, 244, req -> {
            JSONObject d = req.store.find("devices", "imei", req.context.optString("imei"));
            if (d == null)
                throw new Refusal("no this device");
            if (d.optLong("uid_child") != 0)
                throw new Refusal("该设备已被绑定");
            d.put("uid_child", child(req).getLong("uid"));
            return new JSONObject().put("res", 1);
        });
    }

    static JSONObject owner(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        if (u == null)
            throw new Refusal("用户不存在");
        if (!u.has("child_uids")) u.put("child_uids", new JSONArray());
        return u;
    }

    /** The context's uid_child, which must be one of the user's children. */
    static JSONObject child(Request req) throws Exception {
        long id = req.context.optLong("uid_child");
        if (!Store.contains(owner(req).getJSONArray("child_uids"), id) || req.store.user(id) == null)
            throw new Refusal("该关爱人不存在");
        return req.store.user(id);
    }

    static Object tels(JSONObject child) throws Exception {
        return new JSONObject().put("list", child.optJSONArray("tels") == null ? new JSONArray() : child.getJSONArray("tels"));
    }

    static Object children(Request req) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray ids = owner(req).getJSONArray("child_uids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = req.store.user(ids.getLong(i));
            if (c == null) continue;
            JSONArray classes = c.optJSONArray("class_ids");
            list.put(new JSONObject().put("uid_child", c.getLong("uid")).put("real_name", c.optString("real_name"))
                    .put("nick_name", c.optString("nick_name")).put("gender", c.optInt("gender", -1))
                    .put("birth", c.optInt("birth")).put("img", c.optString("img"))
                    .put("img_thumbnail", c.optString("img_thumbnail")).put("address", c.optString("address"))
                    .put("is_in_class", classes != null && classes.length() > 0 ? 1 : 0));
        }
        return new JSONObject().put("careSelResult", list);
    }

    static Object addChild(Request req) throws Exception {
        JSONObject c = req.context, parent = owner(req);
        if (c.optString("nick_name").isEmpty() || c.optString("pwd").isEmpty())
            return new JSONObject().put("res", 0);
        long uid = req.store.nextId("users");
        req.store.insert("users", new JSONObject().put("uid", uid).put("account", String.valueOf(uid))
                .put("real_name", c.optString("child_name")).put("nick_name", c.optString("nick_name"))
                .put("gender", c.optInt("gender", -1)).put("birth", c.optInt("birth")).put("user_type", Store.TYPE_STUDENT)
                .put("school_id", 0).put("class_ids", new JSONArray()).put("img", "").put("img_thumbnail", "")
                .put("password_md5", c.optString("pwd").toLowerCase()));
        parent.getJSONArray("child_uids").put(uid);
        return new JSONObject().put("res", 1).put("uid_child", uid);
    }

    static Object editChild(Request req) throws Exception {
        JSONObject c = req.context;
        req.store.update("users", "uid", child(req).getLong("uid"), new JSONObject().put("real_name", c.optString("real_name"))
                .put("nick_name", c.optString("nick_name")).put("gender", c.optInt("gender", -1)).put("birth", c.optInt("birth")));
        return new JSONObject().put("res", 1);
    }

    /** The devices bound to the user's children. */
    static Object devices(Request req) throws Exception {
        JSONArray ids = owner(req).getJSONArray("child_uids"), list = new JSONArray();
        for (JSONObject d : req.store.rows("devices")) {
            long child = d.optLong("uid_child");
            if (child == 0 || !Store.contains(ids, child)) continue;
            JSONObject c = req.store.user(child);
            list.put(new JSONObject().put("imei", d.optString("imei")).put("type", d.optInt("product_type_id"))
                    .put("status", d.optInt("status", 1)).put("main_user", 1).put("bind_child_uid", child)
                    .put("bind_child_name", c == null ? "" : c.optString("nick_name")).put("img", d.optString("product_img"))
                    .put("img_thumbnail", d.optString("product_img")).put("tel", d.optString("phone")));
        }
        return new JSONObject().put("allTerminalSelResult", list);
    }
}
