package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * FunctionHomeSchool.aspx (command 21), school activities: list (21/184), delete
 * (21/185), clear (21/186), publish or edit (21/187), detail (21/188), read statistics (21/189)
 * and the reminder to read (21/10). Rows of "school_activities"; who read an activity and how
 * often they were reminded in "school_activity_reads"; rows a receiver removed in
 * "school_activity_hidden".
 */
public class FunctionHomeSchoolActivities {
    public static void register(Backend b) {
        b.handle(21, 184, req -> list(b, req));
        b.handle(21, 185, FunctionHomeSchoolActivities::delete);
        b.handle(21, 186, FunctionHomeSchoolActivities::clear);
        b.handle(21, 187, FunctionHomeSchoolActivities::publish);
        b.handle(21, 188, req -> detail(b, req));
        b.handle(21, 189, FunctionHomeSchoolActivities::statistics);
        b.handle(21, 10, FunctionHomeSchoolActivities::remind);
        b.route("/ClassService.aspx", ex -> Backend.reply(ex, 200, ("<html><body>班级包月服务（计费服务不在本程序中，这里不能购买）</body></html>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    static boolean canPublish(JSONObject u) {
        return u != null && (u.optInt("user_type") == Store.TYPE_TEACHER || u.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN);
    }

    /** Whether user u receives activity a: its school, one of its classes, and a chosen kind. */
    static boolean receives(JSONObject a, JSONObject u) {
        if (u.optLong("uid") == a.optLong("uid_send") || u.optInt("school_id") != a.optInt("school_id"))
            return false;
        int type = u.optInt("user_type");
        String sender = a.optString("string_sender");
        if (!(type == Store.TYPE_PARENT && sender.contains("genearch") || type == Store.TYPE_TEACHER && sender.contains("teacher")))
            return false;
        String ids = a.optString("class_ids");
        if (ids.isEmpty())
            return true;
        for (String id : ids.split(","))
            if (Store.contains(u.optJSONArray("class_ids"), Integer.parseInt(id.trim())))
                return true;
        return false;
    }

    static boolean hidden(Request req, long id, long uid) {
        for (JSONObject h : req.store.findAll("school_activity_hidden", "id", id))
            if (h.optLong("uid") == uid)
                return true;
        return false;
    }

    static List<JSONObject> visible(Request req, long uid) {
        JSONObject u = req.store.user(uid);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : req.store.rows("school_activities"))
            if (u != null && !hidden(req, a.optLong("id"), uid) && (a.optLong("uid_send") == uid || a.optInt("status") == 1 && receives(a, u)))
                out.add(a);
        out.sort((x, y) -> Long.compare(y.optLong("id"), x.optLong("id")));
        return out;
    }

    static Object list(Backend b, Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid), lastId = req.context.optLong("last_id");
        int size = req.context.optInt("page_size", 20);
        JSONObject u = req.store.user(uid);
        if (u == null)
            throw new Refusal("用户不存在");
        JSONArray list = new JSONArray();
        if (lastId >= 0)
            for (JSONObject a : visible(req, uid)) {
                if (lastId > 0 && a.optLong("id") >= lastId || list.length() == size)
                    continue;
                JSONArray pics = a.optJSONArray("mes_pic");
                list.put(new JSONObject().put("id", a.optLong("id")).put("title", a.optString("title"))
                        .put("img", pics != null && pics.length() > 0 ? pics.getJSONObject(0).optString("img_thumbnail") : "")
                        .put("get_date", a.optLong("get_date")).put("status", a.optInt("status"))
                        .put("res", paid(req.store, a, uid) ? 1 : 0).put("gobuy", buyPage(b, uid)).put("reason", NOT_PAID)
                        .put("share_url", a.optString("share_url")).put("share_title", a.optString("title"))
                        .put("share_content", a.optString("content"))
                        .put("message_type_name", a.optLong("uid_send") == uid ? "send" : "get")
                        .put("has_publish_power", canPublish(u) ? 1 : 0));
            }
        long next = list.length() < size ? -1 : list.getJSONObject(list.length() - 1).optLong("id");
        return new JSONObject().put("res", 1).put("has_publish_power", canPublish(u) ? 1 : 0).put("last_id", next).put("list", list);
    }

    /** The sender's delete removes the activity; a receiver's only hides it from their list. */
    static Object delete(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        JSONArray ids = req.context.optJSONArray("ids"), done = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            long id = ids.getLong(i);
            JSONObject a = req.store.find("school_activities", "id", id);
            if (a == null)
                continue;
            if (a.optLong("uid_send") == uid) {
                req.store.delete("school_activities", "id", id);
                req.store.delete("school_activity_reads", "activity_id", id);
            } else {
                req.store.insert("school_activity_hidden", new JSONObject().put("id", id).put("uid", uid));
            }
            done.put(id);
        }
        return new JSONObject().put("res", done.length() > 0 ? 1 : 0).put("ids", done).put("reason", done.length() > 0 ? "删除成功" : "没有可删除的活动");
    }

    static Object clear(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        List<JSONObject> all = visible(req, uid);
        for (JSONObject a : all)
            req.store.insert("school_activity_hidden", new JSONObject().put("id", a.optLong("id")).put("uid", uid));
        return new JSONObject().put("res", all.isEmpty() ? 0 : 1).put("reason", all.isEmpty() ? "没有可清空的活动" : "清空成功");
    }

    static Object publish(Request req) throws Exception {
        JSONObject c = req.context;
        long uid = c.optLong("uid_send", req.uid), id = c.optLong("id");
        JSONObject u = req.store.user(uid);
        if (!canPublish(u))
            return new JSONObject().put("res", -1).put("reason", "没有发布权限");
        if (c.optString("title").trim().isEmpty() || c.optString("context").trim().isEmpty())
            return new JSONObject().put("res", 0).put("reason", "请填写活动标题和内容");
        JSONArray pics = new JSONArray();
        for (String p : c.optString("mes_pic").split(","))
            if (!p.trim().isEmpty())
                pics.put(new JSONObject().put("img", p.trim()).put("img_thumbnail", p.trim()));
        JSONObject row = new JSONObject().put("title", c.optString("title")).put("content", c.optString("context"))
                .put("school_id", c.optInt("school_id", u.optInt("school_id"))).put("mes", c.optInt("mes"))
                .put("publish_date", c.optString("plan_time")).put("class_ids", c.optString("class_ids"))
                .put("group_ids", c.optString("group_ids")).put("string_sender", c.optString("string_sender", "genearch,teacher"))
                .put("mes_pic", pics).put("status", 1).put("get_date", System.currentTimeMillis());
        if (id == 0) {
            id = req.store.nextId("school_activities");
            req.store.insert("school_activities", row.put("id", id).put("uid_send", uid));
        } else {
            JSONObject old = req.store.find("school_activities", "id", id);
            if (old == null || old.optLong("uid_send") != uid)
                return new JSONObject().put("res", 0).put("reason", "活动不存在");
            req.store.update("school_activities", "id", id, row);
        }
        return new JSONObject().put("res", id).put("reason", "发布成功");
    }

    static JSONObject readRow(Request req, long id, long uid) throws Exception {
        for (JSONObject r : req.store.findAll("school_activity_reads", "activity_id", id))
            if (r.optLong("uid") == uid)
                return r;
        return req.store.insert("school_activity_reads", new JSONObject().put("activity_id", id).put("uid", uid).put("status", 0).put("cou", 0));
    }

    static final String NOT_PAID = "您没有购买班级包月服务,无法查阅!";

    /** The class monthly service's page for the user (gobuy, store_url): a plain page of this server. */
    static String buyPage(Backend b, long uid) {
        return b.address() + "/ClassService.aspx?uid=" + uid;
    }

    /**
     * Reading an activity needs the class monthly service: a "service_purchases" row of the user
     * for one of the activity's classes (any class when it went to the whole school). The sender
     * reads their own. Nothing is bought here, so every other reader is unpaid.
     */
    static boolean paid(Store store, JSONObject activity, long uid) {
        if (activity.optLong("uid_send") == uid)
            return true;
        String classes = activity.optString("class_ids").trim();
        for (JSONObject p : store.findAll("service_purchases", "uid", uid))
            for (String cid : classes.split(","))
                if (classes.isEmpty() || cid.trim().equals(String.valueOf(p.optLong("class_id"))))
                    return true;
        return false;
    }

    static Object detail(Backend b, Request req) throws Exception {
        long id = req.context.optLong("id"), uid = req.context.optLong("uid", req.uid);
        JSONObject a = req.store.find("school_activities", "id", id);
        if (a == null)
            return new JSONObject().put("res", -1).put("reason", "活动已删除");
        if (!paid(req.store, a, uid))
            return new JSONObject().put("res", -2).put("reason", NOT_PAID).put("store_url", buyPage(b, uid));
        if (a.optLong("uid_send") != uid)
            readRow(req, id, uid).put("status", 1);
        JSONObject sender = req.store.user(a.optLong("uid_send"));
        StringBuilder names = new StringBuilder();
        for (String cid : a.optString("class_ids").split(",")) {
            JSONObject cls = cid.trim().isEmpty() ? null : req.store.find("classes", "class_id", Integer.parseInt(cid.trim()));
            if (cls != null)
                names.append(names.length() > 0 ? "," : "").append(cls.optString("class_name"));
        }
        return new JSONObject(a.toString()).put("res", 1).put("name_send", sender == null ? "" : sender.optString("real_name"))
                .put("class_names", names.toString()).put("share_title", a.optString("title")).put("share_content", a.optString("content"));
    }

    /** Every receiver with read state (status 1 read) and the reminders counted so far (cou). */
    static Object statistics(Request req) throws Exception {
        long id = req.context.optLong("mes_send_id");
        JSONObject a = req.store.find("school_activities", "id", id);
        if (a == null)
            throw new Refusal("活动不存在");
        JSONArray list = new JSONArray();
        int read = 0;
        for (JSONObject u : req.store.rows("users")) {
            if (!receives(a, u))
                continue;
            JSONObject r = readRow(req, id, u.optLong("uid"));
            read += r.optInt("status");
            JSONArray kids = u.optJSONArray("child_uids");
            JSONObject kid = kids != null && kids.length() > 0 ? req.store.user(kids.optLong(0)) : null;
            list.put(new JSONObject().put("uid_get", u.optLong("uid")).put("real_name", u.optString("real_name"))
                    .put("get_type", u.optInt("user_type")).put("uid_child", kid == null ? 0 : kid.optLong("uid"))
                    .put("child_real_name", kid == null ? "" : kid.optString("real_name"))
                    .put("class_ids", a.optString("class_ids")).put("school_id", a.optInt("school_id"))
                    .put("mes_get_id", id).put("message_type_id", 8).put("status", r.optInt("status")).put("cou", r.optInt("cou")));
        }
        return new JSONObject().put("res", 1).put("read_count", read).put("unread_count", list.length() - read).put("list", list);
    }

    /** A reminder: res 1 sent, 2 already read or five reminders reached. */
    static Object remind(Request req) throws Exception {
        long id = req.context.optLong("mes_send_id"), uid = req.context.optLong("uid");
        if (req.store.find("school_activities", "id", id) == null)
            throw new Refusal("活动不存在");
        JSONObject r = readRow(req, id, uid);
        int res = r.optInt("status") == 1 || r.optInt("cou") >= 5 ? 2 : 1;
        r.put("cou", r.optInt("cou") + 1);
        return new JSONObject().put("res", res).put("status", r.optInt("status"));
    }
}
