package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * FunctionHomeSchool.aspx (command 21), the admin's daily (attendance_type 1) / dorm (2) statistics over
 * "attendance_records" of a day: 15 summary with grade/class counts, 16 the periods of one class, 18 the members.
 * A tab "type" is an attendance_result (0 正常 1 迟到 2 早退 3 请假 4 缺卡); att_ids are "attendance_periods" ids.
 */
public class FunctionHomeSchoolAttendanceStat {
    public static void register(Backend b) {
        b.handle(21, 15, FunctionHomeSchoolAttendanceStat::summary);
        b.handle(21, 16, FunctionHomeSchoolAttendanceStat::groups);
        b.handle(21, 18, FunctionHomeSchoolAttendanceStat::members);
    }

    static List<String> ids(String text) {
        return text == null || text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split(","));
    }

    static List<JSONObject> periods(Request req) {
        List<String> wanted = ids(req.context.optString("att_ids"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : req.store.findAll("attendance_periods", "school_id", req.context.optInt("school_id")))
            if (p.optInt("attendance_type") == req.context.optInt("attendance_type") && (wanted.isEmpty() || wanted.contains(p.optString("id"))))
                list.add(p);
        return list;
    }

    static JSONObject period(List<JSONObject> periods, String name) {
        for (JSONObject p : periods)
            if (p.optString("name").equals(name))
                return p;
        return null;
    }

    /** The day's records of the school's classes that pass the class and period filters, each with its period id. */
    static List<JSONObject> records(Request req, List<JSONObject> periods) throws Exception {
        String day = req.context.optString("date");
        day = day.length() >= 10 ? day.substring(0, 10) : day;
        List<String> classes = ids(req.context.optString("class_ids"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : req.store.findAll("attendance_records", "attendance_date", day)) {
            JSONObject c = req.store.find("classes", "class_id", r.optInt("class_id"));
            JSONObject p = period(periods, r.optString("attendance_name"));
            if (c != null && c.optInt("school_id") == req.context.optInt("school_id") && p != null
                    && r.optInt("attendance_type") == req.context.optInt("attendance_type") && (classes.isEmpty() || classes.contains(c.optString("class_id"))))
                list.add(new JSONObject(r.toString()).put("attendance_id", p.optInt("id")).put("grade_id", c.optInt("grade_id")));
        }
        return list;
    }

    static Object summary(Request req) throws Exception {
        List<JSONObject> periods = periods(req);
        List<JSONObject> records = records(req, periods);
        int type = req.context.optInt("type");
        int[] counts = new int[5];
        Map<Integer, JSONObject> grades = new LinkedHashMap<>();
        Map<Integer, JSONObject> classes = new LinkedHashMap<>();
        for (JSONObject r : records) {
            counts[r.optInt("attendance_result")]++;
            if (r.optInt("attendance_result") != type)
                continue;
            JSONObject c = req.store.find("classes", "class_id", r.optInt("class_id"));
            JSONObject g = req.store.find("grades", "grade_id", c.optInt("grade_id"));
            grades.computeIfAbsent(g.optInt("grade_id"), k -> new JSONObject()).put("grade_id", g.optInt("grade_id")).put("grade_name", g.optString("grade_name"))
                    .put("count", grades.get(g.optInt("grade_id")).optInt("count") + 1);
            classes.computeIfAbsent(c.optInt("class_id"), k -> new JSONObject()).put("class_id", c.optInt("class_id")).put("class_name", c.optString("class_name"))
                    .put("grade_id", g.optInt("grade_id")).put("grade_name", g.optString("grade_name")).put("count", classes.get(c.optInt("class_id")).optInt("count") + 1);
        }
        JSONArray gradeList = new JSONArray();
        for (JSONObject g : grades.values()) {
            JSONArray classList = new JSONArray();
            for (JSONObject c : classes.values())
                if (c.optInt("grade_id") == g.optInt("grade_id"))
                    classList.put(c);
            gradeList.put(g.put("class_list", classList));
        }
        StringBuilder attIds = new StringBuilder(), attNames = new StringBuilder();
        for (JSONObject p : periods) {
            attIds.append(attIds.length() == 0 ? "" : ",").append(p.optInt("id"));
            attNames.append(attNames.length() == 0 ? "" : "、").append(p.optString("name"));
        }
        JSONObject out = new JSONObject().put("att_ids", attIds.toString()).put("att_name", attNames.toString())
                .put("date_out", req.context.optString("date")).put("att_count", records.size()).put("grade_list", gradeList);
        for (int i = 0; i < 5; i++)
            out.put("type_" + i + "_count", counts[i]);
        return out;
    }

    static List<JSONObject> ofClass(Request req) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : records(req, periods(req)))
            if (r.optInt("class_id") == req.context.optInt("class_id") && r.optInt("attendance_result") == req.context.optInt("type"))
                list.add(r);
        return list;
    }

    static Object groups(Request req) throws Exception {
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject r : ofClass(req))
            groups.computeIfAbsent(r.optInt("attendance_id"), k -> new JSONObject()).put("attendance_id", r.optInt("attendance_id"))
                    .put("attendance_name", r.optString("attendance_name")).put("stu_count", groups.get(r.optInt("attendance_id")).optInt("stu_count") + 1);
        return new JSONObject().put("list", new JSONArray(groups.values()));
    }

    static Object members(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject r : ofClass(req)) {
            JSONObject user = req.store.user(r.optLong("uid")), card = req.store.find("attendance_cards", "uid", r.optLong("uid")), parent = null;
            for (JSONObject u : req.store.rows("users"))
                if (Store.contains(u.optJSONArray("child_uids"), r.optLong("uid")))
                    parent = u;
            list.put(new JSONObject().put("id", r.optInt("id")).put("uid", r.optLong("uid")).put("class_id", r.optInt("class_id"))
                    .put("real_name", user == null ? "" : user.optString("real_name")).put("card_num", card == null ? JSONObject.NULL : card.opt("card_num"))
                    .put("attendance_id", r.optInt("attendance_id")).put("attendance_result", r.optInt("attendance_result"))
                    .put("scan_date", r.optString("swing_date")).put("hasrole", FunctionHomeSchoolAttendance.staff(req) ? 1 : 0).put("remark", r.optString("remark"))
                    .put("gen_uid", parent == null ? 0 : parent.optLong("uid")).put("gen_tel", parent == null ? 0 : parent.optLong("account")));
        }
        return new JSONObject().put("list", list);
    }
}
