package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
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
 * "school_live_kicks" {live_id, uid} (uid 0: everyone muted).
 */
public class FunctionSchoolLive {
    public static void register(Backend b) {
        b.handle(27, 220, FunctionSchoolLive::uploadRecord);
        b.handle(27, 221, FunctionSchoolLive::rank);
        b.handle(27, 222, req -> new JSONObject().put("list", req.store.table("school_live_accusation_types")));
        b.handle(27, 4, FunctionSchoolLive::accusation);
        b.handle(27, 223, FunctionSchoolLive::gifts);
        b.handle(27, 224, FunctionSchoolLive::sendGift);
        b.handle(27, 225, FunctionSchoolLive::userInfo);
        b.handle(27, 226, FunctionSchoolLive::setConcern);
        b.handle(27, 227, FunctionSchoolLive::setMute);
        b.handle(27, 228, FunctionSchoolLive::kick);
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

    /** The gifts on offer, the sender's points and the top-up page (a path on this server). */
    static Object gifts(Request req) throws Exception {
        return new JSONObject().put("list", req.store.table("school_live_gift_types")).put("remain_socre", points(req))
                .put("charge_web", "/SchoolLiveCharge.aspx?uid=" + req.uid);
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
}
