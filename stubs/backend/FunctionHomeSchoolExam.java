package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * FunctionHomeSchool.aspx (command 21), test scores: 21/182 lists the exams of a class
 * ("exams" rows {exam_id, class_id, exam_name, exam_time}), newest first, each with the total of
 * the student (own for students, uid_child for parents) from "exam_scores" rows {exam_id, uid, score};
 * 21/183 gives the homework screens the user's classes grouped by grade.
 */
public class FunctionHomeSchoolExam {
    public static void register(Backend b) {
        b.handle(21, 182, FunctionHomeSchoolExam::exams);
        b.handle(21, 183, FunctionHomeSchoolExam::classes);
    }

    static Object exams(Request req) throws Exception {
        JSONObject c = req.context, u = req.store.user(c.optLong("uid", req.uid));
        int classId = c.optInt("class_id");
        if (u == null || !FunctionHomeSchoolOffice.inClass(u, classId))
            return new JSONObject().put("res", 0).put("reason", "对不起，你没有这个权限");
        int type = u.optInt("user_type");
        long student = type == Store.TYPE_STUDENT ? u.optLong("uid") : type == Store.TYPE_PARENT ? c.optLong("uid_child") : 0;
        List<JSONObject> rows = req.store.findAll("exams", "class_id", classId);
        rows.sort((a, b) -> b.optString("exam_time").compareTo(a.optString("exam_time")));
        JSONArray list = new JSONArray();
        for (JSONObject e : rows) {
            JSONObject row = new JSONObject(e.toString());
            for (JSONObject s : req.store.findAll("exam_scores", "exam_id", e.optInt("exam_id")))
                if (student != 0 && s.optLong("uid") == student)
                    row.put("score", s.opt("score"));
            list.put(row);
        }
        return new JSONObject().put("res", 1).put("list", list);
    }

    static Object classes(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        JSONArray grades = new JSONArray();
        for (JSONObject g : req.store.findAll("grades", "school_id", u == null ? -1 : u.optInt("school_id"))) {
            JSONArray list = new JSONArray();
            for (JSONObject c : req.store.findAll("classes", "grade_id", g.optInt("grade_id")))
                if (FunctionHomeSchoolOffice.inClass(u, c.optInt("class_id")))
                    list.put(new JSONObject().put("class_id", c.optInt("class_id")).put("class_name", c.optString("class_name")));
            if (list.length() > 0)
                grades.put(new JSONObject().put("grade_id", g.optInt("grade_id")).put("grade_name", g.optString("grade_name")).put("class_list", list));
        }
        return new JSONObject().put("grade_list", grades);
    }
}
