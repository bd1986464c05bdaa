package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * FunctionNetEase.aspx (command 25): live courses and online coaching. Tables:
 * "live_teachers" {teacher_id, uid, real_name, status (0 checking, 1 passed, 2 failed), OTO_price,
 * oto_course_id, show_video, esp, rs, ...}; "live_courses" {course_id, coursetype (1 class, 2
 * topic), teacher_id, price, disprice, disstatus, over_status, ...}; "live_sections" {section_id,
 * course_id, live_id, name, begintime, endtime, record_url_board, record_url_camera} (one lesson of
 * a class course); "live_oto_times" {time_id, teacher_id, course_id, live_id, begin_time, end_time,
 * buyer_uid (0 free), change_status} (one-to-one slots); "live_orders" {order_number, uid,
 * order_type (1 course, 2 one-to-one), course_id, time_ids, order_total, status (0 unpaid, 1 paid,
 * 2 cancelled, 3 refunded)}; "live_follows" {uid, teacher_id}; "live_comments" {uid, teacher_id,
 * course_id, course_summary_id, rate, content}. A lesson's live_status follows the clock: 0 before
 * it begins, 1 while on, 2 after. Record addresses in the store are paths on this server.
 */
public class FunctionNetEaseLive {
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void register(Backend b) {
        b.handle(25, 2, FunctionNetEaseLive::certify);
        b.handle(25, 3, FunctionNetEaseLive::myCourses);
        b.handle(25, 4, FunctionNetEaseLive::resources);
        b.handle(25, 9, req -> follow(req, true));
        b.handle(25, 10, req -> follow(req, false));
        b.handle(25, 22, FunctionNetEaseLive::liveMessages);
        b.handle(25, 26, FunctionNetEaseLive::createOrder);
        b.handle(25, 28, FunctionNetEaseLive::classCourses);
        b.handle(25, 29, FunctionNetEaseLive::courseDetail);
        b.handle(25, 30, FunctionNetEaseLive::publish);
        b.handle(25, 34, FunctionNetEaseLive::otoTeachers);
        b.handle(25, 43, req -> teacherCourses(req, req.context.optInt("live_status", 3)));
        b.handle(25, 45, FunctionNetEaseLive::publishRecords);
        b.handle(25, 52, FunctionNetEaseLive::changeTime);
        b.handle(25, 55, FunctionNetEaseLive::cancelOrder);
        b.handle(25, 57, FunctionNetEaseLive::refundQuote);
        b.handle(25, 58, FunctionNetEaseLive::showVideo);
        b.handle(25, 59, req -> lessonDetail(b, req, false));
        b.handle(25, 60, req -> lessonDetail(b, req, true));
        b.handle(25, 61, req -> teacherCourses(req, 2));
        b.handle(25, 200, FunctionNetEaseLive::teacherDetail);
        b.handle(25, 201, FunctionNetEaseLive::otoTimes);
        b.handle(25, 202, FunctionNetEaseLive::orderDetail);
        b.handle(25, 203, req -> playUrl(b, req));
        b.handle(25, 204, FunctionNetEaseLive::dropCourse);
        b.handle(25, 205, FunctionNetEaseLive::comment);
        b.handle(25, 206, FunctionNetEaseLive::purchases);
        b.handle(25, 207, FunctionNetEaseLive::comments);
        b.handle(25, 208, FunctionNetEaseLive::adverts);
        b.handle(25, 209, FunctionNetEaseLive::followed);
        b.handle(25, 210, FunctionNetEaseLive::myOrders);
        b.handle(26, 200, FunctionNetEaseLive::alipayOrder);
    }

    static JSONObject fail(String reason) throws Exception {
        return new JSONObject().put("res", 0).put("reason", reason);
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("res", 1);
    }

    static long time(String s) {
        try {
            return TIME.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static int status(String begin, String end) {
        long now = System.currentTimeMillis();
        return now < time(begin) ? 0 : now < time(end) ? 1 : 2;
    }

    static int minutes(String begin, String end) {
        return (int) ((time(end) - time(begin)) / 60000);
    }

    static JSONObject teacher(Request req, int teacherId) {
        return req.store.find("live_teachers", "teacher_id", teacherId);
    }

    static List<JSONObject> sections(Request req, int courseId) {
        List<JSONObject> list = req.store.findAll("live_sections", "course_id", courseId);
        list.sort(Comparator.comparingLong(s -> time(s.optString("begintime"))));
        return list;
    }

    /** The course's status: 1 if a lesson is on, else 0 if one is to come, else 2. */
    static int courseStatus(Request req, int courseId) {
        int result = 2;
        for (JSONObject s : sections(req, courseId)) {
            int st = status(s.optString("begintime"), s.optString("endtime"));
            if (st == 1)
                return 1;
            if (st == 0)
                result = 0;
        }
        return result;
    }

    static String name(Request req, long uid) {
        JSONObject u = req.store.user(uid);
        return u == null ? "" : u.optString("real_name", u.optString("nick_name"));
    }

    static List<JSONObject> orders(Request req, long uid, int courseId, int status) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : req.store.findAll("live_orders", "uid", uid))
            if ((courseId == 0 || o.optInt("course_id") == courseId) && o.optInt("status") == status)
                list.add(o);
        return list;
    }

    static boolean bought(Request req, long uid, int courseId) {
        for (JSONObject o : orders(req, uid, courseId, 1))
            if (o.optInt("order_type") == 1)
                return true;
        return false;
    }

    static <T> List<T> page(List<T> list, JSONObject ctx) {
        int size = ctx.optInt("page_size", 10), index = Math.max(1, ctx.optInt("page_index", 1));
        int from = Math.min(list.size(), (index - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    static boolean matches(String key, String... texts) {
        if (key == null || key.isEmpty())
            return true;
        for (String t : texts)
            if (t != null && t.contains(key))
                return true;
        return false;
    }

    /** The user's bought courses (one row a class course, one row a one-to-one lesson), filtered and paged. */
    static Object myCourses(Request req) throws Exception {
        JSONObject c = req.context;
        int liveStatus = c.optInt("live_status", 3), subject = c.optInt("subject_id"), type = c.optInt("coursetype");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders(req, req.uid, 0, 1)) {
            JSONObject course = req.store.find("live_courses", "course_id", o.optInt("course_id"));
            if (course == null)
                continue;
            JSONObject t = teacher(req, course.optInt("teacher_id"));
            List<JSONObject> lessons = new ArrayList<>();
            if (o.optInt("order_type") == 1) {
                List<JSONObject> s = sections(req, course.optInt("course_id"));
                JSONObject next = null;
                for (JSONObject x : s)
                    if (next == null && status(x.optString("begintime"), x.optString("endtime")) < 2)
                        next = x;
                if (next == null && !s.isEmpty())
                    next = s.get(s.size() - 1);
                if (next != null)
                    lessons.add(new JSONObject().put("course_summary_id", next.optInt("section_id")).put("live_id", next.optInt("live_id"))
                            .put("start_time", next.optString("begintime")).put("end_time", next.optString("endtime"))
                            .put("live_status", courseStatus(req, course.optInt("course_id"))));
            } else {
                JSONArray ids = o.optJSONArray("time_ids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject slot = req.store.find("live_oto_times", "time_id", ids.optInt(i));
                    if (slot != null && slot.optLong("buyer_uid") == req.uid)
                        lessons.add(new JSONObject().put("course_summary_id", slot.optInt("time_id")).put("live_id", slot.optInt("live_id"))
                                .put("start_time", slot.optString("begin_time")).put("end_time", slot.optString("end_time"))
                                .put("live_status", status(slot.optString("begin_time"), slot.optString("end_time"))));
                }
            }
            for (JSONObject row : lessons) {
                int coursetype = course.optInt("coursetype");
                if ((liveStatus != 3 && row.optInt("live_status") != liveStatus) || (subject != 0 && course.optInt("subject_id") != subject)
                        || (type != 0 && coursetype != type)
                        || !matches(c.optString("seek_key"), course.optString("name"), t == null ? null : t.optString("real_name")))
                    continue;
                rows.add(row.put("course_id", course.optInt("course_id")).put("coursetype", coursetype)
                        .put("course_name", course.optString("name")).put("grade_name", course.optString("grade_name"))
                        .put("subject_name", course.optString("subject_name")).put("price", o.optDouble("order_total"))
                        .put("teacher_name", t == null ? "" : t.optString("real_name"))
                        .put("teacher_img_thumbnail", t == null ? "" : t.optString("img_thumbnail")).put("uid", t == null ? 0 : t.optLong("uid"))
                        .put("time_span", minutes(row.optString("start_time"), row.optString("end_time"))).put("bought", 1));
            }
        }
        return new JSONArray(page(rows, c));
    }

    static Object follow(Request req, boolean on) throws Exception {
        int teacherId = req.context.optInt("teacher_id");
        JSONObject t = teacher(req, teacherId);
        if (t == null)
            return fail("老师不存在");
        if (t.optLong("uid") == req.uid)
            return fail("不能关注自己");
        for (JSONObject f : req.store.findAll("live_follows", "uid", req.uid))
            if (f.optInt("teacher_id") == teacherId) {
                if (on)
                    return fail("已关注该老师");
                req.store.table("live_follows").remove(req.store.rows("live_follows").indexOf(f));
                return ok();
            }
        if (!on)
            return fail("未关注该老师");
        req.store.insert("live_follows", new JSONObject().put("uid", req.uid).put("teacher_id", teacherId));
        return ok();
    }

    /** An order for a course (order_type 1) or for one-to-one lessons (2, course_List of time_id). */
    static Object createOrder(Request req) throws Exception {
        JSONObject c = req.context;
        JSONArray list = c.optJSONArray("course_List");
        if (list == null || list.length() == 0)
            return new JSONObject().put("res", 0).put("outErrMsg", "没有选择课程");
        int courseId = list.getJSONObject(0).optInt("course_id");
        JSONObject course = req.store.find("live_courses", "course_id", courseId);
        if (course == null || course.optInt("over_status") != 0)
            return new JSONObject().put("res", -3).put("outErrMsg", "课程已下架");
        if (!orders(req, req.uid, courseId, 0).isEmpty())
            return new JSONObject().put("res", 0).put("outErrMsg", "你有一个待支付的订单");
        int type = c.optInt("order_type", 1);
        double total;
        JSONArray timeIds = new JSONArray();
        if (type == 1) {
            if (bought(req, req.uid, courseId))
                return new JSONObject().put("res", 0).put("outErrMsg", "您已购买该课程");
            total = course.optInt("disstatus") == 1 ? course.optDouble("disprice") : course.optDouble("price");
        } else {
            for (int i = 0; i < list.length(); i++) {
                JSONObject slot = req.store.find("live_oto_times", "time_id", list.getJSONObject(i).optInt("time_id"));
                if (slot == null || slot.optLong("buyer_uid") != 0)
                    return new JSONObject().put("res", 0).put("outErrMsg", "所选时段已被预约");
                timeIds.put(slot.optInt("time_id"));
            }
            JSONObject t = teacher(req, course.optInt("teacher_id"));
            total = (t == null ? 0 : t.optDouble("OTO_price")) * timeIds.length();
        }
        String number = "LO" + req.store.nextId("live_orders");
        req.store.insert("live_orders", new JSONObject().put("order_number", number).put("uid", req.uid).put("order_type", type)
                .put("course_id", courseId).put("time_ids", timeIds).put("order_total", total).put("status", 0)
                .put("create_time", TIME.format(new Date())));
        return new JSONObject().put("res", 1).put("order_number", number).put("order_type", type)
                .put("course_name", course.optString("name")).put("order_total", total);
    }

    static JSONObject courseRow(Request req, JSONObject course) throws Exception {
        JSONObject row = new JSONObject(course.toString());
        row.remove("description");
        JSONObject t = teacher(req, course.optInt("teacher_id"));
        if (t != null)
            row.put("teacher_uid", t.optLong("uid")).put("teacher_list", new JSONArray().put(new JSONObject()
                    .put("uid", t.optLong("uid")).put("teacher_id", t.optInt("teacher_id")).put("real_name", t.optString("real_name"))
                    .put("img_thumbnail", t.optString("img_thumbnail")).put("teaching_age", t.optInt("teaching_age"))
                    .put("applause_rate", t.optDouble("applause_rate"))));
        List<JSONObject> s = sections(req, course.optInt("course_id"));
        if (!s.isEmpty())
            row.put("begintime", s.get(0).optString("begintime")).put("endtime", s.get(s.size() - 1).optString("endtime"));
        int sold = 0;
        for (JSONObject o : req.store.rows("live_orders"))
            if (o.optInt("course_id") == course.optInt("course_id") && o.optInt("status") == 1)
                sold++;
        return row.put("salevolume", sold).put("lessontime", s.size()).put("live_status", courseStatus(req, course.optInt("course_id")));
    }

    /** sort_type 1 price low to high, 2 high to low, 3 favourable rate (the teacher's), else as stored. */
    static void sort(List<JSONObject> rows, int sort) {
        if (sort == 1 || sort == 2)
            rows.sort(Comparator.comparingDouble(r -> (sort == 1 ? 1 : -1) * (r.optInt("disstatus") == 1 ? r.optDouble("disprice") : r.optDouble("price"))));
        else if (sort == 3)
            rows.sort(Comparator.comparingDouble(r -> {
                JSONArray t = r.optJSONArray("teacher_list");
                return t == null || t.length() == 0 ? 0 : -t.optJSONObject(0).optDouble("applause_rate");
            }));
    }

    /** Class and topic courses on sale, by grade, subject and teacher, sorted and paged. */
    static Object classCourses(Request req) throws Exception {
        JSONObject c = req.context;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject course : req.store.rows("live_courses"))
            if (course.optInt("coursetype") != 3 && course.optInt("over_status") == 0
                    && (c.optInt("grade_id") == 0 || course.optInt("grade_id") == c.optInt("grade_id"))
                    && (c.optInt("subject_id") == 0 || course.optInt("subject_id") == c.optInt("subject_id"))
                    && (c.optInt("teacher_id") == 0 || course.optInt("teacher_id") == c.optInt("teacher_id"))
                    && matches(c.optString("seek_key"), course.optString("name")))
                rows.add(courseRow(req, course));
        sort(rows, c.optInt("sort_type"));
        return new JSONArray(page(rows, c));
    }

    /** A course with its teacher, lessons, and what the user has: is_buy, an unpaid order. */
    static Object courseDetail(Request req) throws Exception {
        JSONObject course = req.store.find("live_courses", "course_id", req.context.optInt("course_id"));
        if (course == null)
            throw new Refusal("课程不存在");
        JSONObject row = courseRow(req, course);
        JSONArray list = new JSONArray();
        for (JSONObject s : sections(req, course.optInt("course_id")))
            list.put(new JSONObject().put("section_id", s.optInt("section_id")).put("live_id", s.optInt("live_id"))
                    .put("name", s.optString("name")).put("begintime", s.optString("begintime")).put("endtime", s.optString("endtime"))
                    .put("live_status", status(s.optString("begintime"), s.optString("endtime"))));
        row.put("course_section_list", list).put("is_buy", bought(req, req.uid, course.optInt("course_id")) ? 1 : 0);
        List<JSONObject> unpaid = orders(req, req.uid, course.optInt("course_id"), 0);
        return row.put("have_unpaid", unpaid.isEmpty() ? 0 : 1).put("order_number", unpaid.isEmpty() ? "" : unpaid.get(0).optString("order_number"));
    }

    static JSONObject teacherRow(Request req, JSONObject course, JSONObject lesson, boolean oto) throws Exception {
        String begin = lesson.optString(oto ? "begin_time" : "begintime"), end = lesson.optString(oto ? "end_time" : "endtime");
        JSONObject row = new JSONObject().put("course_id", course.optInt("course_id")).put("name", course.optString("name"))
                .put("subject_name", course.optString("subject_name")).put("grade_name", course.optString("grade_name"))
                .put("begintime", begin).put("endtime", end).put("price", oto ? 0 : course.optDouble("price"))
                .put("coursetype", course.optInt("coursetype")).put("live_status", status(begin, end))
                .put("course_summary_id", lesson.optInt(oto ? "time_id" : "section_id")).put("undo_course", 1);
        if (oto) {
            JSONObject t = teacher(req, course.optInt("teacher_id"));
            row.put("price", t == null ? 0 : t.optDouble("OTO_price")).put("student_uid", lesson.optLong("buyer_uid"))
                    .put("student_name", name(req, lesson.optLong("buyer_uid")));
        }
        return row;
    }

    /** The teacher's lessons: each lesson of a class course, each sold one-to-one lesson; {has_published, list}. */
    static Object teacherCourses(Request req, int liveStatus) throws Exception {
        JSONObject c = req.context;
        int teacherId = c.optInt("teacher_id");
        List<JSONObject> rows = new ArrayList<>();
        boolean published = false;
        for (JSONObject course : req.store.findAll("live_courses", "teacher_id", teacherId)) {
            published = true;
            List<JSONObject> lessons = new ArrayList<>();
            boolean oto = course.optInt("coursetype") == 3;
            if (oto) {
                for (JSONObject slot : req.store.findAll("live_oto_times", "course_id", course.optInt("course_id")))
                    if (slot.optLong("buyer_uid") != 0)
                        lessons.add(teacherRow(req, course, slot, true));
            } else {
                for (JSONObject s : sections(req, course.optInt("course_id")))
                    lessons.add(teacherRow(req, course, s, false));
            }
            for (JSONObject row : lessons)
                if ((liveStatus == 3 || row.optInt("live_status") == liveStatus)
                        && (c.optInt("subject_id") == 0 || course.optInt("subject_id") == c.optInt("subject_id"))
                        && (c.optInt("coursetype") == 0 || course.optInt("coursetype") == c.optInt("coursetype"))
                        && matches(c.optString("seek_key"), course.optString("name"), row.optString("student_name")))
                    rows.add(row);
        }
        return new JSONObject().put("has_published", published ? 1 : 0).put("list", new JSONArray(page(rows, c)));
    }

    /** The courses the teacher published, with sales; course_type 1 class / 2 one-to-one (course_summary_id its first slot). */
    static Object publishRecords(Request req) throws Exception {
        JSONObject c = req.context;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject course : req.store.findAll("live_courses", "teacher_id", c.optInt("teacher_id")))
            if ((c.optInt("subject_id") == 0 || course.optInt("subject_id") == c.optInt("subject_id"))
                    && (c.optInt("coursetype") == 0 || course.optInt("coursetype") == c.optInt("coursetype"))
                    && matches(c.optString("seek_key"), course.optString("name"))) {
                JSONObject row = courseRow(req, course);
                row.put("course_type", course.optInt("coursetype") == 3 ? 2 : 1);
                List<JSONObject> slots = req.store.findAll("live_oto_times", "course_id", course.optInt("course_id"));
                slots.sort(Comparator.comparingLong(x -> time(x.optString("begin_time"))));
                row.put("course_summary_id", slots.isEmpty() ? 0 : slots.get(0).optInt("time_id"));
                rows.add(row);
            }
        sort(rows, c.optInt("sort_type"));
        return new JSONArray(page(rows, c));
    }

    /** Moves the user's one-to-one lesson old_time_id to the free slot new_time_id (once a lesson). */
    static Object changeTime(Request req) throws Exception {
        JSONObject old = req.store.find("live_oto_times", "time_id", req.context.optInt("old_time_id"));
        JSONObject slot = req.store.find("live_oto_times", "time_id", req.context.optInt("new_time_id"));
        if (old == null || old.optLong("buyer_uid") != req.uid)
            return fail("不是您的课时");
        if (old.optInt("change_status") != 0)
            return fail("每个课时只能调课一次");
        if (status(old.optString("begin_time"), old.optString("end_time")) != 0)
            return fail("课程已开始，不能调课");
        if (slot == null || slot.optLong("buyer_uid") != 0 || slot.optInt("teacher_id") != old.optInt("teacher_id"))
            return fail("该时段已被预约");
        slot.put("buyer_uid", req.uid).put("change_status", 1).put("change_reason", req.context.optString("reason"));
        old.put("buyer_uid", 0);
        for (JSONObject o : orders(req, req.uid, old.optInt("course_id"), 1)) {
            JSONArray ids = o.optJSONArray("time_ids");
            for (int i = 0; ids != null && i < ids.length(); i++)
                if (ids.optInt(i) == old.optInt("time_id"))
                    ids.put(i, slot.optInt("time_id"));
        }
        return ok();
    }

    static Object cancelOrder(Request req) throws Exception {
        JSONObject o = req.store.find("live_orders", "order_number", req.context.optString("order_number"));
        if (o == null || o.optLong("uid") != req.uid || o.optInt("status") != 0)
            return fail("订单不存在或已支付");
        o.put("status", 2);
        return ok();
    }

    /** The paid order that holds the lesson course_summary_id (a class lesson or a one-to-one slot) of the user. */
    static JSONObject lessonOrder(Request req, int summaryId) {
        JSONObject section = req.store.find("live_sections", "section_id", summaryId);
        for (JSONObject o : orders(req, req.uid, 0, 1)) {
            if (section != null && o.optInt("order_type") == 1 && o.optInt("course_id") == section.optInt("course_id"))
                return o;
            JSONArray ids = o.optJSONArray("time_ids");
            for (int i = 0; ids != null && i < ids.length(); i++)
                if (ids.optInt(i) == summaryId)
                    return o;
        }
        return null;
    }

    /** What dropping refunds: a class course the lessons not begun, one-to-one the lessons not begun. */
    static Object refundQuote(Request req) throws Exception {
        int summaryId = req.context.optInt("course_summary_id");
        JSONObject o = lessonOrder(req, summaryId);
        if (o == null)
            throw new Refusal("没有找到您的课程");
        double total = o.optDouble("order_total"), refund;
        if (o.optInt("order_type") == 1) {
            List<JSONObject> s = sections(req, o.optInt("course_id"));
            int left = 0;
            for (JSONObject x : s)
                if (status(x.optString("begintime"), x.optString("endtime")) == 0)
                    left++;
            refund = s.isEmpty() ? 0 : Math.round(total * left * 100.0 / s.size()) / 100.0;
        } else {
            JSONObject slot = req.store.find("live_oto_times", "time_id", summaryId);
            int n = o.optJSONArray("time_ids").length();
            refund = slot != null && status(slot.optString("begin_time"), slot.optString("end_time")) == 0 ? total / n : 0;
            total = total / n;
        }
        return new JSONObject().put("total_price", total).put("total_score", 0).put("refund_price", refund).put("refund_score", 0);
    }

    /** Sets (or with an empty show_video clears) the teacher's trial video. */
    static Object showVideo(Request req) throws Exception {
        JSONObject teacher = teacher(req, req.context.optInt("teacher_id"));
        if (teacher == null || teacher.optLong("uid") != req.uid)
            return fail("不是您的教师资料");
        teacher.put("show_video", req.context.optString("show_video"));
        return ok();
    }

    /**
     * One lesson: a class lesson (course_type 1, course_summary_id / to1_time_id its section) or
     * a one-to-one slot (2); for the buyer (59) or the teacher (60).
     */
    static Object lessonDetail(Backend b, Request req, boolean teacherSide) throws Exception {
        JSONObject c = req.context;
        int summaryId = teacherSide ? c.optInt("course_summary_id") : c.optInt("to1_time_id");
        boolean oto = c.optInt("course_type") == 2;
        JSONObject lesson = oto ? req.store.find("live_oto_times", "time_id", summaryId) : req.store.find("live_sections", "section_id", summaryId);
        if (lesson == null && !oto) {
            List<JSONObject> s = sections(req, c.optInt("course_id"));
            lesson = s.isEmpty() ? null : s.get(0);
        }
        JSONObject course = lesson == null ? null : req.store.find("live_courses", "course_id", lesson.optInt("course_id"));
        if (course == null)
            return new JSONObject().put("uid", 0);
        JSONObject t = teacher(req, course.optInt("teacher_id"));
        if (teacherSide ? t == null || t.optLong("uid") != req.uid : lessonOrder(req, summaryId) == null && !bought(req, req.uid, course.optInt("course_id")))
            return new JSONObject().put("uid", 0);
        String begin = lesson.optString(oto ? "begin_time" : "begintime"), end = lesson.optString(oto ? "end_time" : "endtime");
        int st = status(begin, end);
        String board = lesson.optString("record_url_board"), camera = lesson.optString("record_url_camera");
        JSONObject row = new JSONObject().put("uid", req.uid).put("live_id", lesson.optInt("live_id")).put("coursetype", course.optInt("coursetype"))
                .put("live_status", st).put("change_status", lesson.optInt("change_status")).put("course_id", course.optInt("course_id"))
                .put("course_name", course.optString("name")).put("name", course.optString("name"))
                .put("start_time", begin).put("end_time", end).put("begintime", begin).put("endtime", end)
                .put("grade_name", course.optString("grade_name")).put("subject_name", course.optString("subject_name"))
                .put("teacher_id", course.optInt("teacher_id")).put("teacher_uid", t == null ? 0 : t.optLong("uid"))
                .put("teacher_name", t == null ? "" : t.optString("real_name")).put("teacher_img_thumbnail", t == null ? "" : t.optString("img_thumbnail"))
                .put("price", oto ? (t == null ? 0 : t.optDouble("OTO_price")) : course.optDouble("price"))
                .put("time_span", minutes(begin, end)).put("undo_course", 1).put("title", "课堂测验").put("homeclasstest", "homeclasstest.html")
                .put("how_to_learn_url", b.address() + "/live/how_to_learn.html").put("how_to_teach", b.address() + "/live/how_to_teach.html")
                .put("record_msg", st == 2 && board.isEmpty() ? "课程未录制成功，请稍后片刻，或联系客服反馈" : "")
                .put("record_url_board", board.isEmpty() ? "" : b.address() + board).put("record_url_camera", camera.isEmpty() ? "" : b.address() + camera);
        double rate = -1;
        int sold = 0;
        double sum = 0;
        for (JSONObject m : req.store.rows("live_comments"))
            if (m.optInt("course_summary_id") == summaryId) {
                sold++;
                sum += m.optDouble("rate");
                if (m.optLong("uid") == req.uid)
                    rate = m.optDouble("rate");
            }
        row.put("rate", rate).put("applause_rate", sold == 0 ? -1 : sum * 20 / sold).put("student_uid", oto ? lesson.optLong("buyer_uid") : 0);
        int buyers = 0;
        for (JSONObject o : req.store.rows("live_orders"))
            if (o.optInt("course_id") == course.optInt("course_id") && o.optInt("status") == 1)
                buyers++;
        return row.put("salevolume", buyers);
    }

    /**
     * A teacher's page (by teacher_id, else by teacher_uid) as the user sees it: is_atten, and an
     * unpaid order of the user for the one-to-one course oto_course_id. A user who is no teacher
     * gets status 3 (not certified) for himself.
     */
    static Object teacherDetail(Request req) throws Exception {
        JSONObject c = req.context;
        JSONObject t = c.optInt("teacher_id") > 0 ? teacher(req, c.optInt("teacher_id")) : req.store.find("live_teachers", "uid", c.optLong("teacher_uid"));
        if (t == null) {
            if (c.optLong("teacher_uid") != req.uid)
                throw new Refusal("老师不存在");
            return new JSONObject().put("uid", req.uid).put("teacher_id", 0).put("status", 3).put("real_name", name(req, req.uid))
                    .put("agreement", "在线辅导教师服务协议");
        }
        JSONObject row = new JSONObject(t.toString());
        int atten = 0;
        for (JSONObject f : req.store.findAll("live_follows", "uid", req.uid))
            if (f.optInt("teacher_id") == t.optInt("teacher_id"))
                atten = 1;
        List<JSONObject> unpaid = orders(req, req.uid, c.optInt("oto_course_id"), 0);
        return row.put("is_atten", atten).put("have_unpaid", c.optInt("oto_course_id") > 0 && !unpaid.isEmpty() ? 1 : 0)
                .put("order_number", unpaid.isEmpty() ? "" : unpaid.get(0).optString("order_number"));
    }

    /** The teacher's one-to-one slots still to come: bought (mine) or soldout (someone else's). */
    static Object otoTimes(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject s : req.store.findAll("live_oto_times", "teacher_id", req.context.optInt("teacher_id")))
            if (status(s.optString("begin_time"), s.optString("end_time")) == 0)
                list.put(new JSONObject().put("time_id", s.optInt("time_id")).put("begin_time", s.optString("begin_time"))
                        .put("end_time", s.optString("end_time")).put("bought", s.optLong("buyer_uid") == req.uid ? 1 : 0)
                        .put("soldout", s.optLong("buyer_uid") != 0 && s.optLong("buyer_uid") != req.uid ? 1 : 0));
        return list;
    }

    static JSONObject myOrder(Request req) throws Exception {
        JSONObject o = req.store.find("live_orders", "order_number", req.context.optString("order_number"));
        if (o == null || o.optLong("uid") != req.uid)
            throw new Refusal("订单不存在");
        return o;
    }

    static Object orderDetail(Request req) throws Exception {
        JSONObject o = myOrder(req);
        JSONObject course = req.store.find("live_courses", "course_id", o.optInt("course_id"));
        return new JSONObject(o.toString()).put("course_name", course == null ? "" : course.optString("name"));
    }

    /** The address to watch lesson live_id: live while it is on, its recording after. */
    static Object playUrl(Backend b, Request req) throws Exception {
        int liveId = req.context.optInt("live_id");
        JSONObject lesson = req.store.find("live_sections", "live_id", liveId);
        if (lesson == null)
            lesson = req.store.find("live_oto_times", "live_id", liveId);
        if (lesson == null)
            throw new Refusal("直播不存在");
        int st = lesson.has("begintime") ? status(lesson.optString("begintime"), lesson.optString("endtime"))
                : status(lesson.optString("begin_time"), lesson.optString("end_time"));
        if ("live_stream".equals(req.context.optString("media_type"))) {
            if (st != 1)
                throw new Refusal(st == 0 ? "直播还未开始" : "直播已结束");
            return new JSONObject().put("url", b.address() + "/live/stream/" + liveId + ".m3u8");
        }
        if (lesson.optString("record_url_board").isEmpty())
            throw new Refusal("课程未录制成功");
        return new JSONObject().put("url", b.address() + lesson.optString("record_url_board"));
    }

    /** Drops the user's course (or one-to-one lesson) holding course_summary_id; the order is refunded. */
    static Object dropCourse(Request req) throws Exception {
        int summaryId = req.context.optInt("course_summary_id");
        JSONObject o = lessonOrder(req, summaryId);
        if (o == null)
            return fail("没有找到您的课程");
        if (o.optInt("order_type") == 1) {
            o.put("status", 3);
        } else {
            JSONObject slot = req.store.find("live_oto_times", "time_id", summaryId);
            if (slot != null)
                slot.put("buyer_uid", 0);
            JSONArray ids = o.optJSONArray("time_ids");
            for (int i = ids.length() - 1; i >= 0; i--)
                if (ids.optInt(i) == summaryId)
                    ids.remove(i);
            if (ids.length() == 0)
                o.put("status", 3);
        }
        return ok();
    }

    static Object comment(Request req) throws Exception {
        JSONObject c = req.context;
        int rate = c.optInt("rate");
        if (rate < 1 || rate > 5 || c.optString("content").trim().isEmpty())
            return fail("请打分并填写评价");
        int summaryId = c.optInt("course_summary_id");
        if (lessonOrder(req, summaryId) == null)
            return fail("您没有上过这节课");
        List<JSONObject> rows = req.store.rows("live_comments");
        for (int i = rows.size() - 1; i >= 0; i--)
            if (rows.get(i).optLong("uid") == req.uid && rows.get(i).optInt("course_summary_id") == summaryId)
                req.store.table("live_comments").remove(i);
        req.store.insert("live_comments", new JSONObject().put("uid", req.uid).put("nick_name", name(req, req.uid))
                .put("teacher_id", c.optInt("teacher_id")).put("course_id", c.optInt("course_id")).put("course_summary_id", summaryId)
                .put("rate", rate).put("content", c.optString("content")));
        return ok();
    }

    static Object purchases(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject o : req.store.findAll("live_orders", "course_id", req.context.optInt("course_id")))
            if (o.optInt("status") == 1)
                list.put(new JSONObject().put("uid", o.optLong("uid")).put("nick_name", name(req, o.optLong("uid")))
                        .put("buy_time", o.optString("create_time")));
        return list;
    }

    /** Comments on a teacher (teacher_id) or on one lesson (course_summary_id) or course. */
    static Object comments(Request req) throws Exception {
        JSONObject c = req.context;
        JSONArray list = new JSONArray();
        for (JSONObject m : req.store.rows("live_comments"))
            if (c.optInt("teacher_id") > 0 ? m.optInt("teacher_id") == c.optInt("teacher_id")
                    : c.optInt("course_summary_id") > 0 ? m.optInt("course_summary_id") == c.optInt("course_summary_id")
                    : m.optInt("course_id") == c.optInt("course_id"))
                list.put(m);
        return list;
    }

    /** The chat of a recorded lesson ("live_msgs" {live_id, uid, content, videotime}) between start_time and end_time (s). */
    static Object liveMessages(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject m : req.store.findAll("live_msgs", "live_id", req.context.optInt("live_id")))
            if (m.optLong("videotime") >= req.context.optLong("start_time") && m.optLong("videotime") < req.context.optLong("end_time"))
                list.put(new JSONObject(m.toString()).put("nick_name", name(req, m.optLong("uid"))));
        return new JSONObject().put("list", list);
    }

    /** The phases, grades and subjects courses are filed under. */
    static Object resources(Request req) throws Exception {
        JSONArray phases = new JSONArray().put(new JSONObject().put("id", 1).put("name", "小学")).put(new JSONObject().put("id", 2).put("name", "初中"));
        JSONArray grades = new JSONArray(), subjects = new JSONArray();
        String[] names = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一", "初二", "初三"};
        for (int i = 0; i < names.length; i++)
            grades.put(new JSONObject().put("id", i + 1).put("name", names[i]).put("phase_id", i < 6 ? 1 : 2));
        String[] subjectNames = {"语文", "数学", "英语", "物理"};
        for (int i = 0; i < subjectNames.length; i++)
            subjects.put(new JSONObject().put("id", i + 1).put("name", subjectNames[i]).put("phase_ids", i < 3 ? "1,2" : "2"));
        return new JSONObject().put("grade_list", grades).put("phase_list", phases).put("subject_list", subjects).put("fun_list", new JSONArray());
    }

    /** The certified one-to-one teachers (a row each, as their one-to-one course), filtered, sorted and paged. */
    static Object otoTeachers(Request req) throws Exception {
        JSONObject c = req.context;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : req.store.rows("live_teachers")) {
            JSONObject course = req.store.find("live_courses", "course_id", t.optInt("oto_course_id"));
            if (t.optInt("status") != 1 || course == null || (c.optInt("grade_id") != 0 && course.optInt("grade_id") != c.optInt("grade_id"))
                    || (c.optInt("subject_id") != 0 && course.optInt("subject_id") != c.optInt("subject_id"))
                    || !matches(c.optString("seek_key"), t.optString("real_name"), t.optString("OTO_name")))
                continue;
            JSONObject row = courseRow(req, course).put("name", t.optString("OTO_name")).put("price", t.optDouble("OTO_price"))
                    .put("disprice", t.optDouble("OTO_price")).put("applause_rate", t.optDouble("applause_rate"));
            int sold = 0;
            for (JSONObject s : req.store.findAll("live_oto_times", "course_id", course.optInt("course_id")))
                if (s.optLong("buyer_uid") != 0)
                    sold++;
            rows.add(row.put("salevolume", sold));
        }
        sort(rows, c.optInt("sort_type"));
        return new JSONArray(page(rows, c));
    }

    /** The banner adverts: type 1 the best-selling class courses, 2 the one-to-one teachers. */
    static Object adverts(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject course : req.store.rows("live_courses"))
            if ((req.context.optInt("type") == 2) == (course.optInt("coursetype") == 3) && course.optInt("over_status") == 0)
                list.put(new JSONObject().put("course_id", req.context.optInt("type") == 2 ? 0 : course.optInt("course_id"))
                        .put("teacher_id", course.optInt("teacher_id")).put("title", course.optString("name")).put("pic", course.optString("pic")));
        return list;
    }

    /** FunctionPayAbout (26,200): the signed Alipay order string of the user's unpaid order. */
    static Object alipayOrder(Request req) throws Exception {
        JSONObject o = myOrder(req);
        if (o.optInt("status") != 0)
            throw new Refusal("订单已支付或已取消");
        String biz = new JSONObject().put("out_trade_no", o.optString("order_number")).put("total_amount", String.format(Locale.US, "%.2f", o.optDouble("order_total")))
                .put("subject", "直播课程").toString();
        // A real Alipay app-pay order string also carries charset, sign_type, timestamp and
        // version, with URL-encoded values, and its app_id is the merchant's registered one. Here
        // app_id is fixed, those fields are absent and biz_content goes in as raw JSON.
        String info = "app_id=eduyun_local&method=alipay.trade.app.pay&biz_content=" + biz;
        // Alipay expects sign to be an RSA or RSA2 signature made with the merchant's private key.
        // This stub puts the MD5 of the unsigned string there instead, so only a checker that
        // computes the same MD5 accepts it.
        return new JSONObject().put("order_info", info + "&sign=" + Store.md5(info));
    }
    static String names(JSONArray list, String ids, String sep) {
        StringBuilder b = new StringBuilder();
        for (String id : ids.split(","))
            for (int i = 0; i < list.length(); i++)
                if (id.trim().equals(String.valueOf(list.optJSONObject(i).optInt("id"))))
                    b.append(b.length() == 0 ? "" : sep).append(list.optJSONObject(i).optString("name"));
        return b.toString();
    }

    /** Certification (re)submitted: the teacher row of the uid, under review (status 0). */
    static Object certify(Request req) throws Exception {
        JSONObject c = req.context;
        for (String key : new String[]{"IDC_name", "card_num", "card_pic", "grade_ids", "school", "in_school_begin", "in_school_end", "education_pic"})
            if (c.optString(key).isEmpty())
                return fail("资料不完整：" + key);
        JSONArray esp = c.optJSONArray("esp");
        if (c.optInt("subject_id") == 0 || c.optInt("education") == 0 || esp == null || esp.length() == 0)
            return fail("资料不完整");
        JSONObject res = (JSONObject) resources(req);
        JSONObject row = new JSONObject();
        for (String key : new String[]{"IDC_name", "card_num", "card_pic", "grade_ids", "school", "in_school_begin", "in_school_end", "education_pic"})
            row.put(key, c.optString(key));
        row.put("phase_id", c.optInt("phase_id")).put("subject_id", c.optInt("subject_id")).put("education", c.optInt("education"))
                .put("subject_name", names(res.getJSONArray("subject_list"), c.optString("subject_id"), ""))
                .put("grade_name", names(res.getJSONArray("grade_list"), c.optString("grade_ids"), "/"))
                .put("esp", esp).put("rs", c.optJSONArray("rs") == null ? new JSONArray() : c.optJSONArray("rs")).put("status", 0);
        JSONObject t = req.store.find("live_teachers", "uid", req.uid);
        if (t == null)
            req.store.insert("live_teachers", row.put("teacher_id", req.store.rows("live_teachers").stream().mapToInt(r -> r.optInt("teacher_id")).max().orElse(0) + 1).put("uid", req.uid)
                    .put("real_name", c.optString("IDC_name")).put("popup_status", 0).put("popup_failed_status", 0).put("oto_course_id", 0)
                    .put("show_video", "").put("show_pic", "").put("withdraw_url", "").put("agreement", "在线辅导教师服务协议"));
        else
            req.store.update("live_teachers", "uid", req.uid, row);
        return ok();
    }

    /**
     * A one-to-one course with its time slots (or, coursetype 1, a class course with the times as
     * its lessons) from a certified teacher; slots that overlap the teacher's lessons come back as
     * c_guids and nothing is stored.
     */
    static Object publish(Request req) throws Exception {
        JSONObject c = req.context;
        JSONObject t = teacher(req, c.optInt("teacher_id"));
        if (t == null || t.optLong("uid") != req.uid || t.optInt("status") != 1)
            return fail("您还不是认证教师");
        JSONArray times = c.optJSONArray("times");
        if (c.optString("name").isEmpty() || times == null || times.length() == 0)
            return fail("课程信息不完整");
        List<JSONObject> taken = new ArrayList<>(req.store.findAll("live_oto_times", "teacher_id", t.optInt("teacher_id")));
        for (JSONObject course : req.store.findAll("live_courses", "teacher_id", t.optInt("teacher_id")))
            for (JSONObject sec : sections(req, course.optInt("course_id")))
                taken.add(new JSONObject().put("begin_time", sec.optString("begintime")).put("end_time", sec.optString("endtime")));
        StringBuilder clash = new StringBuilder();
        for (int i = 0; i < times.length(); i++) {
            JSONObject s = times.getJSONObject(i);
            for (JSONObject o : taken)
                if (time(s.optString("begin")) < time(o.optString("end_time")) && time(o.optString("begin_time")) < time(s.optString("end"))) {
                    clash.append(clash.length() == 0 ? "" : ",").append(s.optString("c_guid"));
                    break;
                }
        }
        if (clash.length() > 0)
            return new JSONObject().put("res", 0).put("message", "部分课程与已有课程冲突").put("c_guids", clash.toString());
        JSONObject res = (JSONObject) resources(req);
        String grades = c.optString("grade_ids");
        boolean oto = c.optInt("coursetype", 3) != 1;
        int courseId = (int) req.store.nextId("live_courses");
        req.store.insert("live_courses", new JSONObject().put("course_id", courseId).put("coursemode", oto ? 2 : 1).put("coursetype", oto ? 3 : 1)
                .put("name", c.optString("name")).put("teacher_id", t.optInt("teacher_id")).put("grade_ids", grades)
                .put("grade_id", Integer.parseInt(grades.split(",")[0].trim().isEmpty() ? "0" : grades.split(",")[0].trim()))
                .put("grade_name", names(res.getJSONArray("grade_list"), grades, "/")).put("subject_id", c.optInt("subject_id"))
                .put("subject_name", names(res.getJSONArray("subject_list"), c.optString("subject_id"), ""))
                .put("price", c.optDouble("price", 0)).put("disprice", c.optDouble("price", 0)).put("disstatus", 0)
                .put("lessontime", c.optInt("lessontime")).put("over_status", 0));
        List<JSONObject> lessons = new ArrayList<>();
        for (int i = 0; i < times.length(); i++)
            lessons.add(times.getJSONObject(i));
        lessons.sort(Comparator.comparingLong(s -> time(s.optString("begin"))));
        for (int i = 0; !oto && i < lessons.size(); i++)
            req.store.insert("live_sections", new JSONObject().put("section_id", req.store.nextId("live_sections")).put("course_id", courseId)
                    .put("live_id", req.store.nextId("live_sections")).put("name", "第" + (i + 1) + "讲").put("begintime", lessons.get(i).optString("begin"))
                    .put("endtime", lessons.get(i).optString("end")).put("record_url_board", "").put("record_url_camera", ""));
        for (int i = 0; oto && i < times.length(); i++) {
            JSONObject s = times.getJSONObject(i);
            req.store.insert("live_oto_times", new JSONObject().put("time_id", req.store.nextId("live_oto_times")).put("teacher_id", t.optInt("teacher_id"))
                    .put("course_id", courseId).put("live_id", req.store.nextId("live_oto_times")).put("begin_time", s.optString("begin"))
                    .put("end_time", s.optString("end")).put("buyer_uid", 0).put("change_status", 0).put("record_url_board", "").put("record_url_camera", ""));
        }
        if (oto && t.optInt("oto_course_id") == 0)
            t.put("oto_course_id", courseId).put("OTO_name", c.optString("name")).put("OTO_price", c.optDouble("price", 0)).put("time_span", c.optInt("lessontime"));
        return ok().put("course_id", courseId);
    }

    /** The teachers the user follows. */
    static Object followed(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject f : req.store.findAll("live_follows", "uid", req.uid)) {
            JSONObject t = teacher(req, f.optInt("teacher_id"));
            if (t != null)
                list.put(new JSONObject().put("teacher_id", t.optInt("teacher_id")).put("uid", t.optLong("uid"))
                        .put("real_name", t.optString("real_name")).put("subject_name", t.optString("subject_name")));
        }
        return new JSONObject().put("list", list);
    }

    /** The user's orders, newest first, with the course name. */
    static Object myOrders(Request req) throws Exception {
        List<JSONObject> rows = req.store.findAll("live_orders", "uid", req.uid);
        rows.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
        JSONArray list = new JSONArray();
        for (JSONObject o : rows) {
            JSONObject course = req.store.find("live_courses", "course_id", o.optInt("course_id"));
            list.put(new JSONObject(o.toString()).put("course_name", course == null ? "" : course.optString("name")));
        }
        return new JSONObject().put("list", list);
    }
}
