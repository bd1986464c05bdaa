package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** FunctionAppraise.aspx (command 29): aptitude tests (table eval_questions) and their reports (eval_reports). */
public class FunctionAppraise {
    static final String[] NAMES = {"", "职业规划评估", "多元智能评估", "学习能力评估"};

    public static void register(Backend b) {
        b.handle(29, 1, req -> {
            JSONArray list = new JSONArray();
            for (JSONObject q : req.store.findAll("eval_questions", "eval_type", req.context.optInt("eval_type"))) list.put(q);
            return new JSONObject().put("res", list.length() > 0 ? 1 : 0).put("list", list);
        });
        b.handle(29, 2, FunctionAppraise::upload);
        b.handle(29, 240, req -> {
            JSONObject r = req.store.find("eval_reports", "report_id", req.context.optInt("report_id"));
            if (r == null)
                throw new Refusal("报告不存在");
            return r;
        });
        b.handle(29, 8, FunctionAppraise::mastery);
        b.handle(29, 242, req -> {
            JSONObject f = req.store.seed().optJSONObject("college_filters");
            return new JSONObject(f == null ? "{}" : f.toString()).put("area_id", 0).put("type_id", 0).put("level_id", 0).put("attribute_id", 0);
        });
        b.handle(29, 243, FunctionAppraise::colleges);
        b.handle(29, 244, req -> {
            JSONObject c = req.store.find("colleges", "id", req.context.optInt("id"));
            if (c == null)
                throw new Refusal("没有找到该院校");
            return new JSONObject().put("introduction", c.optString("introduction")).put("majors", c.optJSONArray("majors"))
                    .put("lines", c.optJSONArray("lines"));
        });
        b.handle(29, 245, req -> {
            for (JSONObject c : req.store.rows("colleges")) {
                JSONArray m = c.optJSONArray("majors");
                for (int i = 0; m != null && i < m.length(); i++)
                    if (m.getJSONObject(i).optInt("id") == req.context.optInt("major_id"))
                        return new JSONObject().put("h5", m.getJSONObject(i).optString("h5"));
            }
            throw new Refusal("没有找到该专业");
        });
        b.handle(29, 241, req -> new JSONObject().put("list", new JSONArray(req.store.findAll("eval_reports", "uid", req.context.optLong("uid", req.uid)))));
    }

    /** Scores the answers (a 4 ... d 1) by each question's dimension; every question must be answered. */
    static Object upload(Request req) throws Exception {
        int type = req.context.optInt("eval_type");
        List<JSONObject> questions = req.store.findAll("eval_questions", "eval_type", type);
        JSONArray answers = req.context.optJSONArray("answers");
        Map<String, Integer> scores = new LinkedHashMap<>();
        int total = 0;
        for (JSONObject q : questions) {
            String answer = "";
            for (int i = 0; answers != null && i < answers.length(); i++)
                if (answers.getJSONObject(i).optInt("num") == q.optInt("num")) answer = answers.getJSONObject(i).optString("answer");
            if (answer.length() != 1 || "abcd".indexOf(answer.charAt(0)) < 0)
                return new JSONObject().put("res", 0).put("reason", "第" + q.optInt("num") + "题未作答");
            int point = 4 - "abcd".indexOf(answer.charAt(0));
            total += point;
            scores.merge(q.optString("dimension"), point, Integer::sum);
        }
        if (questions.isEmpty())
            return new JSONObject().put("res", 0).put("reason", "没有该测评");
        JSONArray dims = new JSONArray();
        String best = "";
        int bestScore = -1;
        for (Map.Entry<String, Integer> e : scores.entrySet()) {
            dims.put(new JSONObject().put("name", e.getKey()).put("score", e.getValue()));
            if (e.getValue() > bestScore) {
                bestScore = e.getValue();
                best = e.getKey();
            }
        }
        long id = req.store.nextId("eval_reports");
        JSONObject report = new JSONObject().put("report_id", id).put("uid", req.uid).put("eval_type", type)
                .put("score", total).put("dimensions", dims).put("summary", "最突出的是" + best)
                .put("date", LocalDate.now().toString());
        if (type != 3)
            report.put("request", "file:///android_asset/evaluate/report.html?report_id=" + id + "&type=" + type);
        req.store.insert("eval_reports", report);
        JSONObject res = new JSONObject().put("res", id);
        if (report.has("request")) res.put("request", report.getString("request"));
        return res;
    }

    /** Knowledge mastery of a student (a parent's first child when stu_uid is 0) for a semester (grade_id) and subject. */
    static Object mastery(Request req) throws Exception {
        JSONObject x = req.context, user = req.store.user(req.uid);
        JSONArray stuList = new JSONArray(), children = user == null ? null : user.optJSONArray("child_uids");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject c = req.store.user(children.getLong(i));
            if (c != null) stuList.put(new JSONObject().put("stu_uid", c.getLong("uid")).put("stu_name", c.optString("real_name")).put("img", c.optString("img")));
        }
        long stu = x.optLong("stu_uid");
        if (stu == 0 && stuList.length() > 0) stu = stuList.getJSONObject(0).getLong("stu_uid");
        JSONObject student = req.store.user(stu);
        if (student == null || student.optInt("user_type") != Store.TYPE_STUDENT)
            throw new Refusal("没有找到学生");
        JSONArray semesters = new JSONArray(req.store.findAll("semesters", "school_id", student.optInt("school_id")));
        int grade = x.optInt("grade_id") != 0 ? x.optInt("grade_id") : semesters.length() > 0 ? semesters.getJSONObject(semesters.length() - 1).optInt("id") : 0;
        Map<String, JSONObject> subjects = new LinkedHashMap<>();
        JSONArray subjectList = new JSONArray();
        for (JSONObject k : req.store.findAll("knowledge_mastery", "stu_uid", stu)) {
            if (k.optInt("grade_id") != grade) continue;
            String name = k.optString("subject_name");
            if (!subjects.containsKey(name)) {
                subjects.put(name, new JSONObject().put("subject_name", name).put("question_num", 0).put("list", new JSONArray()));
                subjectList.put(new JSONObject().put("id", k.optInt("subject_id")).put("name", name));
            }
            if (x.optInt("subject_id") != 0 && k.optInt("subject_id") != x.optInt("subject_id")) continue;
            JSONObject s = subjects.get(name);
            s.put("question_num", s.optInt("question_num") + k.optInt("question_num"));
            s.getJSONArray("list").put(new JSONObject().put("knowledge_name", k.optString("knowledge_name"))
                    .put("knowledge_question_num", k.optInt("question_num")).put("master_level", k.optString("master_level")));
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : subjects.values()) if (s.getJSONArray("list").length() > 0) list.put(s);
        String gradeName = "";
        for (int i = 0; i < semesters.length(); i++) if (semesters.getJSONObject(i).optInt("id") == grade) gradeName = semesters.getJSONObject(i).optString("name");
        String page = "file:///android_asset/evaluate/";
        return new JSONObject().put("stu_list", stuList).put("stu_uid", stu).put("stu_name", student.optString("real_name"))
                .put("grade_id", grade).put("grade_name", gradeName).put("list", list).put("subject_list", subjectList).put("grade_list", semesters)
                .put("study_result_analysis", page + "study_result_analysis.html?stu_uid=" + stu)
                .put("study_sw_analysis", page + "study_sw_analysis.html?stu_uid=" + stu);
    }

    /** Colleges matching the filters (0 is any), by order_id after last_order_id, 20 a page. */
    static Object colleges(Request req) throws Exception {
        JSONObject x = req.context;
        JSONArray list = new JSONArray();
        String[] keys = {"area_id", "type_id", "level_id", "attribute_id"};
        for (JSONObject c : req.store.rows("colleges")) {
            boolean match = c.optInt("order_id") > x.optInt("last_order_id") && list.length() < 20;
            for (String k : keys) match &= x.optInt(k) == 0 || c.optInt(k) == x.optInt(k);
            if (match)
                list.put(new JSONObject().put("id", c.optInt("id")).put("name", c.optString("name")).put("order_id", c.optInt("order_id"))
                        .put("type_name", c.optString("type_name")).put("level_name", c.optString("level_name")).put("ats", c.optJSONArray("ats")));
        }
        return new JSONObject().put("list", list);
    }
}
