package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FunctionHomeSchool.aspx (command 21) for the home-school modules: class liveness
 * (21/71, from the "app_visits" rows {uid, date} of the days a user opened the app) and leave notes
 * (21/64-70, 21/180, rows of "leave_notes").
 */
public class FunctionHomeSchoolOffice {
    public static void register(Backend b) {
        b.handle(21, 71, FunctionHomeSchoolOffice::liveness);
        b.handle(21, 64, FunctionHomeSchoolOffice::leaveList);
        b.handle(21, 65, FunctionHomeSchoolOffice::leaveDetail);
        b.handle(21, 66, FunctionHomeSchoolOffice::leaveAudit);
        b.handle(21, 67, req -> leaveAdd(req, 1));
        b.handle(21, 68, req -> leaveAdd(req, 0));
        b.handle(21, 70, FunctionHomeSchoolOffice::children);
        b.handle(21, 180, FunctionHomeSchoolOffice::leaveDelete);
        b.handle(21, 181, FunctionHomeSchoolOffice::classStudents);
    }

    static boolean inClass(JSONObject user, int classId) {
        return Store.contains(user.optJSONArray("class_ids"), classId);
    }

    /** The class's teachers (head teacher = creator) and parents ranked by app days in the range. */
    static Object liveness(Request req) throws Exception {
        int classId = req.context.optInt("class_id");
        String from = req.context.optString("time_begin"), to = req.context.optString("time_end");
        JSONObject cls = req.store.find("classes", "class_id", classId);
        if (cls == null)
            throw new Refusal("班级不存在");
        JSONArray teachers = new JSONArray();
        java.util.List<JSONObject> parents = new java.util.ArrayList<>();
        for (JSONObject u : req.store.rows("users")) {
            if (!inClass(u, classId))
                continue;
            if (u.optInt("user_type") == Store.TYPE_TEACHER) {
                teachers.put(new JSONObject().put("uid", u.optLong("uid")).put("nickname", u.optString("nick_name"))
                        .put("img", u.optString("img")).put("user_identity", u.optLong("uid") == cls.optLong("head_teacher_uid") ? 0 : -1));
            } else if (u.optInt("user_type") == Store.TYPE_PARENT) {
                StringBuilder names = new StringBuilder();
                JSONArray kids = u.optJSONArray("child_uids");
                for (int i = 0; kids != null && i < kids.length(); i++) {
                    JSONObject kid = req.store.user(kids.optLong(i));
                    if (kid != null && inClass(kid, classId))
                        names.append(names.length() > 0 ? "," : "").append(kid.optString("real_name"));
                }
                java.util.List<JSONObject> visits = req.store.findAll("app_visits", "uid", u.optLong("uid"));
                int days = 0;
                for (JSONObject v : visits) {
                    String d = v.optString("date");
                    if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0)
                        days++;
                }
                parents.add(new JSONObject().put("uid", u.optLong("uid")).put("real_name", u.optString("real_name"))
                        .put("names_of_students", names.toString()).put("img", u.optString("img"))
                        .put("is_login_app", visits.isEmpty() ? 0 : 1).put("liveness_count", days));
            }
        }
        parents.sort((a, b) -> b.optInt("liveness_count") - a.optInt("liveness_count"));
        return new JSONObject().put("teacher_list", teachers).put("parent_list", new JSONArray(parents));
    }

    /** Teachers audit their classes' student notes; the school admin and head teachers audit teachers' notes. */
    static boolean auditsStudents(JSONObject u, JSONObject note) {
        return u != null && u.optInt("user_type") == Store.TYPE_TEACHER && inClass(u, note.optInt("class_id"));
    }

    static boolean auditsTeachers(Store store, JSONObject u) {
        return u != null && (u.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN
                || store.find("classes", "head_teacher_uid", u.optLong("uid")) != null);
    }

    static boolean sees(Store store, JSONObject u, JSONObject note) {
        long uid = u.optLong("uid");
        if (note.optLong("uid_create") == uid || note.optLong("uid_leave") == uid)
            return true;
        if (note.optInt("leave_type") == 1)
            return auditsTeachers(store, u);
        return auditsStudents(u, note) || Store.contains(u.optJSONArray("child_uids"), note.optLong("uid_leave"));
    }

    static Object leaveList(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        int type = req.context.optInt("leave_type"), status = req.context.optInt("status");
        int lastId = req.context.optInt("last_id"), size = req.context.optInt("page_size", 10);
        JSONArray list = new JSONArray();
        java.util.List<JSONObject> rows = req.store.findAll("leave_notes", "leave_type", type);
        rows.sort((a, b) -> b.optInt("leave_id") - a.optInt("leave_id"));
        int next = -1;
        for (JSONObject n : rows) {
            if (u == null || !sees(req.store, u, n) || (lastId > 0 && n.optInt("leave_id") >= lastId)
                    || (status == 0 && n.optInt("status") != 0) || (status == 1 && n.optInt("status") == 0))
                continue;
            if (list.length() == size) {
                next = list.optJSONObject(size - 1).optInt("leave_id");
                break;
            }
            JSONObject who = req.store.user(n.optLong("uid_leave"));
            list.put(new JSONObject().put("leave_id", n.optInt("leave_id")).put("status", n.optInt("status"))
                    .put("real_name", who == null ? "" : who.optString("real_name")).put("img", who == null ? "" : who.optString("img"))
                    .put("start_time", n.optString("start_time")).put("end_time", n.optString("end_time"))
                    .put("remark", n.optString("remark")).put("can_delete", n.optLong("uid_create") == u.optLong("uid") ? 1 : 0));
        }
        int t = u == null ? -1 : u.optInt("user_type");
        return new JSONObject().put("leave_type", type).put("last_id", next).put("list", list)
                .put("has_audit_power", t == Store.TYPE_TEACHER ? 1 : 0)
                .put("has_add_power", t == Store.TYPE_SCHOOL_ADMIN ? 0 : 1)
                .put("has_add_tealeave_power", t == Store.TYPE_TEACHER ? 1 : 0)
                .put("has_audit_tealeave_power", auditsTeachers(req.store, u) ? 1 : 0);
    }

    static JSONObject note(Request req) throws Refusal {
        JSONObject n = req.store.find("leave_notes", "leave_id", req.context.optInt("id"));
        if (n == null || n.optInt("leave_type") != req.context.optInt("leave_type"))
            throw new Refusal("请假条不存在");
        return n;
    }

    static Object leaveDetail(Request req) throws Exception {
        JSONObject n = note(req), u = req.store.user(req.context.optLong("uid", req.uid));
        JSONObject who = req.store.user(n.optLong("uid_leave"));
        JSONObject cls = req.store.find("classes", "class_id", n.optInt("class_id"));
        JSONObject grade = cls == null ? null : req.store.find("grades", "grade_id", cls.optInt("grade_id"));
        boolean student = n.optInt("leave_type") == 0;
        return new JSONObject().put("id", n.optInt("leave_id")).put("real_name", who == null ? "" : who.optString("real_name"))
                .put("grade_name", grade == null || !student ? "" : grade.optString("grade_name"))
                .put("class_name", cls == null || !student ? "" : cls.optString("class_name"))
                .put("start_time", n.optString("start_time")).put("end_time", n.optString("end_time"))
                .put("remark", n.optString("remark")).put("status", n.optInt("status"))
                .put("has_audit_power", student && auditsStudents(u, n) ? 1 : 0)
                .put("has_audit_tealeave_power", !student && auditsTeachers(req.store, u) ? 1 : 0);
    }

    static Object leaveAudit(Request req) throws Exception {
        JSONObject n = note(req), u = req.store.user(req.context.optLong("uid", req.uid));
        int status = req.context.optInt("status");
        boolean may = n.optInt("leave_type") == 0 ? auditsStudents(u, n) : auditsTeachers(req.store, u);
        if (!may)
            return new JSONObject().put("res", 0).put("err_msg", "对不起，你没有审批权限");
        if (n.optInt("status") != 0 || (status != 1 && status != 2))
            return new JSONObject().put("res", 0).put("err_msg", "该请假条已审批");
        n.put("status", status).put("uid_audit", u.optLong("uid"));
        return new JSONObject().put("res", 1).put("err_msg", "审批成功");
    }

    static Object leaveAdd(Request req, int type) throws Exception {
        JSONObject c = req.context;
        long uidLeave = c.optLong("uid_leave");
        JSONObject who = req.store.user(uidLeave);
        if (who == null)
            return new JSONObject().put("res", 0).put("err_msg", "请选择请假人");
        if (c.optString("end_time").compareTo(c.optString("start_time")) <= 0)
            return new JSONObject().put("res", 0).put("err_msg", "结束时间不可以小于开始时间哦~");
        int classId = c.optInt("class_id");
        if (type == 0 && classId == 0 && who.optJSONArray("class_ids") != null && who.optJSONArray("class_ids").length() > 0)
            classId = who.optJSONArray("class_ids").optInt(0);
        long id = req.store.nextId("leave_notes");
        req.store.insert("leave_notes", new JSONObject().put("leave_id", id).put("leave_type", type)
                .put("uid_leave", uidLeave).put("uid_create", c.optLong("uid_create", req.uid))
                .put("school_id", c.optInt("school_id")).put("class_id", classId)
                .put("start_time", c.optString("start_time")).put("end_time", c.optString("end_time"))
                .put("remark", c.optString("remark")).put("status", 0));
        return new JSONObject().put("res", id).put("err_msg", "");
    }

    /** A parent's children (a student: themself), of the class if one is named. */
    static Object children(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        int classId = req.context.optInt("class_id");
        JSONArray list = new JSONArray();
        JSONArray kids = u == null ? null : u.optInt("user_type") == Store.TYPE_STUDENT
                ? new JSONArray().put(u.optLong("uid")) : u.optJSONArray("child_uids");
        for (int i = 0; kids != null && i < kids.length(); i++) {
            JSONObject k = req.store.user(kids.optLong(i));
            if (k != null && (classId == 0 || inClass(k, classId)))
                list.put(new JSONObject().put("uid_child", k.optLong("uid")).put("child_name", k.optString("real_name")).put("img", k.optString("img")));
        }
        return new JSONObject().put("list", list);
    }

    /** The creator deletes a note. */
    static Object leaveDelete(Request req) throws Exception {
        JSONObject n = note(req);
        if (n.optLong("uid_create") != req.context.optLong("uid", req.uid))
            return new JSONObject().put("res", 0).put("err_msg", "只能删除自己提交的请假条");
        req.store.delete("leave_notes", "leave_id", n.optInt("leave_id"));
        return new JSONObject().put("res", 1).put("err_msg", "删除成功");
    }

    /** The students of a teacher's classes. */
    static Object classStudents(Request req) throws Exception {
        JSONObject t = req.store.user(req.context.optLong("uid", req.uid));
        JSONArray list = new JSONArray();
        JSONArray ids = t == null ? null : t.optJSONArray("class_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject cls = req.store.find("classes", "class_id", ids.optInt(i));
            for (JSONObject s : req.store.findAll("users", "user_type", Store.TYPE_STUDENT))
                if (cls != null && inClass(s, cls.optInt("class_id")))
                    list.put(new JSONObject().put("class_id", cls.optInt("class_id")).put("grade_id", cls.optInt("grade_id"))
                            .put("class_name", cls.optString("class_name")).put("uid_child", s.optLong("uid")).put("child_name", s.optString("real_name")));
        }
        return new JSONObject().put("list", list);
    }
}
