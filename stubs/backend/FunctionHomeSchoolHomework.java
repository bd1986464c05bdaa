package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * FunctionHomeSchool.aspx (command 21), homework: detail (21/210), list (21/211), assign or edit
 * (21/212), hand in (21/213), who handed in (21/214), per class (21/215), one handed-in homework
 * (21/216), correct it (21/217); and the parents who read a school activity per grade and class
 * (21/218). A homework sent to n classes is n "homework" rows (one per class_id, as 3,48 reads
 * them) sharing send_id, the id of the first; a row's id is the receivers' mes_get_id. What a
 * student hands in (a parent for their child) is a "homework_done" row: homework_id, uid of the
 * student. mes_status as the viewer sees it: 0 published, 1 the sender's while nobody handed in,
 * 2 handed in, 3 to hand in, 4 corrected. Parents and students read a homework only with the class
 * monthly service ("service_purchases" of that class), as school activities.
 */
public class FunctionHomeSchoolHomework {
    public static void register(Backend b) {
        b.handle(21, 210, req -> detail(b, req));
        b.handle(21, 211, FunctionHomeSchoolHomework::list);
        b.handle(21, 212, FunctionHomeSchoolHomework::assign);
        b.handle(21, 213, FunctionHomeSchoolHomework::submit);
        b.handle(21, 214, FunctionHomeSchoolHomework::submissions);
        b.handle(21, 215, FunctionHomeSchoolHomework::perClass);
        b.handle(21, 216, FunctionHomeSchoolHomework::handedIn);
        b.handle(21, 217, FunctionHomeSchoolHomework::correct);
        b.handle(21, 218, FunctionHomeSchoolHomework::activityParents);
    }

    static boolean receiver(JSONObject u) {
        return u != null && (u.optInt("user_type") == Store.TYPE_PARENT || u.optInt("user_type") == Store.TYPE_STUDENT);
    }

    /** The student a request acts for: a student themself, a parent's uid_child or first child. */
    static long student(Request req, JSONObject u) {
        if (u.optInt("user_type") == Store.TYPE_STUDENT)
            return u.optLong("uid");
        long child = req.context.optLong("uid_child");
        JSONArray kids = u.optJSONArray("child_uids");
        return child != 0 ? child : kids != null && kids.length() > 0 ? kids.optLong(0) : 0;
    }

    static List<JSONObject> group(Store store, long sendId) {
        return store.findAll("homework", "send_id", sendId);
    }

    static JSONObject done(Store store, long rowId, long student) {
        for (JSONObject d : store.findAll("homework_done", "homework_id", rowId))
            if (d.optLong("uid") == student)
                return d;
        return null;
    }

    static int status(Request req, JSONObject u, JSONObject row) {
        if (row.optLong("uid_send") == u.optLong("uid")) {
            for (JSONObject r : group(req.store, row.optLong("send_id")))
                if (!req.store.findAll("homework_done", "homework_id", r.opt("id")).isEmpty())
                    return 0;
            return 1;
        }
        if (receiver(u)) {
            JSONObject d = done(req.store, row.optLong("id"), student(req, u));
            if (d != null)
                return d.optInt("corrected") == 1 ? 4 : 2;
        }
        return row.optInt("need_submit") == 1 ? 3 : 0;
    }

    static String classNames(Store store, List<JSONObject> rows) {
        StringBuilder names = new StringBuilder();
        for (JSONObject r : rows) {
            JSONObject c = store.find("classes", "class_id", r.optInt("class_id"));
            names.append(names.length() > 0 ? "," : "").append(c == null ? "" : c.optString("class_name"));
        }
        return names.toString();
    }

    static JSONObject entry(Request req, JSONObject u, JSONObject row) throws Exception {
        List<JSONObject> rows = group(req.store, row.optLong("send_id"));
        JSONObject sender = req.store.user(row.optLong("uid_send"));
        StringBuilder ids = new StringBuilder();
        for (JSONObject r : rows)
            ids.append(ids.length() > 0 ? "," : "").append(r.optInt("class_id"));
        return new JSONObject().put("mes_send_id", row.optLong("send_id")).put("mes_get_id", row.optLong("id"))
                .put("uid_send", row.optLong("uid_send")).put("name_send", sender == null ? "" : sender.optString("real_name"))
                .put("mes_status", status(req, u, row)).put("title", row.optString("title")).put("content", row.optString("context"))
                .put("date", row.optString("create_time")).put("mes_pic", row.optString("mes_pic"))
                .put("need_submit", row.optInt("need_submit")).put("is_muti_class", rows.size() > 1 ? 1 : 0)
                .put("class_ids", ids.toString()).put("class_names", classNames(req.store, rows));
    }

    static boolean paid(Store store, JSONObject u, JSONObject row) {
        if (!receiver(u))
            return true;
        for (JSONObject p : store.findAll("service_purchases", "uid", u.optLong("uid")))
            if (p.optInt("class_id") == row.optInt("class_id"))
                return true;
        return false;
    }

    static Object detail(Backend b, Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        long getId = req.context.optLong("mes_get_id"), sendId = req.context.optLong("mes_send_id");
        JSONObject row = getId > 0 ? req.store.find("homework", "id", getId) : null;
        if (row == null && sendId > 0) {
            List<JSONObject> rows = group(req.store, sendId);
            row = rows.isEmpty() ? null : rows.get(0);
        }
        if (u == null || row == null)
            return new JSONObject().put("res", -1).put("reason", "作业已删除");
        if (!paid(req.store, u, row))
            return new JSONObject().put("res", -2).put("reason", FunctionHomeSchoolActivities.NOT_PAID).put("gobuy", FunctionHomeSchoolActivities.buyPage(b, u.optLong("uid")));
        return entry(req, u, row).put("res", 1).put("share_title", row.optString("title"))
                .put("share_content", row.optString("context"));
    }

    static Object list(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        if (u == null)
            throw new Refusal("用户不存在");
        List<String> only = new ArrayList<>();
        for (String id : req.context.optString("class_ids").split(","))
            if (!id.trim().isEmpty())
                only.add(id.trim());
        String date = req.context.optString("date");
        Map<Long, JSONObject> shown = new LinkedHashMap<>();
        List<JSONObject> all = new ArrayList<>(req.store.rows("homework"));
        all.sort((x, y) -> Long.compare(y.optLong("id"), x.optLong("id")));
        for (JSONObject row : all) {
            boolean mine = row.optLong("uid_send") == u.optLong("uid");
            if (!mine && !Store.contains(u.optJSONArray("class_ids"), row.optInt("class_id")))
                continue;
            if (!only.isEmpty() && !only.contains(String.valueOf(row.optInt("class_id"))))
                continue;
            if (!date.isEmpty() && !row.optString("create_time").startsWith(date))
                continue;
            // the sender and the other teachers see a homework once, each receiver their class's row
            long key = receiver(u) ? row.optLong("id") : row.optLong("send_id");
            shown.put(key, row);
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : shown.values())
            list.put(entry(req, u, row));
        return new JSONObject().put("res", 1).put("list", list);
    }

    static Object assign(Request req) throws Exception {
        JSONObject c = req.context;
        JSONObject u = req.store.user(c.optLong("uid", req.uid));
        if (u == null || u.optInt("user_type") != Store.TYPE_TEACHER)
            return new JSONObject().put("res", -1).put("reason", "只有老师可以布置作业");
        if (c.optString("title").trim().isEmpty() || c.optString("context").trim().isEmpty() || c.optString("class_ids").trim().isEmpty())
            return new JSONObject().put("res", 0).put("reason", "请填写作业并选择班级");
        long sendId = c.optLong("mes_send_id");
        if (sendId > 0) {
            List<JSONObject> old = group(req.store, sendId);
            if (old.isEmpty() || old.get(0).optLong("uid_send") != u.optLong("uid"))
                return new JSONObject().put("res", 0).put("reason", "作业不存在");
            if (status(req, u, old.get(0)) != 1)
                return new JSONObject().put("res", 0).put("reason", "已有学生提交，不能修改");
            req.store.delete("homework", "send_id", sendId);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        for (String id : c.optString("class_ids").split(",")) {
            if (id.trim().isEmpty())
                continue;
            long rowId = req.store.nextId("homework");
            if (sendId == 0)
                sendId = rowId;
            req.store.insert("homework", new JSONObject().put("id", rowId).put("send_id", sendId).put("uid_send", u.optLong("uid"))
                    .put("school_id", u.optInt("school_id")).put("class_id", Integer.parseInt(id.trim()))
                    .put("title", c.optString("title").trim()).put("context", c.optString("context").trim())
                    .put("request", c.optString("context").trim()).put("mes_pic", c.optString("mes_pic"))
                    .put("need_submit", c.optInt("need_submit")).put("create_time", now).put("type", 0).put("subject_name", ""));
        }
        return new JSONObject().put("res", sendId).put("reason", c.optLong("mes_send_id") > 0 ? "修改成功" : "布置成功");
    }

    static Object submit(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        JSONObject row = req.store.find("homework", "id", req.context.optLong("mes_get_id"));
        if (!receiver(u) || row == null || !Store.contains(u.optJSONArray("class_ids"), row.optInt("class_id")))
            return new JSONObject().put("res", 0).put("reason", "不能提交这份作业");
        if (req.context.optString("content").trim().isEmpty())
            return new JSONObject().put("res", 0).put("reason", "请输入作业内容");
        long student = student(req, u);
        JSONObject old = done(req.store, row.optLong("id"), student);
        if (old != null && old.optInt("corrected") == 1)
            return new JSONObject().put("res", 0).put("reason", "作业已批改，不能再提交");
        JSONObject d = new JSONObject().put("homework_id", row.optLong("id")).put("uid", student).put("uid_submit", u.optLong("uid"))
                .put("content", req.context.optString("content").trim()).put("mes_pic", req.context.optString("mes_pic"))
                .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()))
                .put("corrected", 0).put("comment", "").put("correct_pic", "");
        if (old == null)
            req.store.insert("homework_done", d.put("id", req.store.nextId("homework_done")));
        else
            req.store.update("homework_done", "id", old.optLong("id"), d);
        return new JSONObject().put("res", 1).put("reason", "提交成功");
    }

    /** The students of the homework's classes (class_id 0: all of them) and what each handed in. */
    static Object submissions(Request req) throws Exception {
        int classId = req.context.optInt("class_id");
        JSONArray list = new JSONArray();
        for (JSONObject row : group(req.store, req.context.optLong("mes_send_id"))) {
            if (classId != 0 && row.optInt("class_id") != classId)
                continue;
            for (JSONObject s : req.store.findAll("users", "user_type", Store.TYPE_STUDENT)) {
                if (!Store.contains(s.optJSONArray("class_ids"), row.optInt("class_id")))
                    continue;
                JSONObject d = done(req.store, row.optLong("id"), s.optLong("uid"));
                list.put(new JSONObject().put("uid", s.optLong("uid")).put("real_name", s.optString("real_name"))
                        .put("class_id", row.optInt("class_id")).put("submit_id", d == null ? 0 : d.optLong("id"))
                        .put("mes_status", d == null ? row.optInt("need_submit") == 1 ? 3 : 0 : d.optInt("corrected") == 1 ? 4 : 2));
            }
        }
        return new JSONObject().put("res", 1).put("list", list);
    }

    static Object perClass(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : group(req.store, req.context.optLong("mes_send_id"))) {
            int total = 0;
            for (JSONObject s : req.store.findAll("users", "user_type", Store.TYPE_STUDENT))
                if (Store.contains(s.optJSONArray("class_ids"), row.optInt("class_id")))
                    total++;
            JSONObject c = req.store.find("classes", "class_id", row.optInt("class_id"));
            list.put(new JSONObject().put("class_id", row.optInt("class_id")).put("class_name", c == null ? "" : c.optString("class_name"))
                    .put("total", total).put("submitted", req.store.findAll("homework_done", "homework_id", row.opt("id")).size()));
        }
        return new JSONObject().put("res", 1).put("list", list);
    }

    static Object handedIn(Request req) throws Exception {
        JSONObject d = null;
        if (req.context.optLong("submit_id") > 0)
            d = req.store.find("homework_done", "id", req.context.optLong("submit_id"));
        else {
            JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
            if (receiver(u))
                d = done(req.store, req.context.optLong("mes_get_id"), student(req, u));
        }
        if (d == null)
            return new JSONObject().put("res", -1).put("reason", "还没有提交作业");
        JSONObject s = req.store.user(d.optLong("uid"));
        return new JSONObject().put("res", 1).put("submit_id", d.optLong("id")).put("real_name", s == null ? "" : s.optString("real_name"))
                .put("content", d.optString("content")).put("mes_pic", d.optString("mes_pic")).put("create_time", d.optString("create_time"))
                .put("mes_status", d.optInt("corrected") == 1 ? 4 : 2).put("comment", d.optString("comment"))
                .put("correct_pic", d.optString("correct_pic"));
    }

    static Object correct(Request req) throws Exception {
        JSONObject d = req.store.find("homework_done", "id", req.context.optLong("submit_id"));
        JSONObject row = d == null ? null : req.store.find("homework", "id", d.optLong("homework_id"));
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        if (row == null || u == null || u.optInt("user_type") != Store.TYPE_TEACHER
                || row.optLong("uid_send") != u.optLong("uid") && !Store.contains(u.optJSONArray("class_ids"), row.optInt("class_id")))
            return new JSONObject().put("res", 0).put("reason", "不能批改这份作业");
        String comment = req.context.optString("comment").trim(), pic = req.context.optString("correct_pic");
        if (comment.isEmpty() && pic.isEmpty())
            return new JSONObject().put("res", 0).put("reason", "请写评语或在作业上批注");
        req.store.update("homework_done", "id", d.optLong("id"), new JSONObject().put("corrected", 1)
                .put("comment", comment).put("correct_pic", pic.isEmpty() ? d.optString("correct_pic") : pic));
        return new JSONObject().put("res", 1).put("reason", "批改成功");
    }

    /** Parents who receive a school activity, per grade and class: cou of them have read it. */
    static Object activityParents(Request req) throws Exception {
        long id = req.context.optLong("mes_send_id");
        JSONObject a = req.store.find("school_activities", "id", id);
        if (a == null)
            throw new Refusal("活动不存在");
        JSONArray list = new JSONArray();
        for (JSONObject g : req.store.findAll("grades", "school_id", a.optInt("school_id"))) {
            JSONArray classes = new JSONArray();
            for (JSONObject c : req.store.findAll("classes", "grade_id", g.optInt("grade_id"))) {
                int total = 0, read = 0;
                for (JSONObject u : req.store.findAll("users", "user_type", Store.TYPE_PARENT)) {
                    if (!Store.contains(u.optJSONArray("class_ids"), c.optInt("class_id")) || !FunctionHomeSchoolActivities.receives(a, u))
                        continue;
                    total++;
                    for (JSONObject r : req.store.findAll("school_activity_reads", "activity_id", id))
                        if (r.optLong("uid") == u.optLong("uid") && r.optInt("status") == 1)
                            read++;
                }
                if (total > 0)
                    classes.put(new JSONObject().put("class_name", c.optString("class_name")).put("cou", read)
                            .put("remark", "(共" + total + "位家长)"));
            }
            if (classes.length() > 0)
                list.put(new JSONObject().put("grade_name", g.optString("grade_name")).put("list", classes));
        }
        return new JSONObject().put("res", 1).put("list", list);
    }
}
