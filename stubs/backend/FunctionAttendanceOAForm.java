package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * FunctionAttendance.aspx (command 4), filling in an office OA form. "oa_forms" rows
 * {form_id, form_name, school_id, fields [{name, ctl_type, is_ness, enums, muti_chose}], steps
 * [{flow_id, name, candidates [uid]}]}. 4/238 the blank form with the first step's auditors to
 * choose from (only when there is more than one), 4/237 submit (a new "oa_applies" row, as
 * FunctionAttendanceOffice reads it), 4/57 teachers of the school by name, 4/235 the school's
 * classes, 4/236 its subjects.
 */
public class FunctionAttendanceOAForm {
    public static void register(Backend b) {
        b.handle(4, 238, FunctionAttendanceOAForm::form);
        b.handle(4, 237, FunctionAttendanceOAForm::submit);
        b.handle(4, 57, FunctionAttendanceOAForm::teachers);
        b.handle(4, 235, FunctionAttendanceOAForm::classes);
        b.handle(4, 236, FunctionAttendanceOAForm::subjects);
    }

    static JSONObject template(Request req) throws Refusal {
        JSONObject f = req.store.find("oa_forms", "form_id", req.context.optInt("form_id"));
        if (f == null || f.optInt("school_id") != req.context.optInt("school_id"))
            throw new Refusal("表单不存在");
        return f;
    }

    static Object form(Request req) throws Exception {
        JSONObject f = template(req);
        JSONArray fields = f.optJSONArray("fields"), form = new JSONArray(), groups = new JSONArray(), steps = f.optJSONArray("steps");
        for (int i = 0; fields != null && i < fields.length(); i++)
            form.put(new JSONObject(fields.getJSONObject(i).toString()).put("value", ""));
        if (steps != null && steps.length() > 0 && steps.getJSONObject(0).getJSONArray("candidates").length() > 1) {
            JSONObject step = steps.getJSONObject(0);
            JSONArray people = new JSONArray(), cand = step.getJSONArray("candidates");
            for (int i = 0; i < cand.length(); i++)
                people.put(new JSONObject().put("id", cand.optLong(i)).put("name", FunctionAttendanceOffice.name(req, cand.optLong(i))));
            groups.put(new JSONObject().put("flow_id", step.optInt("flow_id")).put("name", step.optString("name")).put("list", people));
        }
        return new JSONObject().put("res", 1).put("form_name", f.optString("form_name")).put("form", form).put("groups", groups);
    }

    static Object submit(Request req) throws Exception {
        JSONObject f = template(req), answer = new JSONObject().put("res", 0);
        long uid = req.context.optLong("uid", req.uid);
        JSONArray sent = new JSONArray(req.context.optString("form", "[]")), fields = f.optJSONArray("fields"), form = new JSONArray();
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i), value = null;
            for (int j = 0; j < sent.length(); j++)
                if (field.optString("name").equals(sent.getJSONObject(j).optString("name")))
                    value = sent.getJSONObject(j);
            String v = value == null ? "" : value.optString("value").trim();
            if (field.optInt("is_ness") != 0 && v.isEmpty())
                return answer.put("reason", "请将表单填写完整！");
            form.put(new JSONObject().put("name", field.optString("name")).put("ctl_type", field.optInt("ctl_type")).put("value", v)
                    .put("show_value", value == null ? "" : value.optString("show_value", v)));
        }
        JSONArray steps = f.optJSONArray("steps"), auditors = new JSONArray();
        if (steps != null && steps.length() > 0) {
            JSONArray cand = steps.getJSONObject(0).getJSONArray("candidates");
            if (cand.length() == 1)
                auditors.put(cand.optLong(0));
            else
                for (String s : req.context.optString("audit_uids").split(","))
                    if (!s.trim().isEmpty() && Store.contains(cand, Long.parseLong(s.trim())) && !Store.contains(auditors, Long.parseLong(s.trim())))
                        auditors.put(Long.parseLong(s.trim()));
            if (auditors.length() == 0)
                return answer.put("reason", "请选择审核人");
        }
        long id = req.store.nextId("oa_applies");
        Date now = new Date();
        String code = "OA" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now) + String.format(Locale.CHINA, "%04d", id % 10000);
        req.store.insert("oa_applies", new JSONObject().put("form_id", id).put("template_id", f.optInt("form_id")).put("form_code", code)
                .put("form_name", f.optString("form_name")).put("uid", uid).put("school_id", f.optInt("school_id"))
                .put("apply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(now))
                .put("status", auditors.length() == 0 ? 1 : 0).put("form", form).put("steps", steps == null ? new JSONArray() : steps)
                .put("step", 0).put("auditor_uids", auditors).put("audited_uids", new JSONArray()).put("audits", new JSONArray()));
        return answer.put("res", id).put("form_code", code).put("reason", "提交成功");
    }

    static Object teachers(Request req) throws Exception {
        String key = req.context.optString("key").trim();
        JSONArray list = new JSONArray();
        for (JSONObject u : req.store.findAll("users", "school_id", req.context.optInt("school_id")))
            if (u.optInt("user_type") == Store.TYPE_TEACHER && u.optString("real_name").contains(key))
                list.put(new JSONObject().put("uid", u.optLong("uid")).put("name", u.optString("real_name")));
        return new JSONObject().put("res", 1).put("list", list);
    }

    static Object classes(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : req.store.findAll("classes", "school_id", req.context.optInt("school_id")))
            list.put(new JSONObject().put("id", c.optLong("class_id")).put("name", c.optString("class_name")));
        return new JSONObject().put("res", 1).put("list", list);
    }

    static Object subjects(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject s : req.store.findAll("subjects", "school_id", req.context.optInt("school_id")))
            list.put(new JSONObject().put("id", s.optLong("id")).put("name", s.optString("name")));
        return new JSONObject().put("res", 1).put("list", list);
    }
}
