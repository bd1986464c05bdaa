package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * FunctionHomeSchool.aspx (command 21), school notices: publish (21,12), revise (21,11), detail
 * (21,8), read statistics (21,100), list (21,105) and delete (21,106). "notices" rows keep what the
 * publish screen sent (plan_time in ms); each receiver gets a "module_messages" row {uid, uid_child,
 * module 3, kind "notice", notice_id, status 0 unread / 1 read}. Also the news labels (21,6) and articles
 * (21,101) of "news_labels" and "news_articles", and the publish screen's pickers: classes (21,102),
 * the user's groups (21,103), the school's "teacher_groups" (21,104, as FunctionContacts keeps them).
 * Receivers: users of the notice's classes ("genearch" parents and students, "teacher" teachers) and
 * members of its groups.
 */
public class FunctionHomeSchoolNotice {
    static final int MODULE = 3;
    static final int PAGE_SIZE = 20;
    public static void register(Backend b) {
        b.handle(21, 12, req -> save(req, null));
        b.handle(21, 11, req -> {
            JSONObject n = req.store.find("notices", "id", req.context.optLong("id"));
            if (n == null || n.optLong("uid_send") != req.context.optLong("uid"))
                return answer(0, "通知不存在");
            if (n.optLong("plan_time") <= System.currentTimeMillis())
                return answer(0, "通知已发出，不能修改");
            return save(req, n);
        });
        b.handle(21, 8, FunctionHomeSchoolNotice::detail);
        b.handle(21, 100, FunctionHomeSchoolNotice::statistics);
        b.handle(21, 105, FunctionHomeSchoolNotice::list);
        b.handle(21, 106, FunctionHomeSchoolNotice::delete);
        b.handle(21, 6, FunctionHomeSchoolNotice::newsLabels);
        b.handle(21, 101, FunctionHomeSchoolNotice::newsArticles);
        b.handle(21, 102, FunctionHomeSchoolNotice::publishClasses);
        b.handle(21, 103, req -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : req.store.rows("groups"))
                if (Store.contains(g.optJSONArray("members"), req.context.optLong("uid", req.uid)))
                    out.put(new JSONObject().put("class_id", g.optInt("class_id")).put("class_remark", g.optString("class_remark")));
            return new JSONObject().put("groups", out);
        });
        b.handle(21, 104, req -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : req.store.findAll("teacher_groups", "school_id", req.context.optInt("school_id")))
                out.put(new JSONObject().put("id", g.optInt("teacher_group_id")).put("name", g.optString("name")));
            return new JSONObject().put("groups", out);
        });
    }

    /** False for a receiver's message of a notice scheduled for later (定时发布), until its time comes. */
    static boolean due(Store store, JSONObject message) {
        JSONObject n = message.has("notice_id") ? store.find("notices", "id", message.optLong("notice_id")) : null;
        return n == null || n.optLong("plan_time") <= System.currentTimeMillis();
    }

    /** The classes a user may publish to (21,102): a school admin all of the school's, a teacher their own. */
    static Object publishClasses(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        JSONArray out = new JSONArray();
        for (JSONObject c : req.store.findAll("classes", "school_id", req.context.optInt("school_id")))
            if (u != null && (u.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN
                    || u.optInt("user_type") == Store.TYPE_TEACHER && Store.contains(u.optJSONArray("class_ids"), c.optInt("class_id"))))
                out.put(new JSONObject().put("class_id", c.optInt("class_id")).put("class_name", c.optString("class_name")));
        return new JSONObject().put("classes", out);
    }

    /** The labels of a news module ("news_labels" by sort); school admins may publish. */
    static Object newsLabels(Request req) throws Exception {
        List<JSONObject> labels = req.store.findAll("news_labels", "module_id", req.context.optInt("module_id"));
        labels.sort((a, b) -> a.optInt("sort") - b.optInt("sort"));
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        boolean admin = u != null && u.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN;
        return new JSONObject().put("list", new JSONArray(labels)).put("can_publish", admin ? 1 : 0)
                .put("publish_request", "/news/publish.html");
    }

    /** A label's articles, newest first, size of them after last_id (0: from the newest). */
    static Object newsArticles(Request req) throws Exception {
        long last = req.context.optLong("last_id");
        int size = req.context.optInt("size", 20);
        List<JSONObject> all = req.store.findAll("news_articles", "type_id", req.context.optInt("type_id"));
        all.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        JSONArray out = new JSONArray();
        for (JSONObject a : all)
            if ((last == 0 || a.optLong("id") < last) && out.length() < size)
                out.put(a);
        JSONObject answer = new JSONObject().put("list", out);
        if (last == 0) {// the first page also carries the label's articles with pictures, for its banner
            JSONArray banner = new JSONArray();
            for (JSONObject a : all)
                if (a.optJSONArray("imgs") != null && a.optJSONArray("imgs").length() > 0 && banner.length() < 5)
                    banner.put(a);
            answer.put("banner", banner);
        }
        return answer;
    }

    static JSONObject answer(int res, String reason) throws Exception {
        return new JSONObject().put("res", res).put("reason", reason);
    }

    static Object save(Request req, JSONObject old) throws Exception {
        JSONObject c = req.context;
        JSONObject u = req.store.user(c.optLong("uid"));
        if (u == null || (u.optInt("user_type") != Store.TYPE_TEACHER && u.optInt("user_type") != Store.TYPE_SCHOOL_ADMIN))
            return answer(0, "没有发布通知的权限");
        if (c.optString("title").trim().isEmpty())
            return answer(0, "标题不能为空");
        if (c.optString("class_ids").isEmpty() && c.optString("group_ids").isEmpty())
            return answer(0, "请选择发布的班级或群组");
        long plan = c.optInt("is_now") == 1 ? System.currentTimeMillis()
                : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(c.optString("plan_time")).getTime();
        JSONObject n = old != null ? old : new JSONObject().put("id", req.store.nextId("notices")).put("uid_send", u.getLong("uid"))
                .put("at_list", new JSONArray());
        for (String k : new String[]{"title", "context", "mes_pic", "class_ids", "group_ids", "string_sender",
                "modify_group_name"})
            n.put(k, c.optString(k));
        n.put("school_id", c.optInt("school_id")).put("mes", c.optBoolean("mes") ? 1 : 0).put("plan_time", plan)
                .put("teacher_group_id", c.optInt("teacher_group_id"));
        if (old == null)
            req.store.insert("notices", n);
        req.store.delete("module_messages", "notice_id", n.getLong("id"));
        for (JSONObject r : receivers(req.store, n)) {
            JSONArray children = r.optJSONArray("child_uids");
            req.store.insert("module_messages", new JSONObject().put("uid", r.getLong("uid")).put("module", MODULE)
                    .put("uid_child", children != null && children.length() > 0 ? children.getLong(0) : 0)
                    .put("kind", "notice").put("notice_id", n.getLong("id")).put("status", 0));
        }
        return answer(1, old == null ? "发布成功" : "修改成功");
    }

    static List<Long> ids(String csv) {
        List<Long> ids = new ArrayList<>();
        for (String s : csv.split(","))
            if (!s.trim().isEmpty())
                ids.add(Long.valueOf(s.trim()));
        return ids;
    }

    static List<JSONObject> receivers(Store store, JSONObject n) {
        List<JSONObject> out = new ArrayList<>();
        String roles = n.optString("string_sender");
        List<Long> classes = ids(n.optString("class_ids")), groups = ids(n.optString("group_ids"));
        for (JSONObject u : store.rows("users")) {
            if (u.optLong("uid") == n.optLong("uid_send"))
                continue;
            int type = u.optInt("user_type");
            boolean role = roles.contains(type == Store.TYPE_TEACHER ? "teacher" : "genearch");
            boolean in = false;
            for (long c : classes)
                in |= role && Store.contains(u.optJSONArray("class_ids"), c);
            for (long g : groups) {
                JSONObject group = store.find("groups", "class_id", g);
                in |= group != null && Store.contains(group.optJSONArray("members"), u.optLong("uid"));
            }
            if (in)
                out.add(u);
        }
        return out;
    }

    static String names(Store store, List<Long> ids, String table, String key) {
        StringBuilder sb = new StringBuilder();
        for (long id : ids) {
            JSONObject row = store.find(table, "class_id", id);
            if (row != null)
                sb.append(sb.length() > 0 ? "," : "").append(row.optString(key));
        }
        return sb.toString();
    }

    /** The receiver's message of a notice, or null. */
    static JSONObject message(Store store, long uid, long noticeId) {
        for (JSONObject m : store.findAll("module_messages", "notice_id", noticeId))
            if (m.optLong("uid") == uid)
                return m;
        return null;
    }

    /** res 0 with the notice (a receiver's message is then read); 4 no such notice; 5 not one of its receivers or not yet sent. */
    static Object detail(Request req) throws Exception {
        long uid = req.context.optLong("uid");
        JSONObject n = req.store.find("notices", "id", req.context.optLong("id"));
        if (n == null)
            return new JSONObject().put("res", 4);
        boolean sent = n.optLong("plan_time") <= System.currentTimeMillis();
        if (n.optLong("uid_send") != uid) {
            JSONObject m = message(req.store, uid, n.optLong("id"));
            if (m == null || !sent)
                return new JSONObject().put("res", 5);
            m.put("status", 1);
        }
        JSONObject from = req.store.user(n.optLong("uid_send"));
        JSONObject out = new JSONObject(n.toString()).put("res", 0).put("status", sent ? 1 : 0)
                .put("get_date", n.optLong("plan_time")).put("publisher", from == null ? "" : from.optString("real_name"))
                .put("class_names", names(req.store, ids(n.optString("class_ids")), "classes", "class_name"))
                .put("group_names", names(req.store, ids(n.optString("group_ids")), "groups", "class_remark"))
                .put("share_title", n.optString("title")).put("share_content", n.optString("context"));
        out.remove("plan_time");
        return out;
    }

    /**
     * A page (index from 1) of the notices the identity received, with those it sent, newest first;
     * search_str filters title and text. status 0 unread; message_type_name "get" or "send".
     */
    static Object list(Request req) throws Exception {
        long uid = req.context.optLong("uid"), child = req.context.optLong("uid_child");
        String search = req.context.optString("search_str");
        long now = System.currentTimeMillis();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : req.store.rows("notices")) {
            JSONObject m = message(req.store, uid, n.optLong("id"));
            boolean mine = n.optLong("uid_send") == uid;
            if (!mine && (m == null || n.optLong("plan_time") > now || child != 0 && m.optLong("uid_child") != child))
                continue;
            if (!search.isEmpty() && !n.optString("title").contains(search) && !n.optString("context").contains(search))
                continue;
            JSONObject from = req.store.user(n.optLong("uid_send"));
            int atts = n.optJSONArray("at_list") == null ? 0 : n.optJSONArray("at_list").length();
            rows.add(new JSONObject().put("id", n.optLong("id")).put("title", n.optString("title"))
                    .put("context", n.optString("context")).put("uid_send", n.optLong("uid_send"))
                    .put("uid_send_name", from == null ? "" : from.optString("real_name")).put("has_att", atts > 0 ? 1 : 0)
                    .put("att_count", atts).put("mes_status", 1).put("status", mine ? 1 : m.optInt("status"))
                    .put("get_date", n.optLong("plan_time")).put("res", 1).put("message_type_name", mine ? "send" : "get"));
        }
        rows.sort((a, b) -> Long.compare(b.optLong("get_date"), a.optLong("get_date")));
        int from = (Math.max(1, req.context.optInt("index", 1)) - 1) * PAGE_SIZE;
        JSONObject u = req.store.user(uid);
        boolean canPublish = u != null && (u.optInt("user_type") == Store.TYPE_TEACHER || u.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN);
        return new JSONObject().put("list", new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size()))))
                .put("msg_count", rows.size()).put("can_publish", canPublish ? 1 : 0);
    }

    /** Deletes the given notices (all of the list when none are given): the sender's own with their messages, others' as the user's message. */
    static Object delete(Request req) throws Exception {
        long uid = req.context.optLong("uid");
        JSONArray asked = req.context.optJSONArray("ids");
        List<Long> ids = new ArrayList<>();
        if (asked == null || asked.length() == 0) {
            for (JSONObject n : req.store.rows("notices"))
                if (n.optLong("uid_send") == uid || message(req.store, uid, n.optLong("id")) != null)
                    ids.add(n.optLong("id"));
        } else {
            for (int i = 0; i < asked.length(); i++)
                ids.add(asked.getLong(i));
        }
        JSONArray deleted = new JSONArray();
        for (long id : ids) {
            JSONObject n = req.store.find("notices", "id", id);
            if (n != null && n.optLong("uid_send") == uid) {
                req.store.delete("notices", "id", id);
                req.store.delete("module_messages", "notice_id", id);
                deleted.put(id);
            } else {
                JSONObject m = message(req.store, uid, id);
                if (m != null) {
                    req.store.table("module_messages").remove(req.store.rows("module_messages").indexOf(m));
                    deleted.put(id);
                }
            }
        }
        return new JSONObject().put("ids", deleted).put("reason", deleted.length() > 0 ? "删除成功" : "没有可删除的通知");
    }

    /** The sender's view of who read a sent notice. */
    static Object statistics(Request req) throws Exception {
        JSONObject n = req.store.find("notices", "id", req.context.optLong("send_id"));
        if (n == null || n.optLong("uid_send") != req.uid)
            throw new Refusal("只有发布者可以查看统计");
        JSONArray read = new JSONArray(), unread = new JSONArray();
        for (JSONObject m : req.store.findAll("module_messages", "notice_id", n.optLong("id"))) {
            JSONObject u = req.store.user(m.optLong("uid"));
            (m.optInt("status") == 1 ? read : unread).put(new JSONObject().put("uid", m.optLong("uid"))
                    .put("name", u == null ? "" : u.optString("real_name")));
        }
        return new JSONObject().put("read", read).put("unread", unread);
    }
}
