package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Albums (command 23) in "albums", "album_photos" and "album_messages": 4 list, 162 create, 2 delete,
 * 10 reprint, 164 an album's photos, 5 the user's classes, 18 unread count, 163 messages, 19 mark read.
 */
public class FunctionAlbum {

    public static void register(Backend b) {
        b.handle(23, 4, FunctionAlbum::list);
        b.handle(23, 162, FunctionAlbum::create);
        b.handle(23, 2, FunctionAlbum::delete);
        b.handle(23, 10, FunctionAlbum::reprint);
        b.handle(23, 164, req -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : req.store.findAll("album_photos", "album_id", req.context.optInt("album_id")))
                out.put(p);
            return out;
        });
        b.handle(23, 5, FunctionAlbum::classes);
        b.handle(23, 18, req -> {
            List<JSONObject> unread = unread(req);
            String img = "";
            for (JSONObject m : unread) img = m.optString("img");
            return new JSONObject().put("no_read_count", unread.size()).put("img", img);
        });
        b.handle(23, 163, req -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : req.store.findAll("album_messages", "class_id", req.context.optInt("class_id")))
                if (m.optLong("uid_to") == req.context.optLong("uid", req.uid)) out.put(m);
            return out;
        });
        b.handle(23, 19, req -> {
            for (JSONObject m : unread(req)) m.put("is_read", 1);
            return 1;
        });
    }

    static List<JSONObject> unread(Request req) throws Exception {
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject m : req.store.findAll("album_messages", "class_id", req.context.optInt("class_id")))
            if (m.optLong("uid_to") == req.context.optLong("uid", req.uid) && m.optInt("is_read") == 0) out.add(m);
        return out;
    }

    /** {type, ref_id (uid for 0/2, class for 1), uid, is_all}: {class_name, alnums}. */
    static Object list(Request req) throws Exception {
        int type = req.context.optInt("type");
        long ref = req.context.optLong("ref_id");
        JSONArray out = new JSONArray();
        for (JSONObject a : req.store.findAll("albums", "type", type)) {
            if (type == 1 ? a.optInt("class_id") != ref : a.optLong("create_uid") != ref) continue;
            JSONObject row = new JSONObject(a.toString()).put("album_status", 1).put("cover_status", 1);
            int count = 0;
            for (JSONObject p : req.store.findAll("album_photos", "album_id", a.optInt("album_id"))) {
                count++;
                row.put("cover_photo_url", p.optString("photo_url")).put("cover_photo_create_uid", p.optLong("create_uid"));
            }
            out.put(row.put("photo_count", count));
        }
        JSONObject cls = type == 1 ? req.store.find("classes", "class_id", (int) ref) : null;
        return new JSONObject().put("class_name", cls == null ? "" : cls.optString("class_name")).put("alnums", out);
    }

    /** {uid, type, class_id, album_name, album_remark, allow_all_upload, allow_all_republish}: {album_id}. */
    static Object create(Request req) throws Exception {
        String name = req.context.optString("album_name").trim();
        if (name.isEmpty()) throw new Refusal("请输入相册名称");
        int type = req.context.optInt("type"), classId = req.context.optInt("class_id");
        long uid = req.context.optLong("uid", req.uid);
        if (type == 1 && !Store.contains(req.store.user(uid).optJSONArray("class_ids"), classId))
            throw new Refusal("您不是该班级成员");
        int id = (int) req.store.nextId("albums");
        req.store.insert("albums", new JSONObject().put("album_id", id).put("type", type).put("class_id", type == 1 ? classId : 0)
                .put("album_name", name).put("album_remark", req.context.optString("album_remark")).put("create_uid", uid)
                .put("allow_all_upload", req.context.optInt("allow_all_upload")).put("allow_all_republish", req.context.optInt("allow_all_republish"))
                .put("visible_type", 0).put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        return new JSONObject().put("album_id", id);
    }

    /** Only the creator deletes an album, with its photos: 1 or 0. */
    static Object delete(Request req) throws Exception {
        int id = req.context.optInt("album_id");
        JSONObject a = req.store.find("albums", "album_id", id);
        if (a == null || a.optLong("create_uid") != req.context.optLong("uid", req.uid)) return 0;
        req.store.delete("albums", "album_id", id);
        req.store.delete("album_photos", "album_id", id);
        return 1;
    }

    /** {to_album_id, uid, album_photo_ids}: the number copied, 0 none, -2 no upload right, -3 a photo may not be reprinted. */
    static Object reprint(Request req) throws Exception {
        JSONObject to = req.store.find("albums", "album_id", req.context.optInt("to_album_id"));
        long uid = req.context.optLong("uid", req.uid);
        if (to == null) return 0;
        if (to.optLong("create_uid") != uid && to.optInt("allow_all_upload") != 1) return -2;
        int n = 0;
        for (String s : req.context.optString("album_photo_ids").split(",")) {
            if (s.trim().isEmpty()) continue;
            JSONObject p = req.store.find("album_photos", "album_photo_id", Integer.parseInt(s.trim()));
            if (p == null) continue;
            JSONObject from = req.store.find("albums", "album_id", p.optInt("album_id"));
            if (from != null && from.optLong("create_uid") != uid && from.optInt("allow_all_republish") != 1) return -3;
            req.store.insert("album_photos", new JSONObject(p.toString()).put("album_photo_id", req.store.nextId("album_photos"))
                    .put("album_id", to.optInt("album_id")).put("create_uid", uid));
            n++;
        }
        return n;
    }

    /** The user's classes, as the album class picker reads them. */
    static Object classes(Request req) throws Exception {
        JSONObject user = req.store.user(req.context.optLong("uid", req.uid));
        JSONArray ids = user == null ? null : user.optJSONArray("class_ids");
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject c = req.store.find("classes", "class_id", ids.getInt(i));
            if (c == null) continue;
            JSONObject head = req.store.user(c.optLong("head_teacher_uid"));
            JSONObject school = req.store.find("schools", "school_id", c.optInt("school_id"));
            out.put(new JSONObject().put("class_id", c.optInt("class_id")).put("name", c.optString("class_name"))
                    .put("class_remark", c.optString("class_remark")).put("creator", c.optLong("head_teacher_uid"))
                    .put("creator_name", head == null ? "" : head.optString("real_name")).put("creator_tel", head == null ? "" : head.optString("account"))
                    .put("create_date", "").put("qr_code", "").put("news", c.optString("news")).put("chatroom_user_count", 0)
                    .put("user_identity", c.optLong("head_teacher_uid") == user.optLong("uid") ? 1 : 3).put("vali_status", 1)
                    .put("service_type", "").put("school_id", c.optInt("school_id"))
                    .put("school_name", school == null ? "" : school.optString("school_name")).put("imgs", "").put("mode_type", 0)
                    .put("class_addr", c.optString("class_addr")).put("version", "0").put("is_solid_school", c.optInt("school_id") != 0 ? 1 : 0)
                    .put("last_upload_message", ""));
        }
        return out;
    }
}
