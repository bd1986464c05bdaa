package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * FunctionHomeSchool.aspx (command 21), attendance. Tables: "attendance_records" (a student's daily
 * (attendance_type 1) or dorm (2) results: attendance_result 0 正常 1 迟到 2 早退 3 请假 4 缺卡,
 * pay_score to view, readers: uids that viewed it), "attendance_swipes" (raw card punches),
 * "attendance_cards" {uid, card_num}, "attendance_points" {uid, score}, "attendance_teacher_records"
 * (a teacher's sign-ins by select_type, 3 daily; att_result 3 请假 4 未签到), "attendance_lessons" (a
 * student's per-lesson results, select_type 0 course (走班) / 3 routine; attendance_type 4 / 3 in 21,22-23),
 * "attendance_teacher_periods" / "attendance_teacher_groups" {id, school_id, name, members}: the filter options,
 * "attendance_teacher_lessons": the lessons a teacher gave (select_type 2 course, 1 routine) with their counts and
 * the teacher's own teacher_result; "attendance_hours" / "attendance_subjects": the lesson filter options.
 */
public class FunctionHomeSchoolAttendance {
    public static void register(Backend b) {
        b.handle(21, 20, FunctionHomeSchoolAttendance::dayRecords);
        b.handle(21, 21, FunctionHomeSchoolAttendance::swipes);
        b.handle(21, 22, FunctionHomeSchoolAttendance::mayView);
        b.handle(21, 23, FunctionHomeSchoolAttendance::payToView);
        b.handle(21, 24, FunctionHomeSchoolAttendance::monthAbnormal);
        b.handle(21, 25, FunctionHomeSchoolAttendance::children);
        b.handle(21, 45, FunctionHomeSchoolAttendance::teacherMonthAbnormal);
        b.handle(21, 49, FunctionHomeSchoolAttendance::teacherDay);
        b.handle(21, 120, FunctionHomeSchoolAttendance::editRemark);
        b.handle(21, 121, FunctionHomeSchoolAttendance::teacherRecent);
        b.handle(21, 39, FunctionHomeSchoolAttendance::lessonDay);
        b.handle(21, 122, FunctionHomeSchoolAttendance::lessonRemark);
        b.handle(21, 17, FunctionHomeSchoolAttendance::periods);
        b.handle(21, 123, FunctionHomeSchoolAttendance::teacherOptions);
        b.handle(21, 124, FunctionHomeSchoolAttendance::teachersDay);
        b.handle(21, 125, FunctionHomeSchoolAttendance::teacherLessons);
        b.handle(21, 38, FunctionHomeSchoolAttendance::lessonStatistics);
        b.handle(21, 126, req -> search(req, Store.TYPE_STUDENT, "student_uid"));
        b.handle(21, 127, req -> search(req, Store.TYPE_TEACHER, "teacher_uid"));
        b.handle(21, 128, FunctionHomeSchoolAttendance::lessonOptions);
    }

    static boolean staff(Request req) {
        JSONObject user = req.user();
        int type = user == null ? -1 : user.optInt("user_type");
        return type == Store.TYPE_TEACHER || type == Store.TYPE_SCHOOL_ADMIN;
    }

    static Object dayRecords(Request req) throws Exception {
        String day = req.context.optString("date");
        day = day.length() >= 10 ? day.substring(0, 10) : day;
        long child = req.context.optLong("uid_child");
        JSONObject user = req.store.user(child);
        JSONObject card = req.store.find("attendance_cards", "uid", child);
        JSONArray list = new JSONArray();
        for (JSONObject r : req.store.findAll("attendance_records", "uid", child))
            if (r.optInt("attendance_type") == req.context.optInt("attendance_type") && day.equals(r.optString("attendance_date")))
                list.put(new JSONObject(r.toString()).put("hasrole", staff(req) ? 1 : 0)
                        .put("is_readed", Store.contains(r.optJSONArray("readers"), req.uid) ? 1 : 0)
                        .put("real_name", user == null ? "" : user.optString("real_name"))
                        .put("card_num", card == null ? JSONObject.NULL : card.opt("card_num")));
        return new JSONObject().put("list", list).put("card_num", card == null ? JSONObject.NULL : card.opt("card_num"));
    }

    static Object swipes(Request req) throws Exception {
        List<JSONObject> rows = req.store.findAll("attendance_swipes", "card_num", req.context.optString("card_num"));
        rows.sort((a, b) -> b.optString("swing_date").compareTo(a.optString("swing_date")));
        return new JSONObject().put("list", page(rows, req.context.optInt("index", 1), req.context.optInt("size", 10)));
    }

    static JSONArray page(List<JSONObject> rows, int index, int size) {
        JSONArray list = new JSONArray();
        for (int i = (Math.max(index, 1) - 1) * size; i < rows.size() && list.length() < size; i++)
            list.put(rows.get(i));
        return list;
    }

    static String recordTable(Request req) {
        int type = req.context.optInt("attendance_type");
        return type == 3 || type == 4 ? "attendance_lessons" : "attendance_records";
    }

    static Object mayView(Request req) throws Exception {
        JSONObject r = req.store.find(recordTable(req), "id", req.context.optInt("id"));
        if (r == null)
            return new JSONObject().put("res", 5);
        if (r.optDouble("pay_score", 0) <= 0 || Store.contains(r.optJSONArray("readers"), req.uid)) {
            read(r, req.uid);
            return new JSONObject().put("res", 0);
        }
        return new JSONObject().put("res", 3).put("res_user_pay_type", 2).put("res_pay_score", r.optDouble("pay_score"))
                .put("mes_get_id", r.optInt("id"));
    }

    static void read(JSONObject record, long uid) throws Exception {
        if (!record.has("readers"))
            record.put("readers", new JSONArray());
        if (!Store.contains(record.optJSONArray("readers"), uid))
            record.optJSONArray("readers").put(uid);
    }

    static Object payToView(Request req) throws Exception {
        JSONObject r = req.store.find(recordTable(req), "id", req.context.optInt("original_id"));
        if (r == null)
            return new JSONObject().put("res", 0);
        JSONObject points = req.store.find("attendance_points", "uid", req.uid);
        double score = points == null ? 0 : points.optDouble("score");
        double price = r.optDouble("pay_score", 0);
        if (score < price)
            return new JSONObject().put("res", 2).put("url", "/customer/myscore.html?uid=" + req.uid + "&type=0");
        if (points != null)
            points.put("score", score - price);
        read(r, req.uid);
        return new JSONObject().put("res", 1);
    }

    static JSONObject abnormalDays(List<JSONObject> rows, String month, String dateKey, String resultKey) throws Exception {
        TreeMap<String, Integer> days = new TreeMap<>();
        for (JSONObject r : rows) {
            String day = r.optString(dateKey);
            if (day.startsWith(month))
                days.put(day, Math.max(days.getOrDefault(day, 0), r.optInt(resultKey) != 0 ? 1 : 0));
        }
        JSONArray list = new JSONArray();
        for (String day : days.keySet())
            list.put(new JSONObject().put("attendance_date", day).put("is_abnormal", days.get(day)));
        return new JSONObject().put("list", list);
    }

    static Object monthAbnormal(Request req) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : req.store.findAll("attendance_records", "uid", req.context.optLong("uid_child")))
            if (r.optInt("attendance_type") == req.context.optInt("type"))
                rows.add(r);
        return abnormalDays(rows, req.context.optString("month"), "attendance_date", "attendance_result");
    }

    static Object children(Request req) throws Exception {
        JSONObject parent = req.store.user(req.context.optLong("uid", req.uid));
        if (parent == null)
            throw new Refusal("用户不存在");
        JSONArray list = new JSONArray();
        JSONArray uids = parent.optJSONArray("child_uids");
        for (int i = 0; uids != null && i < uids.length(); i++) {
            JSONObject child = req.store.user(uids.optLong(i));
            if (child == null)
                continue;
            JSONObject card = req.store.find("attendance_cards", "uid", child.optLong("uid"));
            JSONArray classes = child.optJSONArray("class_ids");
            list.put(new JSONObject().put("uid_child", child.optLong("uid")).put("name", child.optString("real_name"))
                    .put("class_id", classes == null || classes.length() == 0 ? 0 : classes.optInt(0))
                    .put("card_num", card == null ? JSONObject.NULL : card.opt("card_num")));
        }
        return new JSONObject().put("list", list);
    }

    static List<JSONObject> teacherRows(Request req, int selectType) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : req.store.findAll("attendance_teacher_records", "teacher_uid", req.context.optLong("teacher_uid")))
            if (r.optInt("select_type") == selectType && r.optInt("school_id") == req.context.optInt("school_id"))
                rows.add(r);
        return rows;
    }

    static Object teacherMonthAbnormal(Request req) throws Exception {
        String date = req.context.optString("date");
        int selectType = req.context.optInt("select_type");
        List<JSONObject> rows = selectType == 3 ? teacherRows(req, selectType) : new ArrayList<>();
        if (selectType == 1 || selectType == 2)
            for (JSONObject l : lessons(req, selectType))
                rows.add(new JSONObject().put("date", l.optString("date")).put("att_result", l.optInt("absent_count") + l.optInt("late_count")));
        if (selectType >= 4)
            for (JSONObject r : req.store.findAll("attendance_lessons", "student_uid", req.context.optLong("teacher_uid")))
                if (r.optInt("select_type") == (selectType == 4 ? 0 : 3))
                    rows.add(r);
        return abnormalDays(rows, date.length() >= 7 ? date.substring(0, 7) : date, "date", "att_result");
    }

    static Object teacherDay(Request req) throws Exception {
        JSONObject teacher = req.store.user(req.context.optLong("teacher_uid"));
        if (teacher == null || teacher.optInt("school_id") != req.context.optInt("school_id")
                || !(teacher.optInt("user_type") == Store.TYPE_TEACHER || teacher.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN))
            return new JSONObject().put("res", 0).put("reason", "该用户不是本校老师");
        String day = req.context.optString("date");
        JSONArray list = new JSONArray();
        for (JSONObject r : teacherRows(req, 3))
            if (r.optString("date").equals(day))
                list.put(r);
        return new JSONObject().put("res", 1).put("date", day).put("list", list);
    }

    static Object teacherRecent(Request req) throws Exception {
        List<JSONObject> rows = teacherRows(req, 3);
        rows.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        return new JSONObject().put("list", page(rows, req.context.optInt("index", 1), req.context.optInt("size", 10)));
    }

    static Object editRemark(Request req) throws Exception {
        if (!staff(req))
            throw new Refusal("没有修改备注的权限");
        JSONObject r = req.store.update("attendance_records", "id", req.context.optInt("id"),
                new JSONObject().put("remark", req.context.optString("remark")));
        if (r == null)
            throw new Refusal("考勤记录不存在");
        return new JSONObject().put("res", 1).put("id", r.optInt("id"));
    }

    /** A student's lessons of a day; a parent's children come along (choice_children 1 when more than one). */
    static Object lessonDay(Request req) throws Exception {
        JSONObject user = req.user();
        if (user == null)
            throw new Refusal("用户不存在");
        JSONObject answer = new JSONObject();
        List<Long> students = new ArrayList<>();
        if (user.optInt("user_type") == Store.TYPE_STUDENT) {
            students.add(user.optLong("uid"));
        } else if (user.optInt("user_type") == Store.TYPE_PARENT) {
            JSONArray uids = user.optJSONArray("child_uids");
            JSONArray children = new JSONArray();
            for (int i = 0; uids != null && i < uids.length(); i++) {
                JSONObject child = req.store.user(uids.optLong(i));
                students.add(uids.optLong(i));
                children.put(new JSONObject().put("student_uid", uids.optLong(i)).put("name", child == null ? "" : child.optString("real_name")));
            }
            answer.put("children_list", children).put("choice_children", children.length() > 1 ? 1 : 0);
        }
        long student = req.context.optLong("student_uid");
        if (student == 0 && !students.isEmpty())
            student = students.get(0);
        if (student == 0 || (!students.isEmpty() && !students.contains(student)))
            return answer.put("res", 0).put("reason", "没有可查看的学生");
        JSONArray list = new JSONArray();
        for (JSONObject r : req.store.findAll("attendance_lessons", "student_uid", student))
            if (r.optInt("select_type") == req.context.optInt("select_type") && r.optString("date").equals(req.context.optString("date")))
                list.put(new JSONObject(r.toString()).put("is_read", Store.contains(r.optJSONArray("readers"), req.uid) ? 1 : 0));
        return answer.put("res", list.length() > 0 ? 1 : -1).put("list", list);
    }

    static Object lessonRemark(Request req) throws Exception {
        JSONObject lesson = req.store.find("attendance_lessons", "id", req.context.optInt("id"));
        JSONObject user = req.user();
        if (lesson != null && !staff(req) && req.uid != lesson.optLong("student_uid")
                && (user == null || !Store.contains(user.optJSONArray("child_uids"), lesson.optLong("student_uid"))))
            throw new Refusal("没有给该记录留言的权限");
        JSONObject r = req.store.update("attendance_lessons", "id", req.context.optInt("id"),
                new JSONObject().put("remark", req.context.optString("remark")));
        if (r == null)
            throw new Refusal("考勤记录不存在");
        return new JSONObject().put("res", 1).put("id", r.optInt("id"));
    }

    /** The school's attendance periods of a type ("attendance_periods"); with type 2 also its dorms and rooms. */
    static Object periods(Request req) throws Exception {
        int school = req.context.optInt("school_id");
        JSONArray list = new JSONArray();
        for (JSONObject p : req.store.findAll("attendance_periods", "school_id", school))
            if (p.optInt("attendance_type") == req.context.optInt("attendance_type"))
                list.put(p);
        JSONObject answer = new JSONObject().put("att_list", list);
        if (req.context.optInt("attendance_type") == 2)
            answer.put("drom_list", new JSONArray(req.store.findAll("attendance_dorms", "school_id", school)));
        return answer;
    }

    static Object teacherOptions(Request req) throws Exception {
        int school = req.context.optInt("school_id");
        return new JSONObject().put("att_list", new JSONArray(req.store.findAll("attendance_teacher_periods", "school_id", school)))
                .put("teacher_group_list", new JSONArray(req.store.findAll("attendance_teacher_groups", "school_id", school)));
    }

    static List<String> ids(String commaList) {
        List<String> list = new ArrayList<>();
        for (String id : commaList.split(","))
            if (!id.trim().isEmpty() && !id.trim().equals("0"))// 0: all
                list.add(id.trim());
        return list;
    }

    /** Every teacher of the school (of the chosen groups) with the day's sign-in counts (of the chosen periods). */
    static Object teachersDay(Request req) throws Exception {
        int school = req.context.optInt("school_id");
        List<String> periods = ids(req.context.optString("att_ids"));
        List<String> groups = ids(req.context.optString("teacher_group_ids"));
        JSONArray list = new JSONArray();
        for (JSONObject t : req.store.findAll("users", "school_id", school)) {
            if (t.optInt("user_type") != Store.TYPE_TEACHER)
                continue;
            boolean inGroup = groups.isEmpty();
            for (String g : groups) {
                JSONObject group = req.store.find("attendance_teacher_groups", "id", Integer.parseInt(g));
                inGroup |= group != null && Store.contains(group.optJSONArray("members"), t.optLong("uid"));
            }
            if (!inGroup)
                continue;
            int signed = 0, absent = 0, leave = 0;
            for (JSONObject r : req.store.findAll("attendance_teacher_records", "teacher_uid", t.optLong("uid")))
                if (r.optInt("select_type") == 3 && r.optString("date").equals(req.context.optString("date"))
                        && (periods.isEmpty() || periods.contains(String.valueOf(r.optInt("att_id"))))) {
                    int result = r.optInt("att_result");
                    if (result == 4) absent++;
                    else if (result == 3) leave++;
                    else signed++;
                }
            list.put(new JSONObject().put("teacher_uid", t.optLong("uid")).put("name", t.optString("real_name"))
                    .put("signed_count", signed).put("absent_count", absent).put("leave_count", leave));
        }
        return new JSONObject().put("list", list);
    }

    static List<JSONObject> lessons(Request req, int selectType) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : req.store.findAll("attendance_teacher_lessons", "teacher_uid", req.context.optLong("teacher_uid")))
            if (r.optInt("select_type") == selectType && r.optInt("school_id") == req.context.optInt("school_id"))
                rows.add(r);
        return rows;
    }

    static Object teacherLessons(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject r : lessons(req, req.context.optInt("select_type")))
            if (r.optString("date").equals(req.context.optString("date")))
                list.put(r);
        return new JSONObject().put("res", list.length() > 0 ? 1 : -1).put("list", list);
    }

    /** Users of a type in the school whose name holds the text. */
    static Object search(Request req, int type, String idKey) throws Exception {
        String name = req.context.optString("name");
        JSONArray list = new JSONArray();
        for (JSONObject u : req.store.findAll("users", "school_id", req.context.optInt("school_id")))
            if (u.optInt("user_type") == type && !name.isEmpty() && u.optString("real_name").contains(name)) {
                JSONArray classes = u.optJSONArray("class_ids");
                JSONObject c = classes == null || classes.length() == 0 ? null : req.store.find("classes", "class_id", classes.optInt(0));
                list.put(new JSONObject().put(idKey, u.optLong("uid")).put("name", u.optString("real_name"))
                        .put("class_name", c == null ? "" : c.optString("class_name")).put("class_id", c == null ? 0 : c.optInt("class_id")));
            }
        return new JSONObject().put("list", list);
    }

    static Object lessonOptions(Request req) throws Exception {
        int school = req.context.optInt("school_id");
        JSONArray subjects = new JSONArray(), teachers = new JSONArray();
        for (JSONObject sub : req.store.findAll("attendance_subjects", "school_id", school))
            subjects.put(new JSONObject(sub.toString()).put("can_chose", 1));
        for (JSONObject u : req.store.findAll("users", "school_id", school))
            if (u.optInt("user_type") == Store.TYPE_TEACHER)
                teachers.put(new JSONObject().put("id", u.optLong("uid")).put("name", u.optString("real_name")).put("can_chose", 1));
        return new JSONObject().put("time_list", new JSONArray(req.store.findAll("attendance_hours", "school_id", school)))
                .put("class_list", subjects).put("teacher_list", teachers);
    }

    /**
     * Lessons of a day by state (absent 4 / late 1 / leave 3 / normal 0), each state as subject -> teacher -> students:
     * select_type 1 / 2 counts the teachers' own course / routine lessons, 0 / 3 the students' course / routine lessons.
     * No date: the latest day that has lessons. type_id, teacher_uids, subject_ids narrow it down.
     */
    static Object lessonStatistics(Request req) throws Exception {
        int selectType = req.context.optInt("select_type");
        boolean teachers = selectType == 1 || selectType == 2;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : req.store.findAll(teachers ? "attendance_teacher_lessons" : "attendance_lessons", "school_id", req.context.optInt("school_id")))
            if (r.optInt("select_type") == (selectType == 1 ? 2 : selectType == 2 ? 1 : selectType))
                rows.add(r);
        String date = req.context.optString("date");
        date = date.length() >= 10 ? date.substring(0, 10) : "";
        for (JSONObject r : rows)
            if (req.context.optString("date").isEmpty() && r.optString("date").compareTo(date) > 0)
                date = r.optString("date");
        List<String> hours = ids(req.context.optString("type_id")), tids = ids(req.context.optString("teacher_uids")),
                subjects = ids(req.context.optString("subject_ids"));
        JSONObject answer = new JSONObject().put("att_time", date).put("att_name", "");
        String[] keys = {"absent", "late", "leave", "normal"};
        int[] states = {4, 1, 3, 0};
        int total = 0;
        for (int k = 0; k < keys.length; k++) {
            TreeMap<String, TreeMap<Long, JSONObject>> bySubject = new TreeMap<>();
            int count = 0;
            for (JSONObject r : rows) {
                if (!r.optString("date").equals(date) || (!hours.isEmpty() && !hours.contains(r.optString("hour_id")))
                        || (!tids.isEmpty() && !tids.contains(r.optString("teacher_uid")))
                        || (!subjects.isEmpty() && !subjects.contains(r.optString("subject_id"))))
                    continue;
                if (k == 0)
                    total++;
                if (r.optInt(teachers ? "teacher_result" : "att_result") != states[k])
                    continue;
                count++;
                String subject = teachers ? r.optString("subject") : r.optString("att_name").replaceAll("^.*\\|", "");
                JSONObject teacher = bySubject.computeIfAbsent(subject, x -> new TreeMap<>()).get(r.optLong("teacher_uid"));
                if (teacher == null) {
                    JSONObject user = req.store.user(r.optLong("teacher_uid"));
                    teacher = new JSONObject().put("teacher_uid", r.optLong("teacher_uid")).put("count", 0).put("is_compatible", r.optInt("is_compatible"))
                            .put("name", user == null ? "" : user.optString("real_name")).put("list", new JSONArray());
                    bySubject.get(subject).put(r.optLong("teacher_uid"), teacher);
                }
                teacher.put("count", teacher.optInt("count") + 1);
                if (!teachers) {
                    JSONObject student = req.store.user(r.optLong("student_uid"));
                    teacher.optJSONArray("list").put(new JSONObject().put("student_uid", r.optLong("student_uid"))
                            .put("name", student == null ? "" : student.optString("real_name")));
                }
            }
            JSONArray list = new JSONArray();
            for (String subject : bySubject.keySet()) {
                JSONArray children = new JSONArray(bySubject.get(subject).values());
                int n = 0;
                for (int i = 0; i < children.length(); i++)
                    n += children.optJSONObject(i).optInt("count");
                list.put(new JSONObject().put("name", subject).put("count", n).put("list", children));
            }
            answer.put(keys[k] + "_list", list).put(keys[k] + "_count", count);
        }
        return answer.put("should_count", total).put("res", total > 0 ? 1 : -1);
    }
}
