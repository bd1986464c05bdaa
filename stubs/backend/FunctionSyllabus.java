package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** FunctionSyllabus.aspx (command 8): timetables (table timetable) and elective classes (table electives). */
public class FunctionSyllabus {
    public static void register(Backend b) {
        b.handle(8, 240, FunctionSyllabus::filter);
        b.handle(8, 241, FunctionSyllabus::students);
        b.handle(8, 242, req -> {
            int classId = req.context.optInt("class_id");
            JSONObject user = req.store.user(req.context.optLong("uid"));
            if (classId == 0 && user != null && user.optJSONArray("class_ids") != null)
                classId = user.getJSONArray("class_ids").optInt(0);
            JSONObject c = req.store.find("classes", "class_id", classId);
            if (c == null)
                throw new Refusal("没有找到班级");
            return week(req, req.store.findAll("timetable", "class_id", classId), c.optString("class_name") + "课程表");
        });
        b.handle(8, 243, req -> {
            JSONObject t = req.store.user(req.context.optLong("uid"));
            if (t == null)
                throw new Refusal("用户不存在");
            return week(req, req.store.findAll("timetable", "teacher_uid", t.getLong("uid")), t.optString("real_name") + "的课程表");
        });
        b.handle(8, 244, FunctionSyllabus::electives);
        b.handle(8, 245, req -> {
            JSONObject c = req.store.find("electives", "course_id", req.context.optInt("course_id"));
            if (c == null)
                throw new Refusal("没有找到该班级");
            JSONArray m = c.getJSONArray("members");
            boolean in = Store.contains(m, req.uid);
            if (req.context.optInt("choose") == 1 && !in) {
                if (m.length() >= c.optInt("capacity"))
                    throw new Refusal("该班级名额已满");
                m.put(req.uid);
            } else if (req.context.optInt("choose") == 0) {
                for (int i = m.length() - 1; i >= 0; i--)
                    if (m.optLong(i) == req.uid) m.remove(i);
            }
            return electives(req);
        });
    }

    static JSONArray enums(List<JSONObject> rows, String id, String name) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows)
            a.put(new JSONObject().put("id", r.optLong(id)).put("name", r.optString(name)));
        return a;
    }

    /** The chosen id when it is among the choices, else the first choice's (0 when none). */
    static long pick(JSONArray choices, long chosen, boolean firstByDefault) {
        for (int i = 0; i < choices.length(); i++)
            if (choices.optJSONObject(i).optLong("id") == chosen) return chosen;
        return firstByDefault && choices.length() > 0 ? choices.optJSONObject(0).optLong("id") : 0;
    }

    static String name(JSONArray choices, long id) {
        for (int i = 0; i < choices.length(); i++)
            if (choices.optJSONObject(i).optLong("id") == id) return choices.optJSONObject(i).optString("name");
        return "";
    }

    static List<JSONObject> classStudents(Request req, long classId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : req.store.findAll("users", "user_type", Store.TYPE_STUDENT))
            if (Store.contains(u.optJSONArray("class_ids"), classId)) list.add(u);
        return list;
    }

    static Object filter(Request req) throws Exception {
        JSONObject c = req.context;
        JSONArray one = enums(req.store.findAll("grades", "school_id", c.optInt("school_id")), "grade_id", "grade_name");
        long g = pick(one, c.optLong("enum_one"), true);
        JSONArray two = enums(req.store.findAll("classes", "grade_id", g), "class_id", "class_name");
        long k = pick(two, c.optLong("enum_two"), true);
        List<JSONObject> students = classStudents(req, k);
        JSONArray three = enums(students, "uid", "real_name");
        long s = pick(three, c.optLong("enum_three"), false);
        return new JSONObject().put("list_one", one).put("list_two", two).put("list_three", three)
                .put("enum_one", g).put("enum_two", k).put("enum_three", s).put("enum_one_name", name(one, g))
                .put("enum_two_name", name(two, k)).put("enum_three_name", s != 0 ? name(three, s) : three.length() > 0 ? "全部" : "");
    }

    /** Students of the school by name (txt), else of class enum_two (only enum_three if set), by uid after last_order_id. */
    static Object students(Request req) throws Exception {
        JSONObject c = req.context;
        String txt = c.optString("txt");
        JSONArray list = new JSONArray();
        for (JSONObject u : req.store.findAll("users", "user_type", Store.TYPE_STUDENT)) {
            long uid = u.getLong("uid");
            JSONArray classes = u.optJSONArray("class_ids");
            boolean match = !txt.isEmpty() ? u.optString("real_name").contains(txt) && u.optInt("school_id") == c.optInt("school_id")
                    : Store.contains(classes, c.optLong("enum_two")) && (c.optLong("enum_three") == 0 || c.optLong("enum_three") == uid);
            if (!match || uid <= c.optLong("last_order_id") || list.length() >= c.optInt("page_size", 20))
                continue;
            int classId = classes == null ? 0 : classes.optInt(0);
            JSONObject k = req.store.find("classes", "class_id", classId);
            list.put(new JSONObject().put("order_id", uid).put("uid", uid).put("class_id", classId).put("school_id", u.optInt("school_id"))
                    .put("user_type", Store.TYPE_STUDENT).put("name", u.optString("real_name"))
                    .put("show", u.optString("real_name") + " " + (k == null ? "" : k.optString("class_name"))));
        }
        int res = list.length() > 0 || c.optLong("last_order_id") != 0 ? 1 : 0;
        return new JSONObject().put("res", res).put("list", list).put("reason", res == 0 ? "没有找到学生" : "");
    }

    static Object week(Request req, List<JSONObject> lessons, String title) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject l : lessons) {
            JSONObject t = req.store.user(l.optLong("teacher_uid"));
            JSONObject k = req.store.find("classes", "class_id", l.optInt("class_id"));
            list.put(new JSONObject(l.toString()).put("teacher_name", t == null ? "" : t.optString("real_name"))
                    .put("class_name", k == null ? "" : k.optString("class_name")));
        }
        return new JSONObject().put("title", title).put("list", list);
    }

    static Object electives(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject e : req.store.findAll("electives", "school_id", req.context.optInt("school_id"))) {
            JSONObject t = req.store.user(e.optLong("teacher_uid"));
            JSONArray m = e.getJSONArray("members");
            list.put(new JSONObject().put("course_id", e.optInt("course_id")).put("name", e.optString("name"))
                    .put("time", e.optString("time")).put("teacher_name", t == null ? "" : t.optString("real_name"))
                    .put("capacity", e.optInt("capacity")).put("chosen_count", m.length())
                    .put("chosen", Store.contains(m, req.uid) ? 1 : 0));
        }
        return new JSONObject().put("list", list);
    }
}
