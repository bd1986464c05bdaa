package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** FunctionContacts.aspx (command 22): contacts and the members of classes, circles and groups. */
public class FunctionContacts {
    /** MemberData.type: the kind of circle a member row belongs to. */
    public static final int KIND_CLASS = 0, KIND_CIRCLE = 1, KIND_GROUP = 2;
    /** MemberData.user_identity: creator, first and second level admin, parent or student, plain member. */
    public static final int ID_CREATOR = 0, ID_ADMIN1 = 1, ID_ADMIN2 = 2, ID_FAMILY = 3, ID_MEMBER = 4;

    public static void register(Backend b) {
        b.handle(22, 22, req -> memberChanges(req, false));
        b.handle(22, 34, req -> memberChanges(req, true));
    }

    /**
     * Member changes since each asked {class_id, version} (support/db/dbdata/group/MemberImpl,
     * trans_type 1): an unchanged version gets nothing, any other gets every current member
     * (change_mode 1) and those gone since (change_mode 2).
     */
    static Object memberChanges(Request req, boolean groups) throws Exception {
        Store store = req.store;
        JSONArray asked = req.context.optJSONArray("classes");
        JSONArray changes = new JSONArray(), childs = new JSONArray(), versions = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject a = asked.optJSONObject(i);
            int id = a == null ? 0 : a.optInt("class_id");
            int kind = groups ? KIND_GROUP : store.find("classes", "class_id", id) != null ? KIND_CLASS : KIND_CIRCLE;
            if (store.find(table(kind), "class_id", id) == null)
                continue;
            JSONObject v = refresh(store, kind, id);
            long version = v.getLong("version"), old = a.optLong("version");
            versions.put(new JSONObject().put("class_id", id).put("version", version));
            if (old == version)
                continue;
            for (JSONObject m : members(store, kind, id))
                changes.put(m.put("version", version).put("change_mode", 1));
            JSONArray removed = v.getJSONArray("removed");
            for (int j = 0; old > 0 && j < removed.length(); j++) {
                JSONObject r = removed.getJSONObject(j);
                if (r.getLong("version") > old)
                    changes.put(new JSONObject().put("uid", r.getLong("uid")).put("class_id", id).put("type", kind)
                            .put("version", version).put("change_mode", 2));
            }
            if (kind == KIND_CLASS)
                for (JSONObject c : children(store, id))
                    childs.put(c);
        }
        JSONObject out = new JSONObject().put("trans_type", 1).put("classes", versions);
        if (groups)
            return out.put("group_member_changes", changes);
        return out.put("grow_up_changes", changes).put("childs_changes", childs);
    }

    static String table(int kind) {
        return kind == KIND_CLASS ? "classes" : kind == KIND_CIRCLE ? "circles" : "groups";
    }

    /** The current member version of a class, circle or group; it goes up whenever a member row would change. */
    public static long version(Store store, int kind, int id) throws JSONException {
        return refresh(store, kind, id).getLong("version");
    }

    static JSONObject refresh(Store store, int kind, int id) throws JSONException {
        synchronized (store) {
            List<JSONObject> members = members(store, kind, id);
            JSONArray uids = new JSONArray();
            for (JSONObject m : members)
                uids.put(m.getLong("uid"));
            String sig = members.toString(), key = kind + ":" + id;
            JSONObject v = store.find("member_versions", "key", key);
            if (v == null) {
                v = store.insert("member_versions", new JSONObject().put("key", key).put("version", 1)
                        .put("signature", sig).put("uids", uids).put("removed", new JSONArray()));
            } else if (!sig.equals(v.getString("signature"))) {
                long version = v.getLong("version") + 1;
                JSONArray removed = v.getJSONArray("removed"), kept = new JSONArray(), before = v.getJSONArray("uids");
                for (int i = 0; i < removed.length(); i++)
                    if (!Store.contains(uids, removed.getJSONObject(i).getLong("uid")))
                        kept.put(removed.getJSONObject(i));
                for (int i = 0; i < before.length(); i++)
                    if (!Store.contains(uids, before.getLong(i)))
                        kept.put(new JSONObject().put("uid", before.getLong(i)).put("version", version));
                v.put("version", version).put("signature", sig).put("uids", uids).put("removed", kept);
            }
            JSONObject row = store.find(table(kind), "class_id", id);
            if (row != null)
                row.put("version", v.getLong("version"));
            return v;
        }
    }

    /**
     * Members by uid. A class: its teachers (the head teacher as creator), its students and the
     * parents of those students. A circle or group: the uids of its "members", its "creator" first.
     */
    public static List<JSONObject> members(Store store, int kind, int id) throws JSONException {
        synchronized (store) {
            Map<Long, JSONObject> out = new TreeMap<>();
            if (kind == KIND_CLASS) {
                JSONObject cls = store.find("classes", "class_id", id);
                long head = cls == null ? 0 : cls.optLong("head_teacher_uid");
                List<Long> students = new ArrayList<>();
                for (JSONObject u : store.rows("users")) {
                    int type = u.optInt("user_type");
                    if (!Store.contains(u.optJSONArray("class_ids"), id) || type == Store.TYPE_PARENT)
                        continue;
                    long uid = u.getLong("uid");
                    if (type == Store.TYPE_STUDENT)
                        students.add(uid);
                    int identity = type == Store.TYPE_STUDENT ? ID_FAMILY : uid == head ? ID_CREATOR : ID_MEMBER;
                    out.put(uid, member(u, kind, id, identity));
                }
                for (JSONObject u : store.rows("users"))
                    if (u.optInt("user_type") == Store.TYPE_PARENT && !childrenIn(u, students).isEmpty())
                        out.put(u.getLong("uid"), member(u, kind, id, ID_FAMILY));
            } else {
                JSONObject row = store.find(table(kind), "class_id", id);
                JSONArray uids = row == null ? new JSONArray() : row.optJSONArray("members");
                for (int i = 0; uids != null && i < uids.length(); i++) {
                    JSONObject u = store.user(uids.optLong(i));
                    if (u != null)
                        out.put(u.getLong("uid"), member(u, kind, id,
                                u.getLong("uid") == row.optLong("creator") ? ID_CREATOR : ID_MEMBER));
                }
            }
            return new ArrayList<>(out.values());
        }
    }

    /** A parent's children in a class, as MemberImpl.jsonChild reads them (gereach_id: 1 for the first child). */
    static List<JSONObject> children(Store store, int classId) throws JSONException {
        List<Long> students = new ArrayList<>();
        for (JSONObject u : store.findAll("users", "user_type", Store.TYPE_STUDENT))
            if (Store.contains(u.optJSONArray("class_ids"), classId))
                students.add(u.getLong("uid"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : store.findAll("users", "user_type", Store.TYPE_PARENT)) {
            JSONArray kids = p.optJSONArray("child_uids");
            for (long child : childrenIn(p, students)) {
                JSONObject c = store.user(child);
                int gereach = 1;
                while (kids.optLong(gereach - 1) != child)
                    gereach++;
                out.add(new JSONObject().put("uid_child", child).put("class_id", classId)
                        .put("uid_parent", p.getLong("uid")).put("gereach_id", gereach)
                        .put("real_name", c.optString("real_name")).put("nick_name", c.optString("nick_name")));
            }
        }
        return out;
    }

    private static List<Long> childrenIn(JSONObject parent, List<Long> students) {
        List<Long> out = new ArrayList<>();
        JSONArray kids = parent.optJSONArray("child_uids");
        for (int i = 0; kids != null && i < kids.length(); i++)
            if (students.contains(kids.optLong(i)))
                out.add(kids.optLong(i));
        return out;
    }

    /** A member row as MemberImpl.jsonMember reads it (member and person fields). */
    static JSONObject member(JSONObject u, int kind, int id, int identity) throws JSONException {
        int published = u.optInt("tel_published", 1);
        return new JSONObject().put("uid", u.getLong("uid")).put("class_id", id).put("type", kind)
                .put("user_identity", identity)
                .put("is_student", u.optInt("user_type") == Store.TYPE_STUDENT ? 1 : 0)
                .put("group_card", u.optString("group_card"))
                .put("nick_name", u.optString("nick_name")).put("real_name", u.optString("real_name"))
                .put("img", u.optString("img")).put("img_thumbnail", u.optString("img_thumbnail"))
                .put("tel_published", published).put("tel", published != 0 ? u.optString("account") : "");
    }
}
