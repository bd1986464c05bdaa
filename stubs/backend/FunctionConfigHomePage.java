package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The home page's entries: 7,95 the user's latest messages (module_messages of notices whose plan_time has come,
 * message_type_id the module) and, unless is_only_mes, the school's news (message_type_id 0);
 * 7,96 more news after first_original_id; 3,48 the student's undone homework (homework rows of the
 * class not in homework_done); 21,3 the unread count per module (red dots; a notice from its plan_time).
 */
public class FunctionConfigHomePage {
    private static final String[] DOTS = {"school_notice", "home_work", "schedule", "school_attendance",
            "daily_attendance", "manual_attendance", "grow_up", "course_test", "school_home_talk", "album",
            "activity", "examscore", "test"};
    private static final int[] DOT_MODULES = {3, 11, 14, 21, 13, 10, 6, 4, 1, 17, 19, 18, 4};

    public static void register(Backend b) {
        // the synchronous classroom (a web part not in this code): its login answers the page to open
        b.handle("SyncClassLogin.aspx", req -> {
            if (req.store.user(req.context.optLong("uid")) == null)
                return new JSONObject().put("res", 0).put("reason", "用户不存在");
            return new JSONObject().put("res", 1).put("request", b.address() + "/sync/classroom.html?uid="
                    + req.context.optLong("uid") + "&class_id=" + req.context.optInt("class_id"));
        });
        b.route("/sync/", ex -> Backend.reply(ex, 200,
                "<html><body>同步课堂 (the synchronous classroom's web part)</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        b.handle(7, 95, req -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : req.store.findAll("module_messages", "uid", req.context.optLong("uid"))) {
                JSONObject n = req.store.find("notices", "id", m.optLong("notice_id"));
                if (n == null || !FunctionHomeSchoolNotice.due(req.store, m))
                    continue;
                out.put(new JSONObject().put("mes_send_id", n.getLong("id")).put("message_type_id", m.optInt("module"))
                        .put("sender_uid", n.optLong("uid_send")).put("title", n.optString("title"))
                        .put("context", n.optString("context")).put("send_time", time(n.optLong("plan_time")))
                        .put("readstatus", m.optInt("status")).put("original_id", n.getLong("id")).put("is_send", 1)
                        .put("imgs", new JSONArray()));
            }
            if (req.context.optInt("is_only_mes") == 0)
                for (JSONObject a : news(req.store, 0, 5))
                    out.put(a);
            return out;
        });
        b.handle(7, 96, req -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : news(req.store, req.context.optInt("first_original_id"), req.context.optInt("size", 3)))
                out.put(a);
            return out;
        });
        b.handle(3, 48, req -> {
            JSONArray list = new JSONArray();
            JSONObject user = req.store.user(req.context.optLong("uid"));
            JSONArray classes = user == null ? null : user.optJSONArray("class_ids");
            for (JSONObject h : req.store.rows("homework"))
                if (Store.contains(classes, h.opt("class_id"))
                        && req.store.findAll("homework_done", "homework_id", h.opt("id")).stream()
                        .noneMatch(d -> d.optLong("uid") == req.context.optLong("uid")))
                    list.put(new JSONObject().put("consolidation_id", h.opt("id")).put("consolidation_name", h.optString("title"))
                            .put("consolidation_type", h.optInt("type")).put("subject_name", h.optString("subject_name"))
                            .put("create_time", h.optString("create_time")).put("request", h.optString("request")));
            return new JSONObject().put("list", list);
        });
        b.handle(21, 3, req -> {
            JSONObject out = new JSONObject();
            for (int i = 0; i < DOTS.length; i++) {
                int count = 0;
                for (JSONObject m : req.store.findAll("module_messages", "uid", req.context.optLong("uid")))
                    if (m.optInt("module") == DOT_MODULES[i] && m.optInt("status") == 0 && FunctionHomeSchoolNotice.due(req.store, m))
                        count++;
                out.put(DOTS[i], count);
            }
            return out;
        });
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(ms));
    }

    /** News articles newest first, those with an id below after (all when after is 0), at most size. */
    static List<JSONObject> news(Store store, int after, int size) throws Exception {
        List<JSONObject> all = new ArrayList<>(store.rows("news_articles"));
        all.sort((x, y) -> Long.compare(y.optLong("id"), x.optLong("id")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : all)
            if ((after == 0 || a.optLong("id") < after) && out.size() < size)
                out.add(new JSONObject().put("mes_send_id", a.getLong("id")).put("message_type_id", 0)
                        .put("title", a.optString("title")).put("context", a.optString("request"))
                        .put("send_time", a.optString("time") + " 00:00:00").put("original_id", a.getLong("id"))
                        .put("browse_count", a.optInt("browse_count")).put("imgs", new JSONArray()));
        return out;
    }
}
