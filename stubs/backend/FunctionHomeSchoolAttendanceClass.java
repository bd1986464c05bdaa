package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * FunctionHomeSchool.aspx (command 21), classroom attendance (课堂考勤), 130-133. Table
 * "classcheck_lessons": one lesson each {school_id, date, class_hour(_name), grade_id/_name, classroom_id/_name,
 * course_type(_name), subject_id/subject, teacher_uid/teacher_name, sign_type(_name), students [{uid, name, result
 * 0 正常 1 迟到 3 请假 4 缺勤}]}. Queries carry date, classroom_ids, select_type, class_hour, sign_type,
 * subject_ids, teacher_uids (0 / "" = any).
 */
public class FunctionHomeSchoolAttendanceClass {
    public static void register(Backend b) {
        b.handle(21, 130, FunctionHomeSchoolAttendanceClass::options);
        b.handle(21, 131, FunctionHomeSchoolAttendanceClass::searchTeacher);
        b.handle(21, 132, FunctionHomeSchoolAttendanceClass::lessons);
        b.handle(21, 133, FunctionHomeSchoolAttendanceClass::detail);
    }

    static boolean in(String ids, String value) {
        return ids.isEmpty() || Arrays.asList(ids.split(",")).contains(value);
    }

    /** Whether a lesson meets the query; in the options ("opt" + the filter left out) only sign type, subject and teacher count. */
    static boolean matches(JSONObject l, JSONObject q, String skip) {
        boolean opt = skip.startsWith("opt");
        return (opt || q.optString("date").isEmpty() || q.optString("date").equals(l.optString("date")))
                && (opt || in(q.optString("classroom_ids"), l.optString("classroom_id")))
                && (opt || q.optInt("select_type") == 0 || q.optInt("select_type") == l.optInt("course_type"))
                && (opt || q.optInt("class_hour") == 0 || q.optInt("class_hour") == l.optInt("class_hour"))
                && (q.optInt("sign_type") == 0 || q.optInt("sign_type") == l.optInt("sign_type"))
                && (skip.equals("optSubject") || in(q.optString("subject_ids"), l.optString("subject_id")))
                && (skip.equals("optTeacher") || in(q.optString("teacher_uids"), l.optString("teacher_uid")));
    }

    static List<JSONObject> find(Request req, String skip) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : req.store.findAll("classcheck_lessons", "school_id", req.context.optInt("school_id")))
            if (matches(l, req.context, skip))
                list.add(l);
        return list;
    }

    static JSONArray option(List<JSONObject> lessons, String id, String name) throws Exception {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        for (JSONObject l : lessons)
            map.put(l.optString(id), new JSONObject().put("id", l.optLong(id)).put("name", l.optString(name)));
        return new JSONArray(map.values());
    }

    /** Filter options: sign type, subject and teacher narrow the others; the date and place filters do not. */
    static Object options(Request req) throws Exception {
        List<JSONObject> all = find(req, "opt");
        Map<Integer, JSONObject> grades = new LinkedHashMap<>();
        Map<Integer, Map<Integer, JSONObject>> rooms = new LinkedHashMap<>();
        for (JSONObject l : all) {
            grades.put(l.optInt("grade_id"), new JSONObject().put("grade_id", l.optInt("grade_id")).put("grade_name", l.optString("grade_name")));
            rooms.computeIfAbsent(l.optInt("grade_id"), k -> new LinkedHashMap<>()).put(l.optInt("classroom_id"),
                    new JSONObject().put("classroom_id", l.optInt("classroom_id")).put("classroom_name", l.optString("classroom_name")));
        }
        JSONArray gradeList = new JSONArray();
        for (Integer g : grades.keySet())
            gradeList.put(grades.get(g).put("classrooms", new JSONArray(rooms.get(g).values())));
        List<JSONObject> any = req.store.findAll("classcheck_lessons", "school_id", req.context.optInt("school_id"));
        return new JSONObject().put("grade_list", gradeList).put("select_type_list", option(all, "course_type", "course_type_name"))
                .put("class_hour_list", option(all, "class_hour", "class_hour_name")).put("sign_type_list", option(any, "sign_type", "sign_type_name"))
                .put("subjects", option(find(req, "optSubject"), "subject_id", "subject"))
                .put("teachers", option(find(req, "optTeacher"), "teacher_uid", "teacher_name"));
    }

    static int count(JSONObject lesson, int result) {
        int n = 0;
        JSONArray students = lesson.optJSONArray("students");
        for (int i = 0; students != null && i < students.length(); i++)
            if (students.optJSONObject(i).optInt("result") == result)
                n++;
        return n;
    }

    static Object lessons(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject l : find(req, ""))
            list.put(new JSONObject(l.toString()).put("normal_count", count(l, 0)).put("late_count", count(l, 1))
                    .put("leave_count", count(l, 3)).put("absent_count", count(l, 4)));
        return new JSONObject().put("list", list);
    }

    /** Teachers by name; has_data 1 with the last lesson they gave on the query date (any date when none is given). */
    static Object searchTeacher(Request req) throws Exception {
        String txt = req.context.optString("txt"), date = req.context.optString("date");
        JSONArray list = new JSONArray();
        for (JSONObject u : req.store.findAll("users", "school_id", req.context.optInt("school_id"))) {
            if (u.optInt("user_type") != Store.TYPE_TEACHER || txt.isEmpty() || !u.optString("real_name").contains(txt))
                continue;
            JSONObject last = null;
            for (JSONObject l : req.store.findAll("classcheck_lessons", "teacher_uid", u.optLong("uid")))
                if (date.isEmpty() || date.equals(l.optString("date")))
                    last = l;
            JSONObject t = new JSONObject().put("uid", u.optLong("uid")).put("name", u.optString("real_name")).put("has_data", last == null ? 0 : 1);
            if (last != null)
                t.put("date", last.optString("date")).put("class_hour", last.optInt("class_hour"));
            list.put(t);
        }
        return new JSONObject().put("list", list).put("message", "该老师当天没有课堂考勤");
    }

    static Object detail(Request req) throws Exception {
        for (JSONObject l : req.store.findAll("classcheck_lessons", "teacher_uid", req.context.optLong("teacher_uid")))
            if (l.optString("date").equals(req.context.optString("date")) && l.optInt("class_hour") == req.context.optInt("class_hour"))
                return l;
        throw new Refusal("没有这节课的考勤");
    }
}
