package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * FunctionAttendance.aspx (command 4), meeting attendance: whether the user manages meetings (4/195:
 * teachers and school admins), a user's own sign-ins (4/194), the list, creation, detail, QR code and
 * sign-in list: "meetings" rows {id, uid (creator), school_id, name, place, start_time,
 * end_time ("yyyy-MM-dd HH:mm"), is_choose, can_choose, attendees [uid], qr, cancelled} and
 * "meeting_signs" rows {order_id, meeting_id, uid, sign_time}. 4/230 add, 4/231 list (status 99
 * all, 0 before the start, 1 signing, 2 ended), 4/232 detail, 4/233 operate (select_type 1 the QR
 * code, 0 cancel), 4/234 sign list (select_type 99 all, 0 not signed, 1 signed), 4/46 sign in by
 * the scanned code.
 */
public class FunctionAttendanceMeeting {
    public static void register(Backend b) {
        b.handle(4, 194, FunctionAttendanceMeeting::mySigns);
        b.handle(4, 195, FunctionAttendanceMeeting::power);
        b.handle(4, 230, FunctionAttendanceMeeting::add);
        b.handle(4, 231, FunctionAttendanceMeeting::list);
        b.handle(4, 232, FunctionAttendanceMeeting::detail);
        b.handle(4, 233, FunctionAttendanceMeeting::operate);
        b.handle(4, 234, FunctionAttendanceMeeting::signList);
        b.handle(4, 46, FunctionAttendanceMeeting::signIn);
    }

    static Object power(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        if (u == null)
            throw new Refusal("用户不存在");
        int type = u.optInt("user_type");
        return new JSONObject().put("res", type == Store.TYPE_TEACHER || type == Store.TYPE_SCHOOL_ADMIN ? 1 : 0);
    }

    static Object mySigns(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        int last = req.context.optInt("last_order_id"), size = req.context.optInt("page_size", 20);
        List<JSONObject> rows = req.store.findAll("meeting_signs", "uid", uid);
        rows.sort((a, b) -> b.optInt("order_id") - a.optInt("order_id"));
        JSONArray list = new JSONArray();
        for (JSONObject s : rows) {
            if (last > 0 && s.optInt("order_id") >= last || list.length() == size)
                continue;
            JSONObject m = req.store.find("meetings", "id", s.optLong("meeting_id"));
            JSONObject creator = m == null ? null : req.store.user(m.optLong("uid"));
            list.put(new JSONObject().put("order_id", s.optInt("order_id")).put("meeting_name", m == null ? "" : m.optString("name"))
                    .put("create_name", creator == null ? "" : creator.optString("real_name")).put("sign_time", s.optString("sign_time")));
        }
        return new JSONObject().put("res", 1).put("list", list);
    }

    static final String[] STATUS = {"待签到", "签到中", "签到结束", "已取消"};

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /** 0 not started, 1 between start and end, 2 ended, 3 cancelled. */
    static int status(JSONObject m) {
        if (m.optBoolean("cancelled"))
            return 3;
        String now = now();
        return now.compareTo(m.optString("start_time")) < 0 ? 0 : now.compareTo(m.optString("end_time")) <= 0 ? 1 : 2;
    }

    static long uid(Request req) {
        return req.context.optLong("uid", req.uid);
    }

    static JSONObject meeting(Request req) throws Refusal {
        JSONObject m = req.store.find("meetings", "id", req.context.optLong("id"));
        if (m == null)
            throw new Refusal("会议不存在");
        return m;
    }

    static boolean signed(Request req, JSONObject m, long uid) {
        for (JSONObject s : req.store.findAll("meeting_signs", "meeting_id", m.optLong("id")))
            if (s.optLong("uid") == uid)
                return true;
        return false;
    }

    static Object add(Request req) throws Exception {
        JSONObject c = req.context, answer = new JSONObject().put("res", 0);
        String name = c.optString("name").trim(), place = c.optString("place").trim();
        String start = c.optString("start_time"), end = c.optString("end_time");
        if (name.isEmpty() || place.isEmpty() || start.isEmpty() || end.isEmpty())
            return answer.put("reason", "请完善会议信息");
        if (end.compareTo(start) <= 0)
            return answer.put("reason", "结束时间必须晚于开始时间");
        JSONArray attendees = new JSONArray();
        if (c.optInt("is_choose") == 1) {
            for (String s : c.optString("attendee_uids").split(","))
                if (!s.trim().isEmpty() && req.store.user(Long.parseLong(s.trim())) != null)
                    attendees.put(Long.parseLong(s.trim()));
            if (attendees.length() == 0)
                return answer.put("reason", "请选择参会人员");
        }
        long id = req.store.nextId("meetings");
        req.store.insert("meetings", new JSONObject().put("id", id).put("uid", uid(req)).put("school_id", c.optInt("school_id"))
                .put("name", name).put("place", place).put("start_time", start).put("end_time", end)
                .put("is_choose", c.optInt("is_choose")).put("can_choose", c.optInt("can_choose")).put("attendees", attendees)
                .put("qr", "ScMtAtdc" + id + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12)).put("cancelled", false));
        return answer.put("res", id).put("reason", "创建成功");
    }

    static Object list(Request req) throws Exception {
        long uid = uid(req);
        int status = req.context.optInt("status", 99), last = req.context.optInt("last_order_id"), size = req.context.optInt("page_size", 20);
        List<JSONObject> rows = req.store.findAll("meetings", "uid", uid);
        rows.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        JSONArray list = new JSONArray();
        for (JSONObject m : rows) {
            int st = status(m);
            if ((status == 99 || status == st) && (last <= 0 || m.optLong("id") < last) && list.length() < size)
                list.put(new JSONObject().put("id", m.optLong("id")).put("order_id", m.optLong("id")).put("meeting_name", m.optString("name"))
                        .put("addr", m.optString("place")).put("start_time", m.optString("start_time")).put("end_time", m.optString("end_time"))
                        .put("status", st).put("status_mes", STATUS[st]));
        }
        return new JSONObject().put("res", 1).put("list", list);
    }

    static Object detail(Request req) throws Exception {
        JSONObject m = meeting(req);
        long uid = uid(req);
        boolean mine = m.optLong("uid") == uid;
        if (!mine && !Store.contains(m.optJSONArray("attendees"), uid) && !signed(req, m, uid))
            throw new Refusal("对不起，你没有这个权限");
        int st = status(m);
        return new JSONObject().put("res", 1).put("meeting_name", m.optString("name")).put("addr", m.optString("place"))
                .put("start_time", m.optString("start_time")).put("end_time", m.optString("end_time"))
                .put("status_mes", STATUS[st]).put("status_booking", m.optInt("is_choose")).put("status_sign", signed(req, m, uid) ? 1 : 0)
                .put("show_operater_mes", mine ? 1 : 0).put("show_cancel_mes", mine && st < 2 ? 1 : 0).put("show_sign_detail", mine ? 1 : 0);
    }

    static Object operate(Request req) throws Exception {
        JSONObject m = meeting(req), answer = new JSONObject().put("res", 0);
        if (m.optLong("uid") != uid(req))
            return answer.put("reason", "对不起，你没有这个权限");
        if (req.context.optInt("select_type") == 1)
            return answer.put("res", 1).put("QR_code_info", m.optString("qr"));
        if (status(m) >= 2)
            return answer.put("reason", "会议考勤已结束");
        m.put("cancelled", true);
        return answer.put("res", 1).put("reason", "已取消会议考勤");
    }

    static Object signList(Request req) throws Exception {
        JSONObject m = meeting(req);
        if (m.optLong("uid") != uid(req))
            throw new Refusal("对不起，你没有这个权限");
        int type = req.context.optInt("select_type", 99), last = req.context.optInt("last_order_id"), size = req.context.optInt("page_size", 20);
        List<JSONObject> signs = req.store.findAll("meeting_signs", "meeting_id", m.optLong("id"));
        JSONArray rows = new JSONArray(), people = m.optJSONArray("attendees");
        int order = 0;
        for (int i = 0; people != null && i < people.length(); i++) {
            JSONObject s = null;
            for (JSONObject x : signs)
                if (x.optLong("uid") == people.optLong(i))
                    s = x;
            rows.put(row(req, ++order, people.optLong(i), s));
        }
        for (JSONObject s : signs)
            if (!Store.contains(people, s.optLong("uid")))
                rows.put(row(req, ++order, s.optLong("uid"), s));
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if ((type == 99 || r.optInt("status") == type) && r.optInt("order_id") > last && list.length() < size)
                list.put(r);
        }
        String num = m.optInt("is_choose") == 1 ? people.length() + "人" : "不限人数";
        return new JSONObject().put("res", 1).put("meeting_num", num).put("sign_num", signs.size()).put("list", list);
    }

    static JSONObject row(Request req, int order, long uid, JSONObject sign) throws Exception {
        JSONObject u = req.store.user(uid);
        return new JSONObject().put("order_id", order).put("uid", uid).put("attendee_name", u == null ? "" : u.optString("real_name"))
                .put("img_thumbnail", u == null ? "" : u.optString("img")).put("status", sign == null ? 0 : 1)
                .put("status_mes", sign == null ? "未签到" : "已签到").put("sign_time", sign == null ? "" : sign.optString("sign_time"));
    }

    /**
     * The code a participant scanned; sign_status (as MeetingAttendanceResultActivity shows it) 1
     * signed now, 2 not an attendee, 4 signed before.
     */
    static Object signIn(Request req) throws Exception {
        JSONObject m = req.store.find("meetings", "qr", req.context.optString("QR_code_info")), answer = new JSONObject().put("res", 0);
        long uid = uid(req);
        if (m == null)
            return answer.put("reason", "无效的会议二维码");
        int st = status(m);
        if (st != 1)
            return answer.put("reason", st == 0 ? "会议签到尚未开始" : st == 2 ? "会议签到已结束" : "该会议考勤已取消");
        if (m.optInt("is_choose") == 1 && m.optInt("can_choose") == 0 && !Store.contains(m.optJSONArray("attendees"), uid))
            return answer.put("res", 1).put("sign_status", 2).put("show_mes", "您不是该会议的参会人员");
        for (JSONObject s : req.store.findAll("meeting_signs", "meeting_id", m.optLong("id")))
            if (s.optLong("uid") == uid)
                return answer.put("res", 1).put("sign_status", 4).put("show_mes", "您已签到").put("sign_time", s.optString("sign_time"));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        req.store.insert("meeting_signs", new JSONObject().put("order_id", req.store.nextId("meeting_signs")).put("meeting_id", m.optLong("id"))
                .put("uid", uid).put("sign_time", time));
        return answer.put("res", 1).put("sign_status", 1).put("show_mes", "签到成功").put("sign_time", time);
    }
}
