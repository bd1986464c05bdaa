package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

/** FunctionHomeSchool.aspx (command 21) for lesson changes (table lesson_changes), read against table timetable. */
public class FunctionHomeSchoolSwitch {
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    static final String[] STATUS = {"待审核", "已同意", "未同意"};

    public static void register(Backend b) {
        b.handle(21, 240, FunctionHomeSchoolSwitch::list);
        b.handle(21, 241, req -> detail(req, change(req)));
        b.handle(21, 242, FunctionHomeSchoolSwitch::check);
        b.handle(21, 243, FunctionHomeSchoolSwitch::grid);
        b.handle(21, 244, req -> {
            JSONObject c = change(req);
            JSONArray list = new JSONArray();
            for (JSONObject t : req.store.findAll("users", "user_type", Store.TYPE_TEACHER)) {
                if (t.optInt("school_id") != c.optInt("school_id") || t.getLong("uid") == c.getLong("apply_uid")) continue;
                List<JSONObject> lessons = req.store.findAll("timetable", "teacher_uid", t.getLong("uid"));
                int study = lessons.isEmpty() ? 0 : lessons.get(0).optInt("study_id");
                list.put(new JSONObject().put("id", t.getLong("uid")).put("name", t.optString("real_name"))
                        .put("study_id", study).put("study_name", subject(req, study)));
            }
            return new JSONObject().put("list", list);
        });
        b.handle(21, 245, req -> new JSONObject().put("list", new JSONArray(req.store.findAll("subjects", "school_id", req.context.optInt("school_id")))));
        b.handle(21, 246, FunctionHomeSchoolSwitch::apply);
    }

    static String subject(Request req, int id) {
        JSONObject s = req.store.find("subjects", "id", id);
        return s == null ? "" : s.optString("name");
    }

    static JSONObject change(Request req) throws Exception {
        JSONObject c = req.store.find("lesson_changes", "request_id", req.context.optInt("request_id"));
        if (c == null)
            throw new Refusal("该调课申请不存在");
        return c;
    }

    static boolean reviewer(Request req, JSONObject change) {
        JSONObject u = req.store.user(req.uid);
        return u != null && u.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN && u.optInt("school_id") == change.optInt("school_id");
    }

    static String lessons(Request req, JSONArray original) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < original.length(); i++) {
            JSONObject l = original.optJSONObject(i);
            int week = LocalDate.parse(l.optString("date")).getDayOfWeek().getValue();
            b.append(b.length() > 0 ? "，" : "").append(WEEK[week - 1]).append("第").append(l.optInt("class_hour"))
                    .append("节").append(subject(req, l.optInt("study_id")));
        }
        return b.toString();
    }

    static Object list(Request req) throws Exception {
        JSONArray list = new JSONArray();
        boolean review = req.context.optInt("list_type") == 1;
        for (JSONObject c : req.store.rows("lesson_changes")) {
            if (review ? !reviewer(req, c) : c.getLong("apply_uid") != req.uid) continue;
            JSONObject u = req.store.user(c.getLong("apply_uid"));
            list.put(new JSONObject().put("request_id", c.getInt("request_id")).put("request_type", c.optInt("request_type"))
                    .put("type", review && c.optInt("status") == 0 ? 0 : 1).put("status", c.optInt("status"))
                    .put("status_name", STATUS[c.optInt("status")]).put("apply_name", u == null ? "" : u.optString("real_name"))
                    .put("original_course", lessons(req, c.getJSONArray("original")))
                    .put("begin_date", c.getJSONArray("original").getJSONObject(0).optString("date")));
        }
        return new JSONObject().put("list", list);
    }

    static Object detail(Request req, JSONObject c) throws Exception {
        JSONArray original = c.getJSONArray("original");
        JSONObject first = original.getJSONObject(0), applicant = req.store.user(c.getLong("apply_uid"));
        JSONObject klass = req.store.find("classes", "class_id", first.optInt("class_id"));
        JSONObject room = req.store.find("classrooms", "id", first.optInt("classroom_id"));
        JSONObject now = c.optJSONObject("now");
        int type = c.optInt("request_type");
        JSONObject d = new JSONObject().put("request_id", c.getInt("request_id")).put("request_type", type)
                .put("begin_date", first.optString("date")).put("last_week", 1).put("class_id", first.optInt("class_id"))
                .put("classroom_id", first.optInt("classroom_id")).put("original", original)
                .put("original_obj", type == 1 ? applicant.optString("real_name") : type == 2 ? (klass == null ? "" : klass.optString("class_name"))
                        : (room == null ? "" : room.optString("name")))
                .put("original_course", lessons(req, original)).put("apply_reason", c.optString("apply_reason"))
                .put("audit_remark", c.optString("audit_remark"));
        long teacher = c.optLong("now_teacher_uid");
        if (teacher != 0) {
            JSONObject t = req.store.user(teacher);
            d.put("teacher_uid", teacher).put("now_teacher_uid", teacher).put("teacher_name", t == null ? "" : t.optString("real_name"));
        }
        if (c.optInt("now_study_id") != 0)
            d.put("study_id", c.optInt("now_study_id")).put("now_study_id", c.optInt("now_study_id")).put("study_name", subject(req, c.optInt("now_study_id")));
        if (now != null)
            d.put("now", now).put("filter_name", lessons(req, new JSONArray().put(now)));
        return d;
    }

    static Object check(Request req) throws Exception {
        JSONObject c = change(req), x = req.context;
        if (!reviewer(req, c))
            throw new Refusal("您无权审核该申请");
        if (c.optInt("status") != 0)
            throw new Refusal("该申请已审核");
        boolean agree = x.optInt("agree") == 1;
        if (agree && c.optInt("request_type") == 1 && x.optLong("now_teacher_uid") == 0)
            throw new Refusal("请选择代课教师");
        c.put("status", agree ? 1 : 2).put("audit_remark", x.optString("remark")).put("reviewer_uid", req.uid)
                .put("now_teacher_uid", x.optLong("now_teacher_uid")).put("now_study_id", x.optInt("now_study_id"));
        if (x.optJSONObject("now") != null) c.put("now", x.getJSONObject("now"));
        return new JSONObject().put("res", 1);
    }

    static Object apply(Request req) throws Exception {
        JSONObject x = req.context, u = req.store.user(req.uid);
        JSONArray original = x.optJSONArray("original");
        if (u == null || u.optInt("user_type") != Store.TYPE_TEACHER)
            throw new Refusal("只有教师可以申请调课");
        if (original == null || original.length() == 0 || x.optInt("request_type") < 1 || x.optInt("request_type") > 3)
            throw new Refusal("请选择要调整的课程");
        long id = req.store.nextId("lesson_changes");
        req.store.insert("lesson_changes", new JSONObject().put("request_id", id).put("school_id", u.optInt("school_id"))
                .put("apply_uid", req.uid).put("request_type", x.getInt("request_type")).put("original", original)
                .put("apply_reason", x.optString("apply_reason")).put("status", 0));
        return new JSONObject().put("res", 1).put("request_id", id);
    }

    /** The week grid: sep_week n is the n-th week from this one; lessons are the user's (table_num 0) or the class's. */
    static Object grid(Request req) throws Exception {
        JSONObject x = req.context;
        int sep = Math.max(1, x.optInt("sep_week", 1));
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        JSONArray weeks = new JSONArray();
        for (int i = 1; i <= 4; i++) weeks.put(new JSONObject().put("id", i).put("name", "第" + i + "周"));
        monday = monday.plusWeeks(sep - 1);
        List<JSONObject> lessons = x.optInt("table_num") == 0 ? req.store.findAll("timetable", "teacher_uid", x.optLong("uid"))
                : req.store.findAll("timetable", "class_id", x.optInt("class_id"));
        JSONArray rooms = new JSONArray();
        if (x.optInt("request_type") == 3)
            for (JSONObject r : req.store.findAll("classrooms", "school_id", x.optInt("school_id")))
                rooms.put(new JSONObject().put("id", r.optInt("id")).put("name", r.optString("name")));
        JSONArray table = new JSONArray(), head = new JSONArray().put(new JSONObject());
        for (String w : WEEK) head.put(new JSONObject().put("show_name", w));
        table.put(new JSONObject().put("class_hour", 0).put("class_hour_name", "").put("list", head));
        for (int s = 1; s <= 8; s++) {
            JSONArray cells = new JSONArray().put(new JSONObject());
            for (int w = 1; w <= 7; w++) {
                JSONObject cell = new JSONObject().put("week", w).put("date", monday.plusDays(w - 1).toString()).put("show_name", "");
                for (JSONObject l : lessons)
                    if (l.optInt("week") == w && l.optInt("section") == s)
                        cell.put("show_name", l.optString("subject")).put("study_id", l.optInt("study_id"))
                                .put("teacher_uid", l.optLong("teacher_uid")).put("class_id", l.optInt("class_id")).put("classrooms", rooms);
                cells.put(cell);
            }
            table.put(new JSONObject().put("class_hour", s).put("class_hour_name", "第" + s + "节").put("list", cells));
        }
        return new JSONObject().put("sep_weeks", weeks).put("sep_weeks_now", "第" + sep + "周").put("has_finish_button", 1)
                .put("has_sep_week", 1).put("op_status", 0).put("table", table);
    }
}
