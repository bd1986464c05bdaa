package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * FunctionAttendance.aspx (command 4), item requisition: "item_applies" rows {id, uid,
 * school_id, apply_number, item_name, addr, apply_from, tel, apply_reason, create_time, status 0
 * pending, 1 agreed, 2 refused, 3 cancelled, remark}. The school admin reviews; 4/25 review count
 * (-1: no review entry), 4/22 list, 4/181 add, 4/182 cancel or review, 4/183 detail.
 * Office OA: "oa_applies" rows {form_id, form_code, form_name, uid, school_id, apply_time, status 0
 * pending, 1 passed, 2 refused, 3 cancelled, form [{name, ctl_type, value}], steps [{flow_id, name,
 * candidates [uid]}], step, auditor_uids, audited_uids, audits}; 4/189 list, 4/190 detail, 4/191 act.
 * Work attendance: "work_clocks" rows {uid, date, sign_in, sign_out}; 4/184 a month, 4/192 clock.
 */
public class FunctionAttendanceOffice {
    public static void register(Backend b) {
        b.handle(4, 25, FunctionAttendanceOffice::applyCount);
        b.handle(4, 22, FunctionAttendanceOffice::applyList);
        b.handle(4, 181, FunctionAttendanceOffice::applyAdd);
        b.handle(4, 182, FunctionAttendanceOffice::applyOperate);
        b.handle(4, 183, FunctionAttendanceOffice::applyDetail);
        b.handle(4, 189, FunctionAttendanceOffice::oaList);
        b.handle(4, 190, FunctionAttendanceOffice::oaDetail);
        b.handle(4, 191, FunctionAttendanceOffice::oaOperate);
        b.handle(4, 184, FunctionAttendanceOffice::workDays);
        b.handle(4, 192, FunctionAttendanceOffice::workClock);
    }

    static final String[] APPLY_STATUS = {"待审核", "审核通过", "审核不通过", "已取消"};

    static JSONObject me(Request req) {
        return req.store.user(req.context.optLong("uid", req.uid));
    }

    static boolean reviewer(JSONObject u, JSONObject a) {
        return u != null && u.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN && u.optInt("school_id") == a.optInt("school_id");
    }

    /** The row as the lists read it; button 1 cancel (own pending one), 2 review, 0 none. */
    static JSONObject row(JSONObject a, JSONObject u, int selectType) throws Exception {
        boolean pending = a.optInt("status") == 0;
        int button = !pending ? 0 : selectType == 0 && a.optLong("uid") == u.optLong("uid") ? 1 : selectType == 1 && reviewer(u, a) ? 2 : 0;
        return new JSONObject(a.toString()).put("order_id", a.optInt("id"))
                .put("status_mes", APPLY_STATUS[a.optInt("status")]).put("button_status", button);
    }

    static Object applyCount(Request req) throws Exception {
        JSONObject u = me(req);
        if (u == null || u.optInt("user_type") != Store.TYPE_SCHOOL_ADMIN)
            return new JSONObject().put("show_item_apply", -1);
        int n = 0;
        for (JSONObject a : req.store.findAll("item_applies", "school_id", u.optInt("school_id")))
            if (a.optInt("status") == 0)
                n++;
        return new JSONObject().put("show_item_apply", n);
    }

    /** select_type 0 mine, 1 the school's (reviewer only); status 99 all, 0 pending, 1 handled; paged by last_order_id. */
    static Object applyList(Request req) throws Exception {
        JSONObject u = me(req);
        int type = req.context.optInt("select_type"), status = req.context.optInt("status", 99);
        int last = req.context.optInt("last_order_id"), size = req.context.optInt("page_size", 10);
        List<JSONObject> rows = req.store.rows("item_applies");
        rows.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        JSONArray list = new JSONArray();
        for (JSONObject a : rows) {
            boolean show = type == 0 ? a.optLong("uid") == u.optLong("uid") : reviewer(u, a) && a.optInt("status") != 3;
            int st = a.optInt("status");
            if (show && (status == 99 || (status == 0 ? st == 0 : st != 0)) && (last <= 0 || a.optInt("id") < last)
                    && list.length() < size)
                list.put(row(a, u, type));
        }
        return new JSONObject().put("res", 1).put("list", list);
    }

    static Object applyAdd(Request req) throws Exception {
        JSONObject c = req.context, u = me(req);
        for (String k : new String[]{"item_name", "addr", "apply_from", "tel", "apply_reason"})
            if (c.optString(k).trim().isEmpty())
                return new JSONObject().put("res", 0).put("reason", "请输入完整信息");
        long id = req.store.nextId("item_applies");
        java.util.Date now = new java.util.Date();
        req.store.insert("item_applies", new JSONObject().put("id", id).put("uid", u.optLong("uid"))
                .put("school_id", u.optInt("school_id")).put("apply_number", new java.text.SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", id))
                .put("item_name", c.optString("item_name")).put("addr", c.optString("addr")).put("apply_from", c.optString("apply_from"))
                .put("tel", c.optString("tel")).put("apply_reason", c.optString("apply_reason")).put("status", 0).put("remark", "")
                .put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(now)));
        return new JSONObject().put("res", id).put("reason", "申请已提交");
    }

    static JSONObject apply(Request req) throws Refusal {
        JSONObject a = req.store.find("item_applies", "id", req.context.optInt("id"));
        if (a == null)
            throw new Refusal("申请不存在");
        return a;
    }

    /** operate_type 0 the applicant cancels, 1 / 2 the reviewer agrees / refuses (a refusal needs a reason). */
    static Object applyOperate(Request req) throws Exception {
        JSONObject a = apply(req), u = me(req), answer = new JSONObject().put("res", 0);
        int op = req.context.optInt("operate_type");
        String reason = req.context.optString("reason").trim();
        if (a.optInt("status") != 0)
            return answer.put("reason", "该申请已处理");
        if (op == 0 ? a.optLong("uid") != u.optLong("uid") : !reviewer(u, a) || op > 2)
            return answer.put("reason", "对不起，你没有这个权限");
        if (op == 2 && reason.isEmpty())
            return answer.put("reason", "请填写拒绝理由");
        a.put("status", op == 0 ? 3 : op).put("remark", reason);
        return answer.put("res", 1).put("reason", op == 0 ? "已取消申请" : "审核成功");
    }

    static Object applyDetail(Request req) throws Exception {
        JSONObject a = apply(req), u = me(req);
        if (a.optLong("uid") != u.optLong("uid") && !reviewer(u, a))
            throw new Refusal("对不起，你没有这个权限");
        return row(a, u, req.context.optInt("select_type"));
    }

    static final String[] OA_STATUS = {"审核中", "审核通过", "审核不通过", "已撤销"};

    static String name(Request req, long uid) {
        JSONObject u = req.store.user(uid);
        return u == null ? "" : u.optString("real_name");
    }

    /** type_id 1 mine, 2 waiting for me, 3 audited by me; newest first, 20 a page after last_order_id. */
    static Object oaList(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        int type = req.context.optInt("type_id"), last = req.context.optInt("last_order_id");
        List<JSONObject> rows = req.store.rows("oa_applies");
        rows.sort((a, b) -> b.optInt("form_id") - a.optInt("form_id"));
        JSONArray list = new JSONArray();
        for (JSONObject a : rows) {
            boolean show = type == 1 ? a.optLong("uid") == uid : type == 2 ? a.optInt("status") == 0
                    && Store.contains(a.optJSONArray("auditor_uids"), uid) : Store.contains(a.optJSONArray("audited_uids"), uid);
            if (show && (last <= 0 || a.optInt("form_id") < last) && list.length() < req.context.optInt("page_size", 20))
                list.put(new JSONObject().put("form_id", a.optInt("form_id")).put("type_id", type).put("order_id", a.optInt("form_id"))
                        .put("status", a.optInt("status")).put("form_code", a.optString("form_code")).put("form_name", a.optString("form_name"))
                        .put("apply_time", a.optString("apply_time")).put("apply_name", name(req, a.optLong("uid"))));
        }
        return new JSONObject().put("res", 1).put("list", list);
    }

    static JSONObject oa(Request req) throws Exception {
        JSONObject a = req.store.find("oa_applies", "form_id", req.context.optInt("form_id"));
        return a != null ? a : req.store.find("oa_applies", "form_code", req.context.optString("form_code"));
    }

    static Object oaDetail(Request req) throws Exception {
        JSONObject a = oa(req);
        long uid = req.context.optLong("uid", req.uid);
        if (a == null)
            return new JSONObject().put("res", 0).put("reason", "事项不存在");
        boolean pending = a.optInt("status") == 0, auditor = pending && Store.contains(a.optJSONArray("auditor_uids"), uid);
        if (a.optLong("uid") != uid && !auditor && !Store.contains(a.optJSONArray("audited_uids"), uid))
            return new JSONObject().put("res", 0).put("reason", "对不起，你没有这个权限");
        JSONArray steps = a.optJSONArray("steps"), groups = new JSONArray();
        int next = a.optInt("step") + 1;
        if (auditor && steps != null && next < steps.length()) {
            JSONObject step = steps.getJSONObject(next);
            JSONArray people = new JSONArray(), cand = step.optJSONArray("candidates");
            for (int i = 0; i < cand.length(); i++)
                people.put(new JSONObject().put("id", cand.optLong(i)).put("name", name(req, cand.optLong(i))));
            groups.put(new JSONObject().put("flow_id", step.optInt("flow_id")).put("name", step.optString("name")).put("list", people));
        }
        StringBuilder names = new StringBuilder();
        JSONArray now = a.optJSONArray("auditor_uids");
        for (int i = 0; now != null && i < now.length(); i++)
            names.append(i > 0 ? "、" : "").append(name(req, now.optLong(i)));
        return new JSONObject().put("res", 1).put("form_code", a.optString("form_code")).put("form_name", a.optString("form_name"))
                .put("apply_time", a.optString("apply_time")).put("apply_name", name(req, a.optLong("uid")))
                .put("status", a.optInt("status")).put("select_type", pending && a.optLong("uid") == uid ? 0 : auditor ? 1 : 2)
                .put("audit_name", "审核人：" + names).put("form", a.optJSONArray("form")).put("audits", a.optJSONArray("audits"))
                .put("groups", groups);
    }

    /** operate_type 1 agree (with the next step's auditors when there is one), 2 refuse (remark needed), 3 the applicant cancels. */
    static Object oaOperate(Request req) throws Exception {
        JSONObject a = oa(req), answer = new JSONObject().put("res", 0);
        long uid = req.context.optLong("uid", req.uid);
        int op = req.context.optInt("operate_type");
        String remark = req.context.optString("remark").trim();
        if (a == null || a.optInt("status") != 0)
            return answer.put("reason", "该事项已处理");
        if (op == 3 ? a.optLong("uid") != uid : !Store.contains(a.optJSONArray("auditor_uids"), uid) || op < 1 || op > 2)
            return answer.put("reason", "对不起，你没有这个权限");
        if (op == 2 && remark.isEmpty())
            return answer.put("reason", "不同意备注必填");
        JSONArray steps = a.optJSONArray("steps"), chosen = new JSONArray();
        int next = a.optInt("step") + 1;
        if (op == 1 && steps != null && next < steps.length()) {
            JSONArray cand = steps.getJSONObject(next).optJSONArray("candidates");
            for (String s : req.context.optString("audit_uids").split(","))
                if (!s.trim().isEmpty() && Store.contains(cand, Long.parseLong(s.trim())))
                    chosen.put(Long.parseLong(s.trim()));
            if (chosen.length() == 0)
                return answer.put("reason", "请选择审核人");
            a.put("step", next).put("auditor_uids", chosen);
        } else {
            a.put("status", op);
        }
        if (op != 3)
            a.getJSONArray("audited_uids").put(uid);
        a.getJSONArray("audits").put(new JSONObject().put("name", name(req, uid)).put("opinion", op == 1 ? "同意" : op == 2 ? "不同意" : "撤销")
                .put("remark", remark).put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
        return answer.put("res", 1).put("reason", op == 3 ? "已撤销" : "审核成功");
    }

    static Object workDays(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        String month = req.context.optString("month");
        List<JSONObject> rows = req.store.findAll("work_clocks", "uid", uid);
        rows.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray list = new JSONArray();
        for (JSONObject r : rows)
            if (r.optString("date").startsWith(month))
                list.put(r);
        return new JSONObject().put("res", 1).put("list", list);
    }

    /** Teachers only: the day's first clock is the arrival, any later one moves the leaving time. */
    static Object workClock(Request req) throws Exception {
        JSONObject u = me(req);
        if (u == null || u.optInt("user_type") != Store.TYPE_TEACHER)
            return new JSONObject().put("res", 0).put("reason", "只有老师需要工作考勤");
        java.util.Date now = new java.util.Date();
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(now), time = new java.text.SimpleDateFormat("HH:mm").format(now);
        for (JSONObject r : req.store.findAll("work_clocks", "uid", u.optLong("uid")))
            if (date.equals(r.optString("date"))) {
                r.put("sign_out", time);
                return new JSONObject().put("res", 1).put("reason", "下班打卡成功");
            }
        req.store.insert("work_clocks", new JSONObject().put("uid", u.optLong("uid")).put("date", date).put("sign_in", time).put("sign_out", ""));
        return new JSONObject().put("res", 1).put("reason", "上班打卡成功");
    }
}
