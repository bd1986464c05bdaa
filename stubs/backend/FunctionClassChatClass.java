package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * FunctionClassChat.aspx (command 20), the class screens' part: admins, binding a class to a school;
 * class and group settings: 170 create a class, 171 join verification, 172 a member's
 * card ("group_cards"), 173 the announcement, 174 remove a member. Album photo detail (command 23)
 * over "album_photos", "album_amazings", "album_comments", "album_reports": 9 detail, 7 delete,
 * 14 like, 15 unlike, 12 comment (both tell the uploader in "album_messages"), 13 delete comment, 11 album cover, 23 family-education cover,
 * 165 edit description, 166 report.
 */
public class FunctionClassChatClass {

    public static void register(Backend b) {
        b.handle(20, 4, FunctionClassChatClass::setAdmin);
        b.handle(20, 26, FunctionClassChatClass::searchSchools);
        b.handle(20, 28, FunctionClassChatClass::applySchool);
        b.handle(20, 36, FunctionClassChatClass::quitSchool);
        b.handle(20, 160, FunctionClassChatClass::closeness);
        b.handle(20, 170, FunctionClassChatClass::createClass);
        b.handle(20, 171, req -> {
            JSONObject row = owned(req);
            int type = req.context.optInt("validate_type", -1);
            if (row == null || type < 0 || type > 3) return 0;
            row.put("validate_type", type);
            return 1;
        });
        b.handle(20, 172, req -> {
            int id = req.context.optInt("class_id");
            long uid = req.context.optLong("uid", req.uid), target = req.context.optLong("uid_target", uid);
            if (!isMember(req, id, target) || (target != uid && owned(req) == null)) return 0;
            String key = id + ":" + target;
            req.store.delete("group_cards", "key", key);
            req.store.insert("group_cards", new JSONObject().put("key", key).put("class_id", id).put("uid", target)
                    .put("nickname", req.context.optString("nickname").trim()));
            return 1;
        });
        b.handle(20, 173, req -> {
            JSONObject row = owned(req);
            if (row == null) return 0;
            row.put("topic", req.context.optString("topic").trim());
            return 1;
        });
        b.handle(20, 174, FunctionClassChatClass::removeMember);
        b.handle(23, 9, FunctionClassChatClass::photoDetail);
        b.handle(23, 7, FunctionClassChatClass::deletePhotos);
        b.handle(23, 14, req -> {
            JSONObject p = photo(req, "album_photo_id");
            long uid = req.context.optLong("uid", req.uid);
            if (p == null || liked(req, p, uid)) return 0;
            req.store.insert("album_amazings", new JSONObject().put("album_photo_id", p.optInt("album_photo_id")).put("amazing_uid", uid));
            message(req, p, uid, "赞了你的照片");
            return 1;
        });
        b.handle(23, 15, req -> {
            JSONObject p = photo(req, "album_photo_id");
            long uid = req.context.optLong("uid", req.uid);
            if (p == null || !liked(req, p, uid)) return 0;
            JSONArray t = req.store.table("album_amazings");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject a = t.getJSONObject(i);
                if (a.optInt("album_photo_id") == p.optInt("album_photo_id") && a.optLong("amazing_uid") == uid) t.remove(i);
            }
            return 1;
        });
        b.handle(23, 12, FunctionClassChatClass::comment);
        b.handle(23, 13, FunctionClassChatClass::deleteComment);
        b.handle(23, 11, req -> {
            JSONObject p = photo(req, "album_photo_id");
            if (p == null) return 0;
            JSONObject album = req.store.find("albums", "album_id", p.optInt("album_id"));
            if (album == null || !manages(req, album, req.context.optLong("uid", req.uid))) return 0;
            album.put("cover_photo_id", p.optInt("album_photo_id")).put("cover_photo_url", p.optString("photo_url"));
            return 1;
        });
        b.handle(23, 23, req -> {
            JSONObject p = photo(req, "album_photo_id");
            JSONObject user = req.store.user(req.context.optLong("uid", req.uid));
            if (p == null || user == null) return new JSONObject().put("res", 0);
            user.put("family_cover_url", p.optString("photo_url"));
            return new JSONObject().put("res", 1);
        });
        b.handle(23, 165, req -> {
            JSONObject p = photo(req, "album_photo_id");
            if (p == null || p.optLong("create_uid") != req.context.optLong("uid", req.uid)) return 0;
            p.put("album_photo_remark", req.context.optString("album_photo_remark"));
            return 1;
        });
        b.handle(23, 166, req -> {
            JSONObject p = photo(req, "album_photo_id");
            if (p == null) throw new Refusal("照片不存在");
            if (req.context.optString("report_reason").trim().isEmpty()) throw new Refusal("请选择举报原因");
            req.store.insert("album_reports", new JSONObject().put("report_id", req.store.nextId("album_reports"))
                    .put("album_photo_id", p.optInt("album_photo_id")).put("uid", req.context.optLong("uid", req.uid))
                    .put("report_reason", req.context.optString("report_reason")).put("report_remark", req.context.optString("report_remark")));
            return 1;
        });
    }

    /** The class's owner sets a member's admin level {uid, uid_from, class_id, user_identity}: 1 done, 0 refused. */
    static Object setAdmin(Request req) throws Exception {
        int classId = req.context.optInt("class_id");
        long target = req.context.optLong("uid");
        JSONObject cls = req.store.find("classes", "class_id", classId);
        if (cls == null || cls.optLong("head_teacher_uid") != req.context.optLong("uid_from", req.uid))
            return 0;
        boolean member = false;
        for (JSONObject m : FunctionContacts.members(req.store, FunctionContacts.KIND_CLASS, classId))
            member |= m.getLong("uid") == target;
        if (!member || target == cls.optLong("head_teacher_uid"))
            return 0;
        req.store.delete("class_admins", "key", classId + ":" + target);
        req.store.insert("class_admins", new JSONObject().put("key", classId + ":" + target).put("class_id", classId).put("uid", target)
                .put("user_identity", req.context.optInt("user_identity", 4)));
        return 1;
    }

    /** Schools by id (a numeric school_id) or by a part of the name, each with its admins as contacts. */
    static Object searchSchools(Request req) throws Exception {
        int id = req.context.optInt("school_id");
        String name = req.context.optString("name");
        JSONArray out = new JSONArray();
        for (JSONObject s : req.store.rows("schools")) {
            if (id != 0 ? s.optInt("school_id") != id : name.isEmpty() || !s.optString("school_name").contains(name))
                continue;
            JSONArray list = new JSONArray();
            for (JSONObject u : req.store.findAll("users", "user_type", Store.TYPE_SCHOOL_ADMIN))
                if (u.optInt("school_id") == s.optInt("school_id"))
                    list.put(new JSONObject().put("user_name", u.optString("real_name")).put("tel", u.optString("account")));
            out.put(new JSONObject().put("id", s.optInt("school_id")).put("name", s.optString("school_name"))
                    .put("address", s.optString("address")).put("list", list));
        }
        return out;
    }

    /** A class owner asks a school to take in classes {class_ids "1,2", reason, create_uid, school_id}. */
    static Object applySchool(Request req) throws Exception {
        int schoolId = req.context.optInt("school_id");
        if (req.store.find("schools", "school_id", schoolId) == null)
            throw new Refusal("学校不存在");
        String reason = req.context.optString("reason").trim();
        if (reason.isEmpty())
            throw new Refusal("请填写你的加入申请");
        String[] ids = req.context.optString("class_ids").split(",");
        for (String s : ids) {
            JSONObject cls = req.store.find("classes", "class_id", Integer.parseInt(s.trim()));
            if (cls == null || cls.optLong("head_teacher_uid") != req.uid)
                throw new Refusal("只有班级创建者可以申请加入学校");
            if (cls.optInt("school_id") != 0)
                throw new Refusal(cls.optString("class_name") + "已加入学校");
        }
        for (String s : ids)
            req.store.insert("school_applies", new JSONObject().put("id", req.store.nextId("school_applies"))
                    .put("class_id", Integer.parseInt(s.trim())).put("school_id", schoolId).put("reason", reason)
                    .put("create_uid", req.uid).put("status", 0));
        return 1;
    }

    /** Closeness in percent of a class's members to one of its users {class_id, uid}: [{uid, closeness}]. */
    static Object closeness(Request req) throws Exception {
        int classId = req.context.optInt("class_id");
        long uid = req.context.optLong("uid", req.uid);
        JSONArray out = new JSONArray();
        for (JSONObject row : req.store.findAll("closeness", "class_id", classId))
            if (row.optLong("uid") == uid)
                out.put(new JSONObject().put("uid", row.optLong("member_uid")).put("closeness", row.optInt("percent")));
        return out;
    }

    /** The class's owner unbinds it from its school {school_id, class_id, uid}: 1 done, 2 not the owner, 0 not bound there. */
    static Object quitSchool(Request req) throws Exception {
        JSONObject cls = req.store.find("classes", "class_id", req.context.optInt("class_id"));
        if (cls == null || cls.optInt("school_id") == 0 || cls.optInt("school_id") != req.context.optInt("school_id"))
            return 0;
        if (cls.optLong("head_teacher_uid") != req.uid)
            return 2;
        cls.put("school_id", 0);
        return 1;
    }

    /** The class, circle or group row of class_id when the sender owns it (head teacher or creator), else null. */
    static JSONObject owned(Request req) throws Exception {
        int id = req.context.optInt("class_id");
        long uid = req.context.optLong("uid", req.uid);
        JSONObject cls = req.store.find("classes", "class_id", id);
        if (cls != null) return cls.optLong("head_teacher_uid") == uid ? cls : null;
        for (String table : new String[]{"circles", "groups"}) {
            JSONObject row = req.store.find(table, "class_id", id);
            if (row != null) return row.optLong("creator") == uid ? row : null;
        }
        return null;
    }

    static boolean isMember(Request req, int id, long uid) throws Exception {
        int kind = req.store.find("classes", "class_id", id) != null ? FunctionContacts.KIND_CLASS
                : req.store.find("circles", "class_id", id) != null ? FunctionContacts.KIND_CIRCLE : FunctionContacts.KIND_GROUP;
        for (JSONObject m : FunctionContacts.members(req.store, kind, id))
            if (m.optLong("uid") == uid) return true;
        return false;
    }

    /** {uid, name, class_remark}: a class with the sender as head teacher, {class_id}; teachers only. */
    static Object createClass(Request req) throws Exception {
        String name = req.context.optString("name").trim();
        if (name.isEmpty()) throw new Refusal("请输入班级名称");
        JSONObject user = req.store.user(req.context.optLong("uid", req.uid));
        if (user == null || user.optInt("user_type") != Store.TYPE_TEACHER) throw new Refusal("只有老师可以创建班级");
        int id = (int) Math.max(req.store.nextId("classes"), Math.max(req.store.nextId("groups"), req.store.nextId("circles")));
        req.store.insert("classes", new JSONObject().put("class_id", id).put("class_name", name).put("school_id", 0)
                .put("head_teacher_uid", user.getLong("uid")).put("class_remark", req.context.optString("class_remark"))
                .put("create_date", now().substring(0, 10)));
        JSONArray ids = user.optJSONArray("class_ids");
        if (ids == null) user.put("class_ids", ids = new JSONArray());
        ids.put(id);
        return new JSONObject().put("class_id", id);
    }

    /** {class_id, uid, uid_target}: the owner removes a member other than itself; 1 or 0. */
    static Object removeMember(Request req) throws Exception {
        JSONObject row = owned(req);
        int id = req.context.optInt("class_id");
        long uid = req.context.optLong("uid", req.uid), target = req.context.optLong("uid_target");
        if (row == null || target == uid || !isMember(req, id, target)) return 0;
        if (row.has("head_teacher_uid")) {
            JSONObject user = req.store.user(target);
            JSONArray ids = user.optJSONArray("class_ids"), kept = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++)
                if (ids.getInt(i) != id) kept.put(ids.get(i));
            user.put("class_ids", kept);
            // a parent leaves with the child only, so the child's class is what goes
            JSONArray kids = user.optJSONArray("child_uids");
            for (int i = 0; kids != null && i < kids.length(); i++) {
                JSONObject kid = req.store.user(kids.getLong(i));
                JSONArray kidIds = kid == null ? null : kid.optJSONArray("class_ids"), left = new JSONArray();
                for (int j = 0; kidIds != null && j < kidIds.length(); j++)
                    if (kidIds.getInt(j) != id) left.put(kidIds.get(j));
                if (kid != null) kid.put("class_ids", left);
            }
        } else {
            JSONArray members = row.optJSONArray("members"), kept = new JSONArray();
            for (int i = 0; members != null && i < members.length(); i++)
                if (members.getLong(i) != target) kept.put(members.get(i));
            row.put("members", kept);
        }
        return 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject photo(Request req, String key) throws Exception {
        return req.store.find("album_photos", "album_photo_id", req.context.optInt(key));
    }

    static boolean liked(Request req, JSONObject p, long uid) throws Exception {
        for (JSONObject a : req.store.findAll("album_amazings", "album_photo_id", p.optInt("album_photo_id")))
            if (a.optLong("amazing_uid") == uid) return true;
        return false;
    }

    /** An unread album message to the photo's uploader about another's like or comment, under the album's class. */
    static void message(Request req, JSONObject p, long from, String content) throws Exception {
        JSONObject album = req.store.find("albums", "album_id", p.optInt("album_id"));
        if (album == null || p.optLong("create_uid") == from) return;
        req.store.insert("album_messages", new JSONObject().put("class_id", album.optInt("class_id")).put("uid_to", p.optLong("create_uid"))
                .put("name", name(req.store.user(from))).put("content", content).put("img", p.optString("photo_url")).put("is_read", 0));
    }

    /** The album's creator, or for a class album the class's head teacher. */
    static boolean manages(Request req, JSONObject album, long uid) throws Exception {
        if (album.optLong("create_uid") == uid) return true;
        JSONObject cls = album.optInt("type") == 1 ? req.store.find("classes", "class_id", album.optInt("class_id")) : null;
        return cls != null && cls.optLong("head_teacher_uid") == uid;
    }

    static String name(JSONObject user) {
        if (user == null) return "";
        String real = user.optString("real_name");
        return real.isEmpty() ? user.optString("nick_name") : real;
    }

    /** {uid, album_photo_id}: the photo with its likes and comments; album_photo_id 0 when it is gone. */
    static Object photoDetail(Request req) throws Exception {
        JSONObject p = photo(req, "album_photo_id");
        if (p == null) return new JSONObject().put("album_photo_id", 0);
        long uid = req.context.optLong("uid", req.uid);
        int id = p.optInt("album_photo_id");
        JSONObject uploader = req.store.user(p.optLong("create_uid"));
        JSONArray amazings = new JSONArray();
        for (JSONObject a : req.store.findAll("album_amazings", "album_photo_id", id)) {
            JSONObject u = req.store.user(a.optLong("amazing_uid"));
            amazings.put(new JSONObject().put("amazing_uid", a.optLong("amazing_uid"))
                    .put("img_thumbnail", u == null ? "" : u.optString("img_thumbnail")).put("img", u == null ? "" : u.optString("img"))
                    .put("nick_name", u == null ? "" : u.optString("nick_name")).put("real_name", u == null ? "" : u.optString("real_name")));
        }
        JSONArray comments = new JSONArray();
        for (JSONObject c : req.store.findAll("album_comments", "album_photo_id", id)) {
            JSONObject u = req.store.user(c.optLong("comment_uid"));
            JSONObject to = req.store.user(c.optLong("comment_uid_to"));
            // The app reads the comment keys spelled "commnet".
            comments.put(new JSONObject().put("commnet_id", c.optInt("comment_id")).put("commnet_uid", c.optLong("comment_uid"))
                    .put("img_thumbnail", u == null ? "" : u.optString("img_thumbnail")).put("img", u == null ? "" : u.optString("img"))
                    .put("name", name(u)).put("commnet_uid_to", c.optLong("comment_uid_to")).put("name2", to == null ? "" : name(to))
                    .put("par_commnet_id", c.optInt("par_comment_id")).put("comment_time", c.optString("comment_time"))
                    .put("comment_context", c.optString("comment_context")).put("status", 1));
        }
        return new JSONObject().put("album_photo_id", id).put("album_id", p.optInt("album_id"))
                .put("create_uid", p.optLong("create_uid")).put("create_time", p.optString("create_time", now()))
                .put("photo_url", p.optString("photo_url")).put("album_photo_remark", p.optString("album_photo_remark"))
                .put("img_thumbnail", uploader == null ? "" : uploader.optString("img_thumbnail")).put("name", name(uploader))
                .put("comment_count", comments.length()).put("amazing_count", amazings.length()).put("gift_count", 0)
                .put("remark_status", 1).put("photo_status", 1).put("is_amazed", liked(req, p, uid) ? 1 : 0)
                .put("gift_status", 0).put("AlbumAmazingList", amazings).put("AlbumCommentsList", comments);
    }

    /** {uid, ids}: {result} 1 deleted, 2 no such photo, 3 neither the uploader nor the album's manager. */
    static Object deletePhotos(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        String[] ids = req.context.optString("ids").split(",");
        for (String s : ids) {
            JSONObject p = s.trim().isEmpty() ? null : req.store.find("album_photos", "album_photo_id", Integer.parseInt(s.trim()));
            if (p == null) return new JSONObject().put("result", 2);
            JSONObject album = req.store.find("albums", "album_id", p.optInt("album_id"));
            if (p.optLong("create_uid") != uid && (album == null || !manages(req, album, uid)))
                return new JSONObject().put("result", 3);
        }
        for (String s : ids) {
            int id = Integer.parseInt(s.trim());
            req.store.delete("album_photos", "album_photo_id", id);
            req.store.delete("album_amazings", "album_photo_id", id);
            req.store.delete("album_comments", "album_photo_id", id);
        }
        return new JSONObject().put("result", 1);
    }

    /** {comment_uid, album_photo_id, comment_context, comment_uid_to, par_comment_id}: 1 or 0. */
    static Object comment(Request req) throws Exception {
        JSONObject p = photo(req, "album_photo_id");
        String text = req.context.optString("comment_context").trim();
        if (p == null || text.isEmpty()) return 0;
        int parent = req.context.optInt("par_comment_id");
        if (parent != 0 && req.store.find("album_comments", "comment_id", parent) == null) return 0;
        req.store.insert("album_comments", new JSONObject().put("comment_id", req.store.nextId("album_comments"))
                .put("album_photo_id", p.optInt("album_photo_id")).put("comment_uid", req.context.optLong("comment_uid", req.uid))
                .put("comment_uid_to", req.context.optLong("comment_uid_to")).put("par_comment_id", parent)
                .put("comment_context", text).put("comment_time", now()));
        message(req, p, req.context.optLong("comment_uid", req.uid), "评论了你的照片：" + text);
        return 1;
    }

    /** {uid, album_photo_id, comment_id}: the commenter or the photo's uploader removes it with its replies. */
    static Object deleteComment(Request req) throws Exception {
        JSONObject c = req.store.find("album_comments", "comment_id", req.context.optInt("comment_id"));
        JSONObject p = photo(req, "album_photo_id");
        long uid = req.context.optLong("uid", req.uid);
        if (c == null || p == null || c.optInt("album_photo_id") != p.optInt("album_photo_id")) return 0;
        if (c.optLong("comment_uid") != uid && p.optLong("create_uid") != uid) return 0;
        req.store.delete("album_comments", "comment_id", c.optInt("comment_id"));
        req.store.delete("album_comments", "par_comment_id", c.optInt("comment_id"));
        return 1;
    }
}
