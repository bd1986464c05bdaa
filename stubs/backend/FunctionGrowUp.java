package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Growth records (command 18) in "growths", "growth_comments", "growth_likes", "growth_messages"
 * and "growth_topics": 29 the feed, 30 one person's records, 26 unread messages, 31 detail,
 * 32 delete, 33 like, 34 unlike, 35 comment, 36 delete comment, 37 publish, 38 mark messages read.
 * A record keeps who may see it as it was published: is_all 1 everyone, 2 the chosen classes
 * (class_ids), schools (school_ids) and family (range_ids has 0) among the identities of range
 * (bits 1 student, 2 parent, 4 teacher), 3 the sender only. The feed applies the viewer's filter
 * the same way to the senders.
 */
public class FunctionGrowUp {

    public static void register(Backend b) {
        b.handle(18, 29, FunctionGrowUp::feed);
        b.handle(18, 30, FunctionGrowUp::someone);
        b.handle(18, 26, req -> {
            // read_type 1: the unread ones only; a page of page_count from index
            boolean unread = req.context.optInt("read_type", 1) == 1;
            int from = req.context.optInt("index"), count = req.context.optInt("page_count", 20), i = 0;
            JSONArray out = new JSONArray();
            for (JSONObject m : req.store.findAll("growth_messages", "uid_to", uid(req)))
                if ((!unread || m.optInt("is_read") == 0) && i++ >= from && out.length() < count) out.put(m);
            return new JSONObject().put("GrowUpNoreadListResult", out);
        });
        b.handle(18, 31, req -> record(req, visible(req)));
        b.handle(18, 32, req -> {
            JSONObject g = visible(req);
            if (g.optLong("uid_send") != uid(req)) throw new Refusal("只能删除自己的成长足迹");
            int id = g.optInt("id");
            req.store.delete("growths", "id", id);
            req.store.delete("growth_comments", "grow_up_id", id);
            req.store.delete("growth_likes", "grow_up_id", id);
            req.store.delete("growth_messages", "grow_up_id", id);
            return 1;
        });
        b.handle(18, 33, req -> {
            JSONObject g = visible(req);
            long uid = uid(req);
            if (like(req, g.optInt("id"), uid) == null) {
                req.store.insert("growth_likes", new JSONObject().put("grow_up_id", g.optInt("id")).put("amazing_uid", uid));
                message(req, g, g.optLong("uid_send"), "赞了你的成长足迹", 1);
            }
            return record(req, g);
        });
        b.handle(18, 34, req -> {
            JSONObject g = visible(req);
            JSONObject like = like(req, g.optInt("id"), uid(req));
            if (like != null) req.store.table("growth_likes").remove(indexOf(req.store.table("growth_likes"), like));
            return record(req, g);
        });
        b.handle(18, 35, req -> {
            JSONObject g = visible(req);
            String text = req.context.optString("comment").trim();
            if (text.isEmpty()) throw new Refusal("请输入评论内容");
            long uid = uid(req), uid2 = req.context.optLong("uid2");
            req.store.insert("growth_comments", new JSONObject().put("id", req.store.nextId("growth_comments"))
                    .put("grow_up_id", g.optInt("id")).put("comment_uid", uid).put("comment", text).put("uid2", uid2)
                    .put("comment_time", now()));
            message(req, g, g.optLong("uid_send"), text, 2);
            if (uid2 != 0 && uid2 != g.optLong("uid_send")) message(req, g, uid2, text, 2);
            return record(req, g);
        });
        b.handle(18, 36, req -> {
            JSONObject g = visible(req);
            JSONObject c = req.store.find("growth_comments", "id", req.context.optInt("comment_id"));
            if (c == null || c.optInt("grow_up_id") != g.optInt("id")) throw new Refusal("评论不存在");
            long uid = uid(req);
            if (c.optLong("comment_uid") != uid && g.optLong("uid_send") != uid) throw new Refusal("无权删除该评论");
            req.store.delete("growth_comments", "id", c.optInt("id"));
            return record(req, g);
        });
        b.handle(18, 37, FunctionGrowUp::publish);
        b.handle(18, 38, req -> {
            int n = 0;
            for (JSONObject m : req.store.findAll("growth_messages", "uid_to", uid(req)))
                if (m.optInt("is_read") == 0) {
                    m.put("is_read", 1);
                    n++;
                }
            return n;
        });
    }

    static long uid(Request req) {
        return req.context.optLong("uid", req.uid);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** {uid, context, grow_up_type, topic_ids, is_all, range_ids, range, class_ids, school_ids, pic[{pic_url, pic_index}]}. */
    static Object publish(Request req) throws Exception {
        JSONObject c = req.context;
        long uid = uid(req);
        if (req.store.user(uid) == null) throw new Refusal("用户不存在");
        JSONArray pics = c.optJSONArray("pic");
        StringBuilder urls = new StringBuilder();
        for (int i = 0; pics != null && i < pics.length(); i++) {
            String url = pics.optJSONObject(i).optString("pic_url");
            if (url.isEmpty()) throw new Refusal("图片上传失败");
            urls.append(urls.length() > 0 ? "," : "").append(url);
        }
        String text = c.optString("context").trim();
        if (text.isEmpty() && urls.length() == 0) throw new Refusal("请输入内容或添加图片");
        JSONObject g = new JSONObject().put("id", req.store.nextId("growths")).put("uid_send", uid)
                .put("context", text).put("grow_up_type", c.optInt("grow_up_type"))
                .put("pic_url", urls.toString()).put("pic_thumbnail", urls.toString())
                .put("topic_ids", c.optString("topic_ids")).put("is_all", c.optInt("is_all", 1))
                .put("range", c.optInt("range", 7)).put("range_ids", c.optString("range_ids"))
                .put("class_ids", c.optString("class_ids")).put("school_ids", c.optString("school_ids"))
                .put("addr", c.optString("addr")).put("create_time", now());
        req.store.insert("growths", g);
        return record(req, g);
    }

    /** {uid, last_grow_up_id, page_size, topic_id, range_ids, range, class_ids, school_ids, is_all}: {list, topics}. */
    static Object feed(Request req) throws Exception {
        JSONObject c = req.context;
        long viewer = uid(req);
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject g : newestFirst(req)) {
            if (!sees(req, viewer, g) || !wanted(req, viewer, g.optLong("uid_send"), c)) continue;
            if (c.optInt("topic_id") != 0 && !ids(g.optString("topic_ids")).contains((long) c.optInt("topic_id"))) continue;
            page.add(g);
        }
        return page(req, page);
    }

    /** {uid, uid2, last_grow_up_id, page_size}: uid2's records that uid may see. */
    static Object someone(Request req) throws Exception {
        long viewer = uid(req), sender = req.context.optLong("uid2");
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject g : newestFirst(req))
            if (g.optLong("uid_send") == sender && sees(req, viewer, g)) page.add(g);
        return page(req, page);
    }

    static List<JSONObject> newestFirst(Request req) {
        List<JSONObject> all = req.store.rows("growths");
        all.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        return all;
    }

    static JSONObject page(Request req, List<JSONObject> rows) throws Exception {
        int last = req.context.optInt("last_grow_up_id"), size = req.context.optInt("page_size", 10);
        JSONArray list = new JSONArray();
        for (JSONObject g : rows)
            if ((last == 0 || g.optInt("id") < last) && list.length() < size) list.put(record(req, g));
        JSONArray topics = new JSONArray();
        for (JSONObject t : req.store.rows("growth_topics")) topics.put(t);
        return new JSONObject().put("list", list).put("topics", topics);
    }

    /** The record {uid, grow_up_id} names, if the sender of the request may see it. */
    static JSONObject visible(Request req) throws Exception {
        JSONObject g = req.store.find("growths", "id", req.context.optInt("grow_up_id"));
        if (g == null || !sees(req, uid(req), g)) throw new Refusal("该成长足迹已删除");
        return g;
    }

    static int bit(JSONObject user) {
        switch (user == null ? -1 : user.optInt("user_type")) {
            case Store.TYPE_STUDENT:
                return 1;
            case Store.TYPE_PARENT:
                return 2;
            case Store.TYPE_TEACHER:
            case Store.TYPE_SCHOOL_ADMIN:
                return 4;
            default:
                return 0;
        }
    }

    static boolean family(JSONObject a, JSONObject b) {
        return a != null && b != null && (Store.contains(a.optJSONArray("child_uids"), b.optLong("uid"))
                || Store.contains(b.optJSONArray("child_uids"), a.optLong("uid")));
    }

    /** Whether other (a user row) is among is_all/range/range_ids/class_ids/school_ids of o as of owner. */
    static boolean inRange(JSONObject owner, JSONObject other, JSONObject o) {
        switch (o.optInt("is_all", 1)) {
            case 1:
                return true;
            case 2:
                if (other == null || (o.optInt("range") & bit(other)) == 0 && !family(owner, other)) return false;
                List<Long> rangeIds = ids(o.optString("range_ids"));
                if (rangeIds.contains(0L) && family(owner, other)) return true;
                for (long cls : ids(o.optString("class_ids")))
                    if (Store.contains(other.optJSONArray("class_ids"), cls)) return true;
                return ids(o.optString("school_ids")).contains(other.optLong("school_id"));
            default:
                return false;
        }
    }

    static boolean sees(Request req, long viewer, JSONObject g) {
        long sender = g.optLong("uid_send");
        return sender == viewer || inRange(req.store.user(sender), req.store.user(viewer), g);
    }

    static boolean wanted(Request req, long viewer, long sender, JSONObject filter) {
        return sender == viewer || inRange(req.store.user(viewer), req.store.user(sender), filter);
    }

    static List<Long> ids(String text) {
        List<Long> out = new ArrayList<>();
        for (String s : Arrays.asList(text == null ? new String[0] : text.split(",")))
            if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
        return out;
    }

    static JSONObject like(Request req, int id, long uid) {
        for (JSONObject l : req.store.findAll("growth_likes", "grow_up_id", id))
            if (l.optLong("amazing_uid") == uid) return l;
        return null;
    }

    static int indexOf(JSONArray array, JSONObject row) {
        for (int i = 0; i < array.length(); i++)
            if (array.opt(i) == row) return i;
        return -1;
    }

    static void message(Request req, JSONObject g, long to, String text, int type) throws Exception {
        long from = uid(req);
        if (to == from) return;
        JSONObject user = req.store.user(from);
        String pics = g.optString("pic_thumbnail");
        req.store.insert("growth_messages", new JSONObject().put("id", req.store.nextId("growth_messages"))
                .put("uid_to", to).put("is_read", 0).put("grow_up_id", g.optInt("id")).put("img_uid", from)
                .put("real_name", user == null ? "" : user.optString("real_name"))
                .put("img_thumbnail", user == null ? "" : user.optString("img_thumbnail"))
                .put("mes_push_context", text).put("message_type_id", type).put("grow_up_context", g.optString("context"))
                .put("pic_thumbnail", pics.isEmpty() ? "" : pics + ",").put("grow_up_type", g.optInt("grow_up_type"))
                .put("do_time", now()));
    }

    /** The record as the app reads it (GrowthData), for the sender of the request. */
    static JSONObject record(Request req, JSONObject g) throws Exception {
        long viewer = uid(req);
        int id = g.optInt("id");
        JSONObject sender = req.store.user(g.optLong("uid_send"));
        JSONObject out = new JSONObject().put("id", id).put("uid_send", g.optLong("uid_send"))
                .put("create_time", g.optString("create_time")).put("context", g.optString("context"))
                .put("grow_up_type", g.optInt("grow_up_type")).put("topic_ids", g.optString("topic_ids"))
                .put("addr", g.optString("addr")).put("is_all", 0).put("giftCount", 0);
        if (!g.optString("pic_url").isEmpty())
            out.put("pic_url", g.optString("pic_url")).put("pic_thumbnail", g.optString("pic_thumbnail"));
        if (sender != null)
            out.put("nick_name", sender.optString("nick_name")).put("real_name", sender.optString("real_name"))
                    .put("img_thumbnail", sender.optString("img_thumbnail")).put("img", sender.optString("img"));
        JSONArray likes = new JSONArray();
        boolean amazed = false;
        for (JSONObject l : req.store.findAll("growth_likes", "grow_up_id", id)) {
            JSONObject u = req.store.user(l.optLong("amazing_uid"));
            amazed |= l.optLong("amazing_uid") == viewer;
            likes.put(new JSONObject().put("amazing_uid", l.optLong("amazing_uid"))
                    .put("nick_name", u == null ? "" : u.optString("nick_name")).put("real_name", u == null ? "" : u.optString("real_name"))
                    .put("img_thumbnail", u == null ? "" : u.optString("img_thumbnail")));
        }
        JSONArray comments = new JSONArray();
        for (JSONObject c : req.store.findAll("growth_comments", "grow_up_id", id)) {
            JSONObject u = req.store.user(c.optLong("comment_uid"));
            JSONObject u2 = c.optLong("uid2") == 0 ? null : req.store.user(c.optLong("uid2"));
            comments.put(new JSONObject().put("id", c.optInt("id")).put("comment_uid", c.optLong("comment_uid"))
                    .put("nick_name", u == null ? "" : u.optString("nick_name")).put("real_name", u == null ? "" : u.optString("real_name"))
                    .put("img_thumbnail", u == null ? "" : u.optString("img_thumbnail")).put("comment", c.optString("comment"))
                    .put("comment_time", c.optString("comment_time")).put("uid2", c.optLong("uid2"))
                    .put("nick_name2", u2 == null ? "" : u2.optString("nick_name")));
        }
        return out.put("amazingList", likes).put("amazeCount", likes.length()).put("is_amaze", amazed ? 1 : 0)
                .put("commentList", comments).put("commentCount", comments.length());
    }
}
