/*
 * Handles device, cared-for-child and report-card requests against the shared store, each handler
 * registered on the Backend under a command and sub-command number. owner() looks up the user from
 * the context uid, or the sender when it is absent, and gives that row an empty child_uids list on
 * first use. child() and device(req, true) throw a Refusal unless the child, or the device's bound
 * child, is in that list; device(req, false) only requires the device to exist. Eight settings
 * (card_tels through model) go through setting(), which registers two handlers: a read handler
 * that returns the object stored under the key, or the given default, and a write handler that
 * copies the request context, drops imei, checks the copy with a Check and stores it on the device
 * row. 7,322 clears the binding, those keys and the device's fences, and reportCard picks the
 * student, the term and the evaluation form before building one response.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FunctionConfig.aspx (command 7) for devices and cared-for children, and 3/47 (edit a child);
 * the device settings (table "devices", each setting kept on the
 * device's row; 7/49, 19, 58, 59 and 300-323), the report card (29/7, table "appraise_forms": one
 * row per student, term and evaluation type) and the colleges offering a major (29/246).
 */
public class FunctionConfigDevice {
    public static void register(Backend b) {
        b.handle(7, 43, FunctionConfigDevice::children);
        b.handle(7, 38, FunctionConfigDevice::addChild);
        b.handle(3, 47, FunctionConfigDevice::editChild);
        b.handle(7, 240, req -> {
            long id = child(req).getLong("uid");
            JSONArray ids = owner(req).optJSONArray("child_uids");
            for (int i = ids.length() - 1; i >= 0; i--)
                if (ids.optLong(i) == id) ids.remove(i);
            return new JSONObject().put("res", 1);
        });
        b.handle(7, 241, req -> tels(child(req)));
        b.handle(7, 242, req -> {
            JSONObject c = child(req);
            if (!c.has("tels")) c.put("tels", new JSONArray());
            if (!Store.contains(c.getJSONArray("tels"), req.context.optString("tel")))
                c.getJSONArray("tels").put(req.context.optString("tel"));
            return tels(c);
        });
        b.handle(7, 243, req -> {
            JSONObject c = child(req);
            JSONArray t = c.optJSONArray("tels");
            for (int i = t == null ? -1 : t.length() - 1; i >= 0; i--)
                if (t.optString(i).equals(req.context.optString("tel"))) t.remove(i);
            return tels(c);
        });
        b.handle(7, 45, FunctionConfigDevice::devices);
        b.handle(7, 81, req -> {
            JSONObject d = req.store.find("devices", "imei", req.context.optString("imei"));
            if (d == null)
                throw new Refusal("no this device");
            return new JSONObject().put("volume", d.optInt("volume", 6)).put("pattern", d.optString("pattern", "3"));
        });
        b.handle(7, 80, req -> {
            JSONObject d = req.store.find("devices", "imei", req.context.optString("imei"));
            if (d == null || d.optLong("uid_child") == 0 || !Store.contains(owner(req).getJSONArray("child_uids"), d.optLong("uid_child")))
                return new JSONObject().put("retcode", 0).put("retmsg", "您不是该设备的监护人");
            d.put("volume", req.context.optInt("volume")).put("pattern", req.context.optString("pattern"));
            return new JSONObject().put("retcode", 1);
        });
        b.handle(7, 244, req -> {
            JSONObject d = req.store.find("devices", "imei", req.context.optString("imei"));
            if (d == null)
                throw new Refusal("no this device");
            if (d.optLong("uid_child") != 0)
                throw new Refusal("该设备已被绑定");
            d.put("uid_child", child(req).getLong("uid"));
            return new JSONObject().put("res", 1);
        });
        b.handle(29, 7, FunctionConfigDevice::reportCard);
        b.handle(7, 49, req -> new JSONObject().put("status", device(req, false).optInt("handsfree")));
        b.handle(7, 19, req -> {
            device(req, true).put("handsfree", req.context.optBoolean("hf") ? 1 : 0);
            return 2;
        });
        b.handle(7, 59, req -> {
            JSONObject d = device(req, true);
            if (d.optInt("status", 1) == 4)
                return 1;
            d.put("power", "off");
            return 0;
        });
        b.handle(7, 58, req -> {
            JSONArray contacts = device(req, true).optJSONArray("contacts");
            for (int i = 0; contacts != null && i < contacts.length(); i++)
                if (contacts.getJSONObject(i).optString("tel").equals(req.context.optString("username"))) {
                    contacts.getJSONObject(i).put("relation", req.context.optString("relation"));
                    return 0;
                }
            return 1;
        });
        b.handle(7, 300, req -> {
            String tel = req.context.optString("tel");
            if (!tel.matches("\\d{5,20}"))
                throw new Refusal("手机号不正确");
            device(req, true).put("phone", tel);
            return new JSONObject().put("res", 1);
        });
        b.handle(7, 303, req -> contacts(device(req, false)));
        b.handle(7, 304, req -> {
            JSONObject d = device(req, true);
            String tel = req.context.optString("tel");
            if (!tel.matches("\\d{3,20}"))
                throw new Refusal("电话号码不正确");
            if (!d.has("contacts")) d.put("contacts", new JSONArray());
            JSONArray contacts = d.getJSONArray("contacts");
            for (int i = 0; i < contacts.length(); i++)
                if (contacts.getJSONObject(i).optString("tel").equals(tel))
                    throw new Refusal("该号码已存在");
            contacts.put(new JSONObject().put("tel", tel).put("relation", ""));
            return contacts(d);
        });
        b.handle(7, 308, req -> new JSONObject().put("list", new JSONArray(req.store.findAll("fences", "imei", device(req, false).optString("imei")))));
        Check tels = x -> {
            JSONArray t = x.optJSONArray("tels");
            for (int i = 0; t != null && i < t.length(); i++)
                if (!t.optString(i).matches("\\d{3,20}|")) return false;
            return t != null;
        };
        setting(b, 301, 302, "card_tels", "{\"tels\":[]}", tels);
        setting(b, 306, 307, "watch_c_tels", "{\"tels\":[]}", tels);
        setting(b, 310, 311, "silence", "{\"enable\":0,\"start\":\"\",\"end\":\"\"}",
                x -> x.optInt("enable") == 0 || time(x.optString("start")) && time(x.optString("end")));
        setting(b, 312, 313, "clocks", "{\"list\":[]}", x -> {
            JSONArray l = x.optJSONArray("list");
            for (int i = 0; l != null && i < l.length(); i++)
                if (l.optJSONObject(i) == null || l.getJSONObject(i).optInt("on") == 1 && !time(l.getJSONObject(i).optString("time"))) return false;
            return l != null;
        });
        setting(b, 314, 315, "fall_alarm", "{\"alarm\":0}", x -> x.has("alarm"));
        setting(b, 316, 317, "buddy", "{\"buddy\":0}", x -> x.has("buddy"));
        setting(b, 318, 319, "remind", "{\"enable\":0,\"time\":\"\",\"content\":\"\"}",
                x -> x.optInt("enable") == 0 || time(x.optString("time")) && !x.optString("content").isEmpty());
        setting(b, 320, 321, "model", "{\"model\":3}", x -> x.optInt("model", -1) >= 0 && x.optInt("model") <= 3);
        b.handle(7, 322, req -> {
            JSONObject d = device(req, true);
            for (String k : new String[]{"uid_child", "handsfree", "contacts", "card_tels", "watch_c_tels", "silence", "clocks", "fall_alarm", "buddy", "remind", "model"})
                d.remove(k);
            d.put("uid_child", 0);
            req.store.delete("fences", "imei", d.optString("imei"));
            return new JSONObject().put("res", 1);
        });
        b.handle(7, 323, req -> {
            device(req, true).put("uid_child", 0);
            return new JSONObject().put("res", 1);
        });
        b.handle(29, 246, req -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : req.store.rows("colleges")) {
                JSONArray m = c.optJSONArray("majors");
                for (int i = 0; m != null && i < m.length(); i++)
                    if (m.getJSONObject(i).optInt("id") == req.context.optInt("major_id"))
                        list.put(new JSONObject().put("id", c.optInt("id")).put("rank", list.length() + 1).put("name", c.optString("name"))
                                .put("ats", c.optJSONArray("ats") == null ? new JSONArray() : c.getJSONArray("ats")));
            }
            return new JSONObject().put("list", list);
        });
    }

    static JSONObject owner(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        if (u == null)
            throw new Refusal("用户不存在");
        if (!u.has("child_uids")) u.put("child_uids", new JSONArray());
        return u;
    }

    /** The context's uid_child, which must be one of the user's children. */
    static JSONObject child(Request req) throws Exception {
        long id = req.context.optLong("uid_child");
        if (!Store.contains(owner(req).getJSONArray("child_uids"), id) || req.store.user(id) == null)
            throw new Refusal("该关爱人不存在");
        return req.store.user(id);
    }

    static Object tels(JSONObject child) throws Exception {
        return new JSONObject().put("list", child.optJSONArray("tels") == null ? new JSONArray() : child.getJSONArray("tels"));
    }

    static Object children(Request req) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray ids = owner(req).getJSONArray("child_uids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = req.store.user(ids.getLong(i));
            if (c == null) continue;
            JSONArray classes = c.optJSONArray("class_ids");
            list.put(new JSONObject().put("uid_child", c.getLong("uid")).put("real_name", c.optString("real_name"))
                    .put("nick_name", c.optString("nick_name")).put("gender", c.optInt("gender", -1))
                    .put("birth", c.optInt("birth")).put("img", c.optString("img"))
                    .put("img_thumbnail", c.optString("img_thumbnail")).put("address", c.optString("address"))
                    .put("is_in_class", classes != null && classes.length() > 0 ? 1 : 0));
        }
        return new JSONObject().put("careSelResult", list);
    }

    static Object addChild(Request req) throws Exception {
        JSONObject c = req.context, parent = owner(req);
        if (c.optString("nick_name").isEmpty() || c.optString("pwd").isEmpty())
            return new JSONObject().put("res", 0);
        long uid = req.store.nextId("users");
        req.store.insert("users", new JSONObject().put("uid", uid).put("account", String.valueOf(uid))
                .put("real_name", c.optString("child_name")).put("nick_name", c.optString("nick_name"))
                .put("gender", c.optInt("gender", -1)).put("birth", c.optInt("birth")).put("user_type", Store.TYPE_STUDENT)
                .put("school_id", 0).put("class_ids", new JSONArray()).put("img", "").put("img_thumbnail", "")
                .put("password_md5", c.optString("pwd").toLowerCase()));
        parent.getJSONArray("child_uids").put(uid);
        return new JSONObject().put("res", 1).put("uid_child", uid);
    }

    static Object editChild(Request req) throws Exception {
        JSONObject c = req.context;
        req.store.update("users", "uid", child(req).getLong("uid"), new JSONObject().put("real_name", c.optString("real_name"))
                .put("nick_name", c.optString("nick_name")).put("gender", c.optInt("gender", -1)).put("birth", c.optInt("birth")));
        return new JSONObject().put("res", 1);
    }

    /** The devices bound to the user's children. */
    static Object devices(Request req) throws Exception {
        JSONArray ids = owner(req).getJSONArray("child_uids"), list = new JSONArray();
        for (JSONObject d : req.store.rows("devices")) {
            long child = d.optLong("uid_child");
            if (child == 0 || !Store.contains(ids, child)) continue;
            JSONObject c = req.store.user(child);
            list.put(new JSONObject().put("imei", d.optString("imei")).put("type", d.optInt("product_type_id"))
                    .put("status", d.optInt("status", 1)).put("main_user", 1).put("bind_child_uid", child)
                    .put("bind_child_name", c == null ? "" : c.optString("nick_name")).put("img", d.optString("product_img"))
                    .put("img_thumbnail", d.optString("product_img")).put("tel", d.optString("phone")));
        }
        return new JSONObject().put("allTerminalSelResult", list);
    }

    interface Check {
        boolean test(JSONObject setting) throws Exception;
    }

    /** The context's device; to change it the sender must be the guardian of its bound child. */
    static JSONObject device(Request req, boolean guardian) throws Exception {
        JSONObject d = req.store.find("devices", "imei", req.context.optString("imei"));
        if (d == null)
            throw new Refusal("no this device");
        if (guardian && (d.optLong("uid_child") == 0 || !Store.contains(FunctionConfigDevice.owner(req).getJSONArray("child_uids"), d.optLong("uid_child"))))
            throw new Refusal("您不是该设备的监护人");
        return d;
    }

    /** A setting kept on the device row under key: read with get, replaced with set once valid. */
    static void setting(Backend b, int get, int set, String key, String empty, Check valid) {
        b.handle(7, get, req -> {
            JSONObject v = device(req, false).optJSONObject(key);
            return v == null ? new JSONObject(empty) : v;
        });
        b.handle(7, set, req -> {
            JSONObject d = device(req, true), v = new JSONObject(req.context.toString());
            v.remove("imei");
            if (!valid.test(v))
                throw new Refusal("设置内容不正确");
            d.put(key, v);
            return new JSONObject().put("res", 1);
        });
    }

    static boolean time(String text) {
        return text.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }

    static Object contacts(JSONObject d) throws Exception {
        return new JSONObject().put("list", d.optJSONArray("contacts") == null ? new JSONArray() : d.getJSONArray("contacts"));
    }

    /** A report card: the parent's children or the one student asked for, their school's terms, and the stored form. */
    static Object reportCard(Request req) throws Exception {
        JSONObject x = req.context;
        JSONObject viewer = req.store.user(req.uid);
        JSONArray students = new JSONArray();
        if (viewer != null && viewer.optInt("user_type") == Store.TYPE_PARENT) {
            JSONArray ids = viewer.optJSONArray("child_uids");
            for (int i = 0; ids != null && i < ids.length(); i++)
                if (req.store.user(ids.getLong(i)) != null) students.put(ids.getLong(i));
            if (x.optLong("stu_uid") != 0 && !Store.contains(students, x.optLong("stu_uid")))
                throw new Refusal("没有找到学生");
        } else if (x.optLong("stu_uid") != 0) {
            students.put(x.optLong("stu_uid"));
        }
        long stu = x.optLong("stu_uid") != 0 ? x.optLong("stu_uid") : students.length() > 0 ? students.getLong(0) : 0;
        JSONObject student = req.store.user(stu);
        if (student == null || student.optInt("user_type") != Store.TYPE_STUDENT)
            throw new Refusal("没有找到学生");
        JSONArray studentList = new JSONArray();
        for (int i = 0; i < students.length(); i++) {
            JSONObject s = req.store.user(students.getLong(i));
            studentList.put(new JSONObject().put("uid", s.getLong("uid")).put("real_name", s.optString("real_name")));
        }
        JSONArray terms = new JSONArray();
        JSONObject term = null;
        for (JSONObject t : req.store.findAll("semesters", "school_id", student.optInt("school_id"))) {
            JSONObject info = new JSONObject().put("report_id", t.optInt("id")).put("term_name", t.optString("name")).put("short_name", "");
            terms.put(info);
            if (term == null || t.optInt("id") == x.optInt("report_id") || x.optInt("report_id") == 0) term = info;
        }
        if (term == null)
            throw new Refusal("没有学期");
        JSONArray types = new JSONArray();
        JSONObject form = null;
        for (JSONObject f : req.store.findAll("appraise_forms", "stu_uid", stu)) {
            if (f.optInt("report_id") != term.getInt("report_id")) continue;
            types.put(new JSONObject().put("id", f.optLong("type_id")).put("name", f.optString("type_name")));
            if (form == null || f.optLong("type_id") == x.optLong("type_id")) form = f;
        }
        JSONObject school = req.store.find("schools", "school_id", student.optInt("school_id"));
        JSONArray classIds = student.optJSONArray("class_ids");
        JSONObject cls = classIds == null || classIds.length() == 0 ? null : req.store.find("classes", "class_id", classIds.getInt(0));
        JSONObject health = new JSONObject().put("real_name", student.optString("real_name"))
                .put("gener_str", student.optInt("gender", -1) == 0 ? "女" : student.optInt("gender", -1) == 1 ? "男" : "")
                .put("birthday", student.optString("birthday")).put("school_name", school == null ? "" : school.optString("school_name"))
                .put("class_name", cls == null ? "" : cls.optString("class_name"))
                .put("items", form == null || form.optJSONArray("health_items") == null ? new JSONArray() : form.getJSONArray("health_items"));
        JSONObject kpi = new JSONObject().put("kpi_list", form == null || form.optJSONArray("kpi_list") == null ? new JSONArray() : form.getJSONArray("kpi_list"));
        for (String k : new String[]{"teacher_appraise_context", "student_appraise_self_context", "genearch_appraise_context", "student_honors_context"})
            kpi.put(k, form == null ? "" : form.optString(k));
        return new JSONObject().put("term_list", terms).put("student_list", studentList).put("type_list", types)
                .put("show_term", term).put("show_student", new JSONObject().put("uid", stu).put("real_name", student.optString("real_name")))
                .put("type_name", form == null ? "" : form.optString("type_name")).put("all_title", form == null ? "" : form.optString("all_title"))
                .put("rule", form == null ? "" : form.optString("rule")).put("all_name", form == null ? "" : form.optString("all_name"))
                .put("is_health_set", form != null && form.optJSONArray("health_items") != null ? 1 : 0)
                .put("hel_task_status", form == null ? 0 : form.optInt("hel_task_status")).put("health_report", health).put("kpi_report", kpi);
    }
}
