package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The marking server (plugin_mark's Retrofit MarkworkService): form POSTs to
 * /api/MobileServer/<endpoint>, answered {"error_code", "reason", "result"}; error_code 10001 when
 * login_key is not one that 3/180 issued to that uid. "mark_papers" {exam_pager_pic_id, exam_name,
 * question_name, question_no_start, question_no_end, small_num_str, teacher_uid} are the questions
 * given to a teacher, "mark_answers" {exam_pager_pic_id, student_uid, status, score, small_score,
 * answer_list} the students' answers to them.
 */
public class MarkServer {
    static final String PATH = "/api/MobileServer/";

    interface Endpoint {
        Object answer(Store store, Map<String, String> form, long uid) throws Exception;
    }

    public static void register(Backend b) {
        b.handle(3, 180, MarkServer::loginKey);
        Map<String, Endpoint> endpoints = new HashMap<>();
        endpoints.put("ExamDistributionPager", MarkServer::papers);
        endpoints.put("ExamQuestionStudentNumListAndQuestionDetail", MarkServer::students);
        endpoints.put("ExamStudentAnswerScore", MarkServer::score);
        b.route(PATH, ex -> {
            String answer;
            try {
                JSONObject out = new JSONObject();
                Map<String, String> form = form(new String(Backend.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                Endpoint e = endpoints.get(ex.getRequestURI().getPath().substring(PATH.length()));
                long uid = Long.parseLong(form.getOrDefault("uid", "0"));
                synchronized (b.store()) {
                    JSONObject key = b.store().find("mark_keys", "login_key", form.getOrDefault("login_key", ""));
                    if (e == null) {
                        out.put("error_code", 404).put("reason", "no such endpoint");
                    } else if (key == null || key.optLong("uid") != uid) {
                        out.put("error_code", 10001).put("reason", "登录已失效");
                    } else {
                        Object result = e.answer(b.store(), form, uid);
                        if (result instanceof String)
                            out.put("error_code", 1).put("reason", result);
                        else
                            out.put("error_code", 0).put("reason", "").put("result", result);
                    }
                }
                answer = out.toString();
            } catch (Exception e) {
                answer = "{\"error_code\":500,\"reason\":" + JSONObject.quote("server busy: " + e) + "}";
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            Backend.reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
        });
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    /** A marking key for the logged-in teacher (the packet's token must be theirs). */
    static Object loginKey(Request req) throws Exception {
        Long owner = req.token == null ? null : req.store.uidForToken(req.token);
        if (owner == null || owner != req.uid)
            throw new Refusal(1, "token not issued");
        String key = UUID.randomUUID().toString();
        req.store.insert("mark_keys", new JSONObject().put("uid", req.uid).put("login_key", key));
        return new JSONObject().put("login_key_mark", key);
    }

    static Object papers(Store store, Map<String, String> form, long uid) throws Exception {
        JSONArray list = new JSONArray();
        int row = 0;
        for (JSONObject p : store.findAll("mark_papers", "teacher_uid", uid)) {
            int marked = 0, total = 0;
            for (JSONObject a : store.findAll("mark_answers", "exam_pager_pic_id", p.optInt("exam_pager_pic_id"))) {
                total++;
                marked += a.optInt("status") == 0 ? 0 : 1;
            }
            list.put(new JSONObject().put("row_index", row++).put("exam_pager_pic_id", p.optInt("exam_pager_pic_id"))
                    .put("exam_name", p.optString("exam_name")).put("question_name", p.optString("question_name"))
                    .put("marked_count", marked).put("total_count", total));
        }
        return new JSONObject().put("list", list);
    }

    static JSONObject paper(Store store, Map<String, String> form, long uid) {
        JSONObject p = store.find("mark_papers", "exam_pager_pic_id", Integer.parseInt(form.getOrDefault("question_id", "0")));
        return p != null && p.optLong("teacher_uid") == uid ? p : null;
    }

    static Object students(Store store, Map<String, String> form, long uid) throws Exception {
        JSONObject p = paper(store, form, uid);
        if (p == null)
            return "没有这道题的阅卷任务";
        JSONArray list = new JSONArray();
        for (JSONObject a : store.findAll("mark_answers", "exam_pager_pic_id", p.optInt("exam_pager_pic_id"))) {
            JSONObject s = store.user(a.optLong("student_uid"));
            list.put(new JSONObject(a.toString()).put("student_name", s == null ? "" : s.optString("real_name")));
        }
        JSONObject q = new JSONObject().put("exam_pager_pic_id", p.optInt("exam_pager_pic_id"))
                .put("question_no_start", p.optInt("question_no_start")).put("question_no_end", p.optInt("question_no_end"))
                .put("small_num_str", p.optString("small_num_str"));
        return new JSONObject().put("question", q).put("student_list", list);
    }

    /** Stores a student's score; it may not pass the question's full score. */
    static Object score(Store store, Map<String, String> form, long uid) throws Exception {
        JSONObject p = paper(store, form, uid);
        if (p == null)
            return "没有这道题的阅卷任务";
        JSONObject answer = null;
        long student = Long.parseLong(form.getOrDefault("answer_id", "0"));
        for (JSONObject a : store.findAll("mark_answers", "exam_pager_pic_id", p.optInt("exam_pager_pic_id")))
            if (a.optLong("student_uid") == student)
                answer = a;
        if (answer == null)
            return "没有这份答卷";
        float score = Float.parseFloat(form.getOrDefault("score", "0")), max = 0;
        JSONArray parts = answer.optJSONArray("answer_list");
        for (int i = 0; parts != null && i < parts.length(); i++)
            max += (float) parts.optJSONObject(i).optDouble("max_score");
        if (score < 0 || score > max)
            return "得分不能大于最大分";
        answer.put("status", 1).put("score", score).put("small_score", form.getOrDefault("small_score", ""))
                .put("end_time", form.getOrDefault("end_time", "")).put("marker_uid", uid);
        return new JSONObject();
    }
}
