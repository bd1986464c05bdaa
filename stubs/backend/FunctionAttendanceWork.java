package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * FunctionAttendance.aspx (command 4), the office modules: the repair list (4/180,
 * "repairs" rows {id, school_id, uid, item_name, addr, status 1 to review, 2 to repair, 3 to
 * accept, 4 done, create_time}) and teachers' leave (4/185-188, "teacher_leaves" rows {id, uid,
 * school_id, type_name, start_time, end_time, leave_reason, imgs, status 0 pending, 1 passed,
 * 2 refused, 3 cancelled, audits}); the school admin audits.
 */
public class FunctionAttendanceWork {
    public static void register(Backend b) {
        b.handle(4, 180, FunctionAttendanceWork::repairs);
        b.handle(4, 185, FunctionAttendanceWork::leaveList);
        b.handle(4, 186, FunctionAttendanceWork::leaveDetail);
        b.handle(4, 187, FunctionAttendanceWork::leaveOperate);
        b.handle(4, 188, FunctionAttendanceWork::leaveAdd);
    }

    /** The school's requests of a status (99 all), newest first, paged by last_id (-1 at the end). */
    static Object repairs(Request req) throws Exception {
        int status = req.context.optInt("status", 99), lastId = req.context.optInt("last_id");
        int size = req.context.optInt("page_size", 20);
        List<JSONObject> rows = req.store.findAll("repairs", "school_id", req.context.optInt("school_id", req.schoolId));
        rows.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        JSONArray list = new JSONArray();
        int next = -1;
        for (JSONObject r : rows) {
            if ((status != 99 && r.optInt("status") != status) || (lastId > 0 && r.optInt("id") >= lastId))
                continue;
            if (list.length() == size) {
                next = list.optJSONObject(size - 1).optInt("id");
                break;
            }
            JSONObject u = req.store.user(r.optLong("uid"));
            list.put(new JSONObject(r.toString()).put("real_name", u == null ? "" : u.optString("real_name")));
        }
        return new JSONObject().put("list", list).put("last_id", next);
    }

    static final String[] LEAVE_STATUS = {"待审批", "已通过", "未通过", "已取消"};

    static boolean auditor(JSONObject u, JSONObject leave) {
        return u != null && u.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN && u.optInt("school_id") == leave.optInt("school_id");
    }

    static JSONObject row(Store store, JSONObject l) throws Exception {
        JSONObject t = store.user(l.optLong("uid"));
        return new JSONObject(l.toString()).put("teacher_name", t == null ? "" : t.optString("real_name"))
                .put("status_name", LEAVE_STATUS[l.optInt("status")]);
    }

    /** select_type 0 mine, 1 waiting for my audit, 2 audited by me; status 99 all. */
    static Object leaveList(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        int type = req.context.optInt("select_type"), status = req.context.optInt("status", 99);
        JSONArray list = new JSONArray();
        List<JSONObject> rows = req.store.rows("teacher_leaves");
        rows.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        for (JSONObject l : rows) {
            boolean mine = l.optLong("uid") == req.context.optLong("uid", req.uid);
            boolean show = type == 0 ? mine : auditor(u, l) && (type == 1 ? l.optInt("status") == 0
                    : l.optLong("auditor_uid") == u.optLong("uid"));
            if (show && (status == 99 || l.optInt("status") == status))
                list.put(row(req.store, l));
        }
        return new JSONObject().put("list", list);
    }

    static JSONObject leave(Request req) throws Refusal {
        JSONObject l = req.store.find("teacher_leaves", "id", req.context.optInt("id"));
        if (l == null)
            throw new Refusal("请假不存在");
        return l;
    }

    static Object leaveDetail(Request req) throws Exception {
        JSONObject l = leave(req), u = req.store.user(req.context.optLong("uid", req.uid));
        boolean pending = l.optInt("status") == 0;
        int type = pending && l.optLong("uid") == req.context.optLong("uid", req.uid) ? 0 : pending && auditor(u, l) ? 1 : 2;
        return row(req.store, l).put("select_type", type).put("suffix", "")
                .put("audit_name", LEAVE_STATUS[l.optInt("status")]).put("audits", l.optJSONArray("audits"));
    }

    /** operate 0 the applicant cancels, 1 / 2 the auditor passes / refuses (a refusal needs a remark). */
    static Object leaveOperate(Request req) throws Exception {
        JSONObject l = leave(req), u = req.store.user(req.context.optLong("uid", req.uid));
        int op = req.context.optInt("operate_type");
        String remark = req.context.optString("remark");
        JSONObject answer = new JSONObject().put("res", 0);
        if (l.optInt("status") != 0)
            return answer.put("reason", "该请假已处理");
        if (op == 0 && l.optLong("uid") != u.optLong("uid") || (op == 1 || op == 2) && !auditor(u, l))
            return answer.put("reason", "对不起，你没有这个权限");
        if (op == 3)
            return answer.put("reason", "没有可转交的审批人");
        if (op == 2 && remark.isEmpty())
            return answer.put("reason", "未填写审核备注");
        l.put("status", op == 0 ? 3 : op).put("auditor_uid", op == 0 ? 0 : u.optLong("uid"));
        l.getJSONArray("audits").put(new JSONObject().put("name", u.optString("real_name"))
                .put("opinion", op == 0 ? "取消申请" : LEAVE_STATUS[op]).put("remark", remark)
                .put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
        return answer.put("res", 1).put("reason", op == 0 ? "已取消" : "审核成功");
    }

    static Object leaveAdd(Request req) throws Exception {
        JSONObject c = req.context;
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        long start, end;
        try {
            start = f.parse(c.optString("start_time")).getTime();
            end = f.parse(c.optString("end_time")).getTime();
        } catch (java.text.ParseException e) {
            return new JSONObject().put("res", 0).put("reason", "时间格式应为 yyyy-MM-dd HH:mm");
        }
        if (end <= start)
            return new JSONObject().put("res", 0).put("reason", "结束时间不可以小于开始时间哦~");
        long id = req.store.nextId("teacher_leaves");
        req.store.insert("teacher_leaves", new JSONObject().put("id", id).put("uid", c.optLong("uid", req.uid))
                .put("school_id", c.optInt("school_id")).put("type_name", c.optString("type_name"))
                .put("start_time", c.optString("start_time")).put("end_time", c.optString("end_time"))
                .put("time_span", String.valueOf((end - start) / 3600000.0).replaceAll("\\.0$", ""))
                .put("leave_reason", c.optString("leave_reason")).put("imgs", c.optString("imgs")).put("status", 0).put("audits", new JSONArray()));
        return new JSONObject().put("res", id).put("reason", "提交成功");
    }
}
