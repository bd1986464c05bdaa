/*
 * Binds each campus-live action code under command 27, plus chat enter and leave under command 25,
 * to static handlers that read the request's context JSON and read or change rows in the request's
 * store. The handlers share the school_lives rows: startLiving adds a live with status 1.
 * liveDetail admits viewers to live_type 0 rows only while that status holds, and liveList lists
 * only such rows or recorded videos. endLive sets status 0 and deletes the live's member rows.
 * Gift scores are summed per live for room totals and per sender for the rankings. Bad input
 * throws a Refusal, while softer failures return res 0 or -1.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * FunctionSchoolLive.aspx (command 27): campus live. "school_lives" rows {live_id, uid, title,
 * video_url, time, live_type (0 live, 1 recorded video), status}; "school_live_gifts" rows {live_id,
 * anchor_uid, uid (the sender), score, time} make the anchors' guard rankings; reports are kept in
 * "school_live_accusations"; gifts cost the sender's points ("school_live_points" {uid, score});
 * follows are "school_live_concerns" {uid, concern_uid}; mutes and kicks "school_live_mutes" /
 * "school_live_kicks" {live_id, uid} (uid 0: everyone muted). /SchoolLiveCharge.aspx is the points
 * top-up page, which names the billing service and sells nothing.
 */
public class FunctionSchoolLive {
    public static void register(Backend b) {
        b.handle(27, 220, FunctionSchoolLive::uploadRecord);
        b.handle(27, 221, FunctionSchoolLive::rank);
        b.handle(27, 222, req -> new JSONObject().put("list", req.store.table("school_live_accusation_types")));
        b.handle(27, 4, FunctionSchoolLive::accusation);
        b.handle(27, 223, req -> gifts(b, req));
        b.handle(27, 224, FunctionSchoolLive::sendGift);
        b.route("/SchoolLiveCharge.aspx", ex -> Backend.reply(ex, 200, ("<html><head><meta charset=\"utf-8\"></head><body>校园直播积分充值"
                + "（计费服务不在本程序中，这里不能充值）</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        b.handle(27, 225, FunctionSchoolLive::userInfo);
        b.handle(27, 226, FunctionSchoolLive::setConcern);
        b.handle(27, 227, FunctionSchoolLive::setMute);
        b.handle(27, 228, FunctionSchoolLive::kick);
        b.handle(27, 229, FunctionSchoolLive::homePage);
        b.handle(27, 230, FunctionSchoolLive::liveList);
        b.handle(27, 231, req -> liveDetail(b, req));
        b.handle(27, 232, req -> startLiving(b, req));
        b.handle(27, 233, req -> new JSONObject().put("list", members(req.store, live(req).getLong("live_id"))));
        b.handle(27, 234, FunctionSchoolLive::thumbUp);
        b.handle(27, 235, req -> leave(req, live(req).getLong("live_id")));
        b.handle(27, 236, req -> {
            JSONObject live = live(req);
            return new JSONObject().put("res", 1).put("share_count", live.put("share_count", live.optInt("share_count") + 1).getInt("share_count"));
        });
        b.handle(27, 237, FunctionSchoolLive::myViews);
        b.handle(27, 238, FunctionSchoolLive::deleteMyViews);
        b.handle(27, 239, FunctionSchoolLive::apply);
        b.handle(27, 1, FunctionSchoolLive::createVideoName);
        b.handle(27, 2, FunctionSchoolLive::endLive);
        b.handle(27, 3, FunctionSchoolLive::personalCenter);
        // entering and leaving a live room's chat (any live: campus live or course lesson)
        b.handle(25, 71, req -> enter(req, roomOf(req)));
        b.handle(25, 72, req -> leave(req, roomOf(req)));
    }

    /** A recorded campus video, uploaded to OSS, is published as the sender's. */
    static Object uploadRecord(Request req) throws Exception {
        String title = req.context.optString("title").trim();
        String url = req.context.optString("video_url");
        if (title.isEmpty() || url.isEmpty())
            throw new Refusal("标题和视频不能为空");
        long id = req.store.nextId("school_lives");
        req.store.insert("school_lives", new JSONObject().put("live_id", id).put("uid", req.uid).put("title", title)
                .put("video_url", url).put("time", req.context.optString("time")).put("live_type", 1).put("status", 1));
        return new JSONObject().put("res", 1).put("live_id", id);
    }

    /** The anchor of live_id's rankings: gift scores summed per sender, this week's and all-time. */
    static Object rank(Request req) throws Exception {
        JSONObject live = req.store.find("school_lives", "live_id", req.context.optLong("live_id"));
        if (live == null)
            throw new Refusal("直播不存在");
        String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString();
        List<JSONObject> gifts = req.store.findAll("school_live_gifts", "anchor_uid", live.getLong("uid"));
        List<JSONObject> week = new ArrayList<>();
        for (JSONObject g : gifts)
            if (g.optString("time").compareTo(monday) >= 0)
                week.add(g);
        return new JSONObject().put("this_rank", ranking(req.store, week)).put("all_rank", ranking(req.store, gifts));
    }

    static JSONArray ranking(Store store, List<JSONObject> gifts) throws Exception {
        Map<Long, Integer> sums = new LinkedHashMap<>();
        for (JSONObject g : gifts)
            sums.merge(g.getLong("uid"), g.optInt("score"), Integer::sum);
        List<Map.Entry<Long, Integer>> order = new ArrayList<>(sums.entrySet());
        order.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Integer> e : order) {
            JSONObject user = store.user(e.getKey());
            list.put(new JSONObject().put("rank", list.length() + 1).put("uid", e.getKey()).put("score", e.getValue())
                    .put("nick_name", user == null ? "" : user.optString("nick_name"))
                    .put("img_thumbnail", user == null ? "" : user.optString("img_thumbnail"))
                    .put("gender", user == null ? -1 : user.optInt("gender", -1)));
        }
        return list;
    }

    /** A report of a live's anchor (is_anchor 1) or of a viewer in it. */
    static Object accusation(Request req) throws Exception {
        long target = req.context.optLong("uid");
        if (req.store.find("school_lives", "live_id", req.context.optLong("live_id")) == null || req.store.user(target) == null)
            throw new Refusal("直播或用户不存在");
        if (req.store.find("school_live_accusation_types", "type_id", req.context.optInt("type_id")) == null)
            throw new Refusal("举报类型不存在");
        if (target == req.uid)
            return new JSONObject().put("res", 0).put("reason", "不能举报自己");
        req.store.insert("school_live_accusations", new JSONObject().put("uid", req.uid).put("target_uid", target)
                .put("is_anchor", req.context.optInt("is_anchor")).put("type_id", req.context.optInt("type_id"))
                .put("live_id", req.context.optLong("live_id")));
        return new JSONObject().put("res", 1);
    }

    static int points(Request req) {
        JSONObject row = req.store.find("school_live_points", "uid", req.uid);
        return row == null ? 0 : row.optInt("score");
    }

    /** The gifts on offer (their pictures as addresses on this server), the sender's points and the top-up page on this server. */
    static Object gifts(Backend b, Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject g : req.store.rows("school_live_gift_types"))
            list.put(new JSONObject(g.toString()).put("pic", b.address() + g.optString("pic")));
        return new JSONObject().put("list", list).put("remain_socre", points(req))
                .put("charge_web", b.address() + "/SchoolLiveCharge.aspx?uid=" + req.uid);
    }

    /** A gift to the live's anchor: paid from the sender's points, it counts for the rankings. */
    static Object sendGift(Request req) throws Exception {
        JSONObject live = req.store.find("school_lives", "live_id", req.context.optLong("live_id"));
        JSONObject gift = req.store.find("school_live_gift_types", "gift_id", req.context.optInt("gift_id"));
        if (live == null || gift == null || live.getLong("uid") != req.context.optLong("uid"))
            throw new Refusal("直播或礼物不存在");
        int remain = points(req) - gift.getInt("score");
        if (remain < 0)
            return new JSONObject().put("res", -1).put("remain_socre", points(req));
        if (req.store.find("school_live_points", "uid", req.uid) == null)
            req.store.insert("school_live_points", new JSONObject().put("uid", req.uid).put("score", 0));
        req.store.update("school_live_points", "uid", req.uid, new JSONObject().put("score", remain));
        req.store.insert("school_live_gifts", new JSONObject().put("live_id", live.getLong("live_id")).put("anchor_uid", live.getLong("uid"))
                .put("uid", req.uid).put("gift_id", gift.getInt("gift_id")).put("score", gift.getInt("score"))
                .put("time", java.time.LocalDateTime.now().toString().replace('T', ' ')));
        int score = 0;
        for (JSONObject g : req.store.findAll("school_live_gifts", "live_id", live.getLong("live_id")))
            score += g.optInt("score");
        return new JSONObject().put("res", 1).put("remain_socre", remain).put("score", score);
    }

    static JSONObject live(Request req) throws Refusal {
        JSONObject live = req.store.find("school_lives", "live_id", req.context.optLong("live_id"));
        if (live == null)
            throw new Refusal("直播不存在");
        return live;
    }

    static boolean muted(Store store, long liveId, long uid) {
        for (JSONObject m : store.findAll("school_live_mutes", "live_id", liveId))
            if (m.optLong("uid") == uid || m.optLong("uid") == 0)
                return true;
        return false;
    }

    /** A user's card in a live room. */
    static Object userInfo(Request req) throws Exception {
        JSONObject live = live(req);
        long uid = req.context.optLong("uid");
        JSONObject user = req.store.user(uid);
        if (user == null)
            throw new Refusal("用户不存在");
        JSONObject own = null;
        for (JSONObject l : req.store.findAll("school_lives", "uid", uid))
            if (l.optInt("live_type") == 0)
                own = l;
        JSONObject school = req.store.find("schools", "school_id", user.optInt("school_id"));
        boolean concerned = false;
        for (JSONObject c : req.store.findAll("school_live_concerns", "uid", req.uid))
            concerned |= c.optLong("concern_uid") == uid;
        return new JSONObject().put("uid", uid).put("nick_name", user.optString("nick_name")).put("img_thumbnail", user.optString("img_thumbnail"))
                .put("gender", user.optInt("gender", -1)).put("anchor_room_id", own == null ? 0 : own.getLong("live_id"))
                .put("addr", school == null ? "" : school.optString("school_name", school.optString("name")))
                .put("concern_count", req.store.findAll("school_live_concerns", "uid", uid).size())
                .put("fans_count", req.store.findAll("school_live_concerns", "concern_uid", uid).size())
                .put("is_muted", muted(req.store, live.getLong("live_id"), uid) ? 1 : 0).put("is_concerned", concerned ? 1 : 0);
    }

    static Object setConcern(Request req) throws Exception {
        long uid = req.context.optLong("uid");
        if (req.store.user(uid) == null || uid == req.uid)
            throw new Refusal("不能关注该用户");
        for (JSONObject c : req.store.findAll("school_live_concerns", "uid", req.uid))
            if (c.optLong("concern_uid") == uid)
                req.store.table("school_live_concerns").remove(req.store.rows("school_live_concerns").indexOf(c));
        if (req.context.optInt("is_concerned") == 1)
            req.store.insert("school_live_concerns", new JSONObject().put("uid", req.uid).put("concern_uid", uid));
        return new JSONObject().put("res", 1);
    }

    /** Only the live's anchor mutes; uid 0 mutes or frees everyone. */
    static Object setMute(Request req) throws Exception {
        JSONObject live = live(req);
        if (live.getLong("uid") != req.uid)
            throw new Refusal("只有主播可以禁言");
        long liveId = live.getLong("live_id"), uid = req.context.optLong("uid");
        for (JSONObject m : req.store.findAll("school_live_mutes", "live_id", liveId))
            if (uid == 0 || m.optLong("uid") == uid)
                req.store.table("school_live_mutes").remove(req.store.rows("school_live_mutes").indexOf(m));
        if (req.context.optInt("is_muted") == 1)
            req.store.insert("school_live_mutes", new JSONObject().put("live_id", liveId).put("uid", uid));
        return new JSONObject().put("res", 1);
    }

    static Object kick(Request req) throws Exception {
        JSONObject live = live(req);
        if (live.getLong("uid") != req.uid)
            throw new Refusal("只有主播可以踢人");
        req.store.insert("school_live_kicks", new JSONObject().put("live_id", live.getLong("live_id")).put("uid", req.context.optLong("uid")));
        return new JSONObject().put("res", 1);
    }

    static final String PROTOCOL = "/SchoolLiveProtocol.aspx";
    static final String CONVENTION = "欢迎来到校园直播间，请文明发言";

    /** The user's right to broadcast: -1 none asked, 0 under review, 1 live and record, 5 record only. */
    static int applyStatus(Request req) {
        JSONObject row = req.store.find("school_live_applies", "uid", req.uid);
        return row == null ? -1 : row.optInt("status");
    }

    static JSONObject openLive(Request req) {
        for (JSONObject l : req.store.findAll("school_lives", "uid", req.uid))
            if (l.optInt("live_type") == 0 && l.optInt("status") == 1)
                return l;
        return null;
    }

    static Object homePage(Request req) throws Exception {
        JSONObject open = openLive(req);
        return new JSONObject().put("apply_status", applyStatus(req)).put("protocol", PROTOCOL).put("convention", CONVENTION)
                .put("live_id", open == null ? 0 : open.getLong("live_id")).put("live_name", open == null ? "" : open.optString("title"))
                .put("list", req.store.table("school_live_tags"));
    }

    static JSONObject card(Store store, JSONObject live) throws Exception {
        JSONObject user = store.user(live.getLong("uid"));
        return new JSONObject().put("live_id", live.getLong("live_id")).put("uid", live.getLong("uid")).put("live_type", live.optInt("live_type"))
                .put("name", live.optString("title")).put("cover", live.optString("cover")).put("view_count", live.optInt("view_count"))
                .put("nick_name", user == null ? "" : user.optString("nick_name")).put("img_thumbnail", user == null ? "" : user.optString("img_thumbnail"));
    }

    /** Running lives and recorded videos of a tag (0: every tag), newest first, a page after last_id; key filters by title or anchor. */
    static Object liveList(Request req) throws Exception {
        int type = req.context.optInt("type_id"), size = req.context.optInt("page_size", 10);
        long last = req.context.optLong("last_id");
        String key = req.context.optString("key").trim();
        List<JSONObject> lives = new ArrayList<>(req.store.rows("school_lives"));
        lives.sort((a, c) -> Long.compare(c.optLong("live_id"), a.optLong("live_id")));
        JSONArray list = new JSONArray();
        for (JSONObject l : lives) {
            boolean shown = l.optInt("live_type") == 1 || l.optInt("status") == 1;
            if (!shown || (type != 0 && l.optInt("type_id") != type) || (last > 0 && l.getLong("live_id") >= last))
                continue;
            JSONObject card = card(req.store, l);
            if (!key.isEmpty() && !card.getString("name").contains(key) && !card.getString("nick_name").contains(key))
                continue;
            if (list.length() < size)
                list.put(card);
        }
        return new JSONObject().put("list", list);
    }

    static List<Object> members(Store store, long liveId) throws Exception {
        List<Object> list = new ArrayList<>();
        for (JSONObject m : store.findAll("school_live_members", "live_id", liveId)) {
            JSONObject user = store.user(m.getLong("uid"));
            list.add(new JSONObject().put("uid", m.getLong("uid")).put("nick_name", user == null ? "" : user.optString("nick_name"))
                    .put("img_thumbnail", user == null ? "" : user.optString("img_thumbnail")));
        }
        return list;
    }

    static long roomOf(Request req) throws Refusal {
        if (req.context.optLong("live_id") <= 0)
            throw new Refusal("直播不存在");
        return req.context.optLong("live_id");
    }

    static Object enter(Request req, long liveId) throws Exception {
        boolean in = false;
        for (JSONObject m : req.store.findAll("school_live_members", "live_id", liveId))
            in |= m.optLong("uid") == req.uid;
        if (!in)
            req.store.insert("school_live_members", new JSONObject().put("live_id", liveId).put("uid", req.uid));
        return new JSONObject().put("res", 1).put("is_first", in ? 0 : 1);
    }

    static Object leave(Request req, long liveId) throws Exception {
        for (JSONObject m : req.store.findAll("school_live_members", "live_id", liveId))
            if (m.optLong("uid") == req.uid)
                req.store.table("school_live_members").remove(req.store.rows("school_live_members").indexOf(m));
        return new JSONObject().put("res", 1);
    }

    /** A viewer enters a live or opens a recorded video: refused when kicked out or ended; the visit goes to the history. */
    static Object liveDetail(Backend b, Request req) throws Exception {
        JSONObject live = live(req);
        long liveId = live.getLong("live_id");
        for (JSONObject k : req.store.findAll("school_live_kicks", "live_id", liveId))
            if (k.optLong("uid") == req.uid)
                return new JSONObject().put("res", 0).put("reason", "您已被主播移出直播间");
        if (live.optInt("live_type") == 0 && live.optInt("status") != 1)
            return new JSONObject().put("res", 0).put("reason", "直播已结束");
        enter(req, liveId);
        live.put("view_count", live.optInt("view_count") + 1);
        req.store.insert("school_live_views", new JSONObject().put("view_id", req.store.nextId("school_live_views")).put("uid", req.uid)
                .put("live_id", liveId).put("createtime", LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
        int score = 0;
        for (JSONObject g : req.store.findAll("school_live_gifts", "live_id", liveId))
            score += g.optInt("score");
        boolean concerned = false;
        for (JSONObject c : req.store.findAll("school_live_concerns", "uid", req.uid))
            concerned |= c.optLong("concern_uid") == live.getLong("uid");
        String url = live.optInt("live_type") == 1 ? live.optString("video_url") : stream(b, liveId);
        if (url.startsWith("/"))
            url = b.address() + url;
        return card(req.store, live).put("res", 1).put("room_id", liveId).put("pull_url_rtmp", url).put("score", score)
                .put("amazing_count", live.optInt("amazing_count")).put("is_muted", muted(req.store, liveId, req.uid) ? 1 : 0)
                .put("is_concerned", concerned ? 1 : 0).put("anchor_room_id", live.optInt("live_type") == 0 ? liveId : 0).put("live_message", live.optString("title"))
                .put("convention", CONVENTION);
    }

    /** Opens a new live (live_id 0: needs the right to broadcast and a title) or reopens the anchor's own running one. */
    static Object startLiving(Backend b, Request req) throws Exception {
        JSONObject live;
        if (req.context.optLong("live_id") == 0) {
            if (applyStatus(req) != 1)
                throw new Refusal("您还没有直播权限");
            String title = req.context.optString("title").trim();
            if (title.isEmpty())
                throw new Refusal("请输入直播标题");
            if (openLive(req) != null)
                throw new Refusal("您还有未结束的直播");
            live = req.store.insert("school_lives", new JSONObject().put("live_id", req.store.nextId("school_lives")).put("uid", req.uid)
                    .put("title", title).put("cover", req.context.optString("cover")).put("stream", req.context.optString("name"))
                    .put("type_id", 1).put("live_type", 0).put("status", 1).put("view_count", 0)
                    .put("begin_time", LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
        } else {
            live = live(req);
            if (live.getLong("uid") != req.uid || live.optInt("status") != 1)
                throw new Refusal("直播已结束");
        }
        long liveId = live.getLong("live_id");
        int score = 0;
        for (JSONObject g : req.store.findAll("school_live_gifts", "live_id", liveId))
            score += g.optInt("score");
        long seconds = java.time.Duration.between(LocalDateTime.parse(live.getString("begin_time").replace(' ', 'T')), LocalDateTime.now()).getSeconds();
        return card(req.store, live).put("res", 1).put("room_id", liveId).put("push_url", stream(b, liveId)).put("seconds", seconds)
                .put("score", score).put("amazing_count", live.optInt("amazing_count")).put("anchor_room_id", req.uid)
                .put("is_muted", muted(req.store, liveId, 0) ? 1 : 0).put("live_message", live.optString("title"));
    }

    /** A live's RTMP stream, on this server's host. */
    static String stream(Backend b, long liveId) {
        return "rtmp://" + java.net.URI.create(b.address()).getHost() + "/live/" + liveId;
    }

    static Object thumbUp(Request req) throws Exception {
        JSONObject live = live(req);
        int count = Math.max(0, req.context.optInt("count"));
        live.put("amazing_count", live.optInt("amazing_count") + count);
        return new JSONObject().put("res", 1).put("count", count);
    }

    /** The user's watch history, newest first, 20 a page below order_id (0: the first page). */
    static Object myViews(Request req) throws Exception {
        long before = req.context.optLong("order_id");
        List<JSONObject> views = new ArrayList<>(req.store.findAll("school_live_views", "uid", req.uid));
        views.sort((a, c) -> Long.compare(c.optLong("view_id"), a.optLong("view_id")));
        JSONArray list = new JSONArray();
        for (JSONObject v : views) {
            JSONObject live = req.store.find("school_lives", "live_id", v.getLong("live_id"));
            if (live == null || (before > 0 && v.getLong("view_id") >= before) || list.length() >= 20)
                continue;
            list.put(new JSONObject().put("view_id", v.getLong("view_id")).put("order_id", v.getLong("view_id")).put("live_id", live.getLong("live_id"))
                    .put("live_type", live.optInt("live_type")).put("cover", live.optString("cover")).put("name", live.optString("title"))
                    .put("createtime", v.optString("createtime")));
        }
        return new JSONObject().put("list", list);
    }

    static Object deleteMyViews(Request req) throws Exception {
        JSONArray ids = req.context.optJSONArray("ids"), done = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject v = req.store.find("school_live_views", "view_id", ids.optLong(i));
            if (v != null && v.optLong("uid") == req.uid) {
                req.store.delete("school_live_views", "view_id", ids.optLong(i));
                done.put(ids.optLong(i));
            }
        }
        return new JSONObject().put("res", 1).put("ids", done);
    }

    static Object apply(Request req) throws Exception {
        String reason = req.context.optString("reason").trim();
        if (reason.isEmpty())
            throw new Refusal("请填写申请理由");
        int status = applyStatus(req);
        if (status == 0 || status == 1)
            throw new Refusal(status == 0 ? "申请正在审核中" : "您已有直播权限");
        req.store.delete("school_live_applies", "uid", req.uid);
        req.store.insert("school_live_applies", new JSONObject().put("uid", req.uid).put("reason", reason).put("status", 0));
        return new JSONObject().put("res", 1);
    }

    /** The stream name for a new live, with the anchor's last cover. */
    static Object createVideoName(Request req) throws Exception {
        if (applyStatus(req) != 1)
            return new JSONObject().put("res", 0).put("reason", "您还没有直播权限");
        String cover = "";
        for (JSONObject l : req.store.findAll("school_lives", "uid", req.uid))
            cover = l.optString("cover", cover);
        return new JSONObject().put("res", 1).put("name", "live_" + req.uid + "_" + System.currentTimeMillis()).put("cover", cover)
                .put("protocol", PROTOCOL).put("convention", CONVENTION);
    }

    /** The anchor ends a running live: its totals. */
    static Object endLive(Request req) throws Exception {
        JSONObject live = live(req);
        if (live.getLong("uid") != req.uid)
            return new JSONObject().put("res", 0).put("reason", "只有主播可以结束直播");
        live.put("status", 0);
        req.store.delete("school_live_members", "live_id", live.getLong("live_id"));
        int score = 0;
        for (JSONObject g : req.store.findAll("school_live_gifts", "live_id", live.getLong("live_id")))
            score += g.optInt("score");
        long seconds = java.time.Duration.between(LocalDateTime.parse(live.getString("begin_time").replace(' ', 'T')), LocalDateTime.now()).getSeconds();
        return new JSONObject().put("res", 1).put("view_count", live.optInt("view_count")).put("score", score)
                .put("amazing", live.optInt("amazing_count")).put("time_span", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    static Object personalCenter(Request req) throws Exception {
        int likes = 0;
        for (JSONObject l : req.store.findAll("school_lives", "uid", req.uid))
            likes += l.optInt("amazing_count");
        int gain = 0;
        for (JSONObject g : req.store.findAll("school_live_gifts", "anchor_uid", req.uid))
            gain += g.optInt("score");
        return new JSONObject().put("fans_count", req.store.findAll("school_live_concerns", "concern_uid", req.uid).size())
                .put("concern_count", req.store.findAll("school_live_concerns", "uid", req.uid).size()).put("audio_count", likes)
                .put("anchor_room_id", openLive(req) == null ? 0 : openLive(req).getLong("live_id")).put("apply_status", applyStatus(req)).put("my_gain", gain).put("protocol", PROTOCOL);
    }
}
