package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * FunctionHomeSchool.aspx (command 21), manual attendance (人工考勤): 27-30, 32-34 and the submit 129.
 * Tables: "manual_attendances" {id, school_id, name, target 2 class / 3 dorm, is_merge, create_uid, create_time};
 * "manual_att_reports": one submission {id, school_id, manual_attendance_id, manual_attendance_name, target,
 * class_id, room_id, remark, create_uid, creator_name, create_time, check_attendance_time, students [{uid, name,
 * attendance_result 0 正常 1 迟到 3 请假 4 缺勤}]}; "manual_att_pushes": reminders sent to parents.
 * A report's check_attendance_time is the time chosen for the attendance and create_time when it was submitted;
 * the app reads them the other way round (create_time 考勤时间, check_attendance_time 提交时间), so the answers swap them.
 */
public class FunctionHomeSchoolAttendanceManual {
    public static void register(Backend b) {
        b.handle(21, 29, req -> new JSONObject().put("list", new JSONArray(req.store.findAll("manual_attendances", "school_id", req.context.optInt("school_id")))));
        b.handle(21, 30, FunctionHomeSchoolAttendanceManual::structure);
        b.handle(21, 32, FunctionHomeSchoolAttendanceManual::students);
        b.handle(21, 129, FunctionHomeSchoolAttendanceManual::submit);
        b.handle(21, 27, FunctionHomeSchoolAttendanceManual::summary);
        b.handle(21, 28, FunctionHomeSchoolAttendanceManual::details);
        b.handle(21, 33, FunctionHomeSchoolAttendanceManual::mine);
        b.handle(21, 34, FunctionHomeSchoolAttendanceManual::remind);
    }

    /** Grades with their classes (type 0) or dorms with their rooms (type 1), as {p_id, name, list [{s_id, name}]}. */
    static Object structure(Request req) throws Exception {
        int school = req.context.optInt("school_id");
        JSONArray list = new JSONArray();
        if (req.context.optInt("type") == 1) {
            for (JSONObject d : req.store.findAll("attendance_dorms", "school_id", school)) {
                JSONArray rooms = new JSONArray();
                JSONArray all = d.optJSONArray("room_list");
                for (int i = 0; all != null && i < all.length(); i++)
                    rooms.put(new JSONObject().put("s_id", all.optJSONObject(i).optInt("room_id")).put("name", all.optJSONObject(i).optString("room_name")));
                list.put(new JSONObject().put("p_id", d.optInt("dorm_id")).put("name", d.optString("dorm_name")).put("list", rooms));
            }
        } else {
            for (JSONObject g : req.store.findAll("grades", "school_id", school)) {
                JSONArray classes = new JSONArray();
                for (JSONObject c : req.store.findAll("classes", "grade_id", g.optInt("grade_id")))
                    classes.put(new JSONObject().put("s_id", c.optInt("class_id")).put("name", c.optString("class_name")));
                list.put(new JSONObject().put("p_id", g.optInt("grade_id")).put("name", g.optString("grade_name")).put("list", classes));
            }
        }
        return new JSONObject().put("list", list);
    }

    /** The students of a class, or of a dorm room (its room_list entry's "students" uids). */
    static List<JSONObject> members(Request req, int classId, int roomId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : req.store.rows("users")) {
            boolean in = classId != 0 ? Store.contains(u.optJSONArray("class_ids"), classId) : Store.contains(room(req, roomId, "students"), u.optLong("uid"));
            if (u.optInt("user_type") == Store.TYPE_STUDENT && in)
                list.add(new JSONObject().put("uid", u.optLong("uid")).put("name", u.optString("real_name")));
        }
        return list;
    }

    static JSONArray room(Request req, int roomId, String key) {
        for (JSONObject d : req.store.rows("attendance_dorms")) {
            JSONArray rooms = d.optJSONArray("room_list");
            for (int i = 0; rooms != null && i < rooms.length(); i++)
                if (rooms.optJSONObject(i).optInt("room_id") == roomId)
                    return key == null ? new JSONArray().put(d).put(rooms.optJSONObject(i)) : rooms.optJSONObject(i).optJSONArray(key);
        }
        return null;
    }

    /** A report to edit (by id): its students with results; otherwise the class's or room's students for a new one. */
    static Object students(Request req) throws Exception {
        JSONObject report = req.store.find("manual_att_reports", "id", req.context.optInt("manual_attendance_report_id", -1));
        if (report != null) {
            JSONArray list = new JSONArray();
            JSONArray all = report.optJSONArray("students");
            for (int i = 0; i < all.length(); i++)
                list.put(new JSONObject(all.optJSONObject(i).toString()).put("manual_attendance_report_id", report.optInt("id")));
            return new JSONObject().put("result_flag", 1).put("list", list);
        }
        return new JSONObject().put("result_flag", 0).put("list_new", new JSONArray(members(req, req.context.optInt("class_id"), req.context.optInt("room_id"))));
    }

    static List<String> ids(String text) {
        return text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split(","));
    }

    static Object submit(Request req) throws Exception {
        JSONObject att = req.store.find("manual_attendances", "id", req.context.optInt("manual_attendance_id"));
        int classId = req.context.optInt("class_id"), roomId = req.context.optInt("room_id");
        if (att == null)
            throw new Refusal("考勤类型不存在");
        if (classId == 0 && roomId == 0)
            throw new Refusal("请选择班级或宿舍");
        JSONObject old = req.store.find("manual_att_reports", "id", req.context.optInt("manual_attendance_report_id"));
        if (old != null && old.optLong("create_uid") != req.uid)
            throw new Refusal("只能修改自己发布的考勤");
        List<String> absent = ids(req.context.optString("absent_uids")), leave = ids(req.context.optString("leave_uids")), late = ids(req.context.optString("late_uids"));
        JSONArray students = new JSONArray();
        for (JSONObject s : members(req, classId, roomId)) {
            String uid = s.optString("uid");
            students.put(s.put("attendance_result", absent.contains(uid) ? 4 : leave.contains(uid) ? 3 : late.contains(uid) ? 1 : 0));
        }
        JSONObject user = req.user();
        JSONObject row = new JSONObject().put("school_id", att.optInt("school_id")).put("manual_attendance_id", att.optInt("id"))
                .put("manual_attendance_name", att.optString("name")).put("target", att.optInt("target")).put("class_id", classId).put("room_id", roomId)
                .put("remark", req.context.optString("remark")).put("create_uid", req.uid).put("creator_name", user == null ? "" : user.optString("real_name"))
                .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("check_attendance_time", req.context.optString("check_attendance_time")).put("students", students);
        if (old != null) {
            req.store.update("manual_att_reports", "id", old.optInt("id"), row);
            return new JSONObject().put("res", old.optInt("id")).put("reason", "修改成功");
        }
        row.put("id", req.store.nextId("manual_att_reports"));
        req.store.insert("manual_att_reports", row);
        return new JSONObject().put("res", row.optInt("id")).put("reason", "提交成功");
    }

    /** The class part of a class's name ("1" of "一年级1班"): the app shows grade name + it + "班". */
    static String classPart(JSONObject c, JSONObject g) {
        String name = c.optString("class_name");
        if (g != null && name.startsWith(g.optString("grade_name")))
            name = name.substring(g.optString("grade_name").length());
        return name.endsWith("班") ? name.substring(0, name.length() - 1) : name;
    }

    /** One report's student rows, with the class or room and the parent to contact. */
    static List<JSONObject> rows(Request req, JSONObject report, long onlyUid) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONObject c = req.store.find("classes", "class_id", report.optInt("class_id"));
        JSONObject g = c == null ? null : req.store.find("grades", "grade_id", c.optInt("grade_id"));
        JSONArray dormRoom = report.optInt("room_id") == 0 ? null : room(req, report.optInt("room_id"), null);
        JSONObject me = req.user();
        JSONArray all = report.optJSONArray("students");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            if (onlyUid != 0 && s.optLong("uid") != onlyUid)
                continue;
            JSONObject parent = null;
            for (JSONObject u : req.store.rows("users"))
                if (Store.contains(u.optJSONArray("child_uids"), s.optLong("uid")))
                    parent = u;
            String[] states = {"正常", "迟到", "", "请假", "缺勤"};
            list.add(new JSONObject(s.toString()).put("school_id", report.optInt("school_id")).put("class_id", report.optInt("class_id"))
                    .put("class_name", c == null ? "" : classPart(c, g)).put("grade_name", g == null ? "" : g.optString("grade_name"))
                    .put("room_id", report.optInt("room_id")).put("room_name", dormRoom == null ? "" : dormRoom.optJSONObject(1).optString("room_name"))
                    .put("dorm_name", dormRoom == null ? "" : dormRoom.optJSONObject(0).optString("dorm_name"))
                    .put("manual_attendance_id", report.optInt("manual_attendance_id")).put("manual_attendance_name", report.optString("manual_attendance_name"))
                    .put("manual_attendance_report_id", report.optInt("id")).put("create_time", report.optString("check_attendance_time"))
                    .put("check_attendance_time", report.optString("create_time")).put("create_uid", report.optLong("create_uid"))
                    .put("create_name", report.optString("creator_name")).put("genearch_uid", parent == null ? 0 : parent.optLong("uid"))
                    .put("tel", parent == null ? 0 : parent.optLong("account")).put("user_identity", 1).put("is_friend", 0)
                    .put("message", s.optString("name") + "在" + report.optString("manual_attendance_name") + "中" + states[s.optInt("attendance_result")])
                    .put("has_class_role", me != null && Store.contains(me.optJSONArray("class_ids"), report.optInt("class_id")) ? 1 : 0)
                    .put("is_class_admin", c != null && c.optLong("head_teacher_uid") == req.uid ? 1 : 0));
        }
        return list;
    }

    static JSONObject counts(JSONObject out, List<JSONObject> students) throws Exception {
        int[] n = new int[5];
        for (JSONObject s : students)
            n[s.optInt("attendance_result")]++;
        return out.put("normal_count", n[0]).put("late_count", n[1]).put("leave_count", n[3]).put("absent_count", n[4]);
    }

    static JSONObject head(Request req, JSONObject report, int flag) throws Exception {
        return new JSONObject().put("result_flag", flag).put("target", report.optInt("target"))
                .put("manual_attendance_id", report.optInt("manual_attendance_id")).put("manual_attendance_name", report.optString("manual_attendance_name"))
                .put("att_name", report.optString("remark").isEmpty() ? JSONObject.NULL : report.optString("remark"))
                .put("creator_name", report.optString("creator_name")).put("create_time", report.optString("check_attendance_time"))
                .put("update_flag", report.optLong("create_uid") == req.uid ? 1 : 2);
    }

    /** By report id: that report's students (flag 2). Without: the latest attendance day of the school as a grade/class tree (flag 1). */
    static Object summary(Request req) throws Exception {
        List<JSONObject> reports = req.store.findAll("manual_att_reports", "school_id", req.context.optInt("school_id"));
        int id = req.context.optInt("report_id");
        if (id != 0) {
            JSONObject report = req.store.find("manual_att_reports", "id", id);
            if (report == null)
                throw new Refusal("考勤记录不存在");
            List<JSONObject> students = rows(req, report, 0);
            return counts(head(req, report, 2), students).put("should_count", students.size()).put("student_list", new JSONArray(students));
        }
        if (reports.isEmpty())
            return new JSONObject().put("result_flag", 0);
        JSONObject last = reports.get(reports.size() - 1);
        String day = last.optString("check_attendance_time").split(" ")[0];
        List<JSONObject> all = new ArrayList<>(), abnormal = new ArrayList<>();
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject r : reports) {
            if (r.optInt("manual_attendance_id") != last.optInt("manual_attendance_id") || !r.optString("check_attendance_time").startsWith(day))
                continue;
            List<JSONObject> students = rows(req, r, 0);
            all.addAll(students);
            for (JSONObject s : students)
                if (s.optInt("attendance_result") != 0)
                    abnormal.add(s);
            boolean dorm = r.optInt("room_id") != 0;
            JSONArray dr = dorm ? room(req, r.optInt("room_id"), null) : null;
            JSONObject c = dorm ? null : req.store.find("classes", "class_id", r.optInt("class_id"));
            int groupId = dorm ? dr.optJSONObject(0).optInt("dorm_id") : c.optInt("grade_id");
            JSONObject g = groups.get(groupId);
            if (g == null) {
                JSONObject grade = dorm ? null : req.store.find("grades", "grade_id", groupId);
                g = new JSONObject().put(dorm ? "dorm_id" : "grade_id", groupId).put("name", dorm ? dr.optJSONObject(0).optString("dorm_name") : grade.optString("grade_name"))
                        .put("class_list", new JSONArray()).put("students", new JSONArray());
                groups.put(groupId, g);
            }
            for (JSONObject s : students)
                g.optJSONArray("students").put(s);
            g.optJSONArray("class_list").put(counts(new JSONObject().put(dorm ? "room_id" : "class_id", dorm ? r.optInt("room_id") : r.optInt("class_id"))
                    .put("name", dorm ? dr.optJSONObject(1).optString("room_name") : c.optString("class_name")), students));
        }
        JSONArray gradeList = new JSONArray();
        for (JSONObject g : groups.values()) {
            List<JSONObject> students = new ArrayList<>();
            for (int i = 0; i < g.optJSONArray("students").length(); i++)
                students.add(g.optJSONArray("students").optJSONObject(i));
            g.remove("students");
            gradeList.put(counts(g, students));
        }
        int should = last.optInt("target") == 3 ? req.store.findAll("attendance_dorms", "school_id", last.optInt("school_id")).size()
                : req.store.findAll("classes", "school_id", last.optInt("school_id")).size();
        return counts(head(req, last, 1), all).put("should_count", all.size()).put("should_class_count", should)
                .put("actual_class_count", gradeList.length() == 0 ? 0 : countClasses(gradeList))
                .put("student_list", new JSONArray(abnormal)).put("grade_list", gradeList);
    }

    static int countClasses(JSONArray grades) {
        int n = 0;
        for (int i = 0; i < grades.length(); i++)
            n += grades.optJSONObject(i).optJSONArray("class_list").length();
        return n;
    }

    /** Reports by attendance type, day, class or room, and one student's rows when uid_child is given. */
    static Object details(Request req) throws Exception {
        int att = req.context.optInt("manual_attendance_id"), classId = req.context.optInt("class_id"), roomId = req.context.optInt("room_id");
        String day = req.context.optString("check_attendance_time");
        day = day.length() >= 10 ? day.substring(0, 10) : day;
        long child = req.context.optLong("uid_child");
        List<JSONObject> students = new ArrayList<>();
        JSONObject first = null;
        for (JSONObject r : req.store.findAll("manual_att_reports", "school_id", req.context.optInt("school_id"))) {
            if ((att != 0 && r.optInt("manual_attendance_id") != att) || !r.optString("check_attendance_time").startsWith(day)
                    || (child == 0 && classId != 0 && r.optInt("class_id") != classId) || (child == 0 && roomId != 0 && r.optInt("room_id") != roomId))
                continue;
            List<JSONObject> rows = rows(req, r, child);
            if (first == null && !rows.isEmpty())
                first = r;
            students.addAll(rows);
        }
        if (first == null)
            return new JSONObject().put("result_flag", 0).put("student_list", new JSONArray());
        return counts(head(req, first, 2), students).put("should_count", students.size()).put("student_list", new JSONArray(students));
    }

    static Object mine(Request req) throws Exception {
        JSONArray list = new JSONArray();
        List<JSONObject> reports = req.store.findAll("manual_att_reports", "create_uid", req.uid);
        for (int i = reports.size() - 1; i >= 0; i--) {
            JSONObject r = reports.get(i);
            list.put(new JSONObject().put("id", r.optInt("id")).put("manual_attendance_name", r.optString("manual_attendance_name"))
                    .put("creator_name", r.optString("creator_name")).put("create_time", r.optString("check_attendance_time"))
                    .put("check_attendance_time", r.optString("create_time")));
        }
        return new JSONObject().put("list", list);
    }

    static Object remind(Request req) throws Exception {
        if (req.context.optLong("g_uid") == 0)
            throw new Refusal("该学生没有绑定家长");
        req.store.insert("manual_att_pushes", new JSONObject().put("uid", req.uid).put("g_uid", req.context.optLong("g_uid"))
                .put("c_uid", req.context.optLong("c_uid")).put("message", req.context.optString("message")));
        return new JSONObject().put("res", 1).put("reason", "已提醒家长");
    }
}
