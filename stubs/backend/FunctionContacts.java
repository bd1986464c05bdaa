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
        b.handle(22, 20, req -> list(req, KIND_CLASS));
        b.handle(22, 21, req -> list(req, KIND_CIRCLE));
        b.handle(22, 33, req -> list(req, KIND_GROUP));
        b.handle(22, 36, FunctionContacts::schools);
        b.handle(22, 37, FunctionContacts::watchChild);
        b.handle(22, 22, req -> memberChanges(req, false));
        b.handle(22, 34, req -> memberChanges(req, true));
    }

    /**
     * The classes, circles or groups the sender is a member of (support/db/dbdata/group/groupImpl):
     * each row as BaseClass reads it, with the sender's identity in it and its member version.
     */
    static Object list(Request req, int kind) throws Exception {
        Store store = req.store;
        JSONArray out = new JSONArray();
        for (JSONObject row : store.rows(table(kind))) {
            int id = row.getInt("class_id");
            JSONObject me = null;
            List<JSONObject> members = members(store, kind, id);
            for (JSONObject m : members)
                if (m.getLong("uid") == req.uid)
                    me = m;
            if (me == null)
                continue;
            JSONArray imgs = new JSONArray();
            for (JSONObject m : members)
                if (imgs.length() < 9 && (kind != KIND_CLASS || m.getInt("is_student") == 1))
                    imgs.put(new JSONObject().put("uid", m.get("uid")).put("img", m.get("img_thumbnail")));
            long creator = kind == KIND_CLASS ? row.optLong("head_teacher_uid") : row.optLong("creator");
            JSONObject c = store.user(creator), school = store.find("schools", "school_id", row.optInt("school_id"));
            out.put(new JSONObject().put("class_id", id).put("class_type", kind == KIND_CLASS ? 0 : row.optInt("class_type", kind))
                    .put("name", row.optString("class_name", row.optString("name")))
                    .put("class_remark", row.optString("class_remark")).put("creator", creator)
                    .put("creator_name", c == null ? "" : c.optString("real_name"))
                    .put("creator_tel", c == null ? "" : c.optString("account"))
                    .put("create_date", row.optString("create_date")).put("news", row.optString("news"))
                    .put("class_addr", row.optString("class_addr")).put("topic", row.optString("topic"))
                    .put("is_gag", row.optInt("is_gag")).put("chatroom_user_count", members.size()).put("imgs", imgs)
                    .put("user_identity", me.get("user_identity")).put("is_student", me.get("is_student"))
                    .put("school_id", row.optInt("school_id")).put("vali_status", school == null ? 0 : 1)
                    .put("school_name", school == null ? "" : school.optString("school_name"))
                    .put("version", version(store, kind, id)));
        }
        return new JSONObject().put(table(kind), out);
    }

    /**
     * Member changes since each asked {class_id, version} (support/db/dbdata/group/MemberImpl,
     * trans_type 1): an unchanged version gets nothing, any other gets every current member
     * (change_mode 1) and those gone since (change_mode 2, with their person fields, which the app
     * stores for them as well).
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
                JSONObject u = store.user(r.getLong("uid"));
                if (r.getLong("version") > old)
                    changes.put((u == null ? new JSONObject().put("uid", r.getLong("uid")).put("class_id", id).put("type", kind)
                            : member(u, kind, id, ID_MEMBER)).put("version", version).put("change_mode", 2));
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
                    JSONObject admin = store.find("class_admins", "key", id + ":" + uid);//set by 20,4
                    if (admin != null && identity == ID_MEMBER)
                        identity = admin.optInt("user_identity", ID_MEMBER);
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
        return person(u).put("class_id", id).put("type", kind).put("user_identity", identity)
                .put("is_student", u.optInt("user_type") == Store.TYPE_STUDENT ? 1 : 0)
                .put("group_card", u.optString("group_card"));
    }

    /** A user's person fields (PersonData); the phone number only when published. */
    static JSONObject person(JSONObject u) throws JSONException {
        int published = u.optInt("tel_published", 1);
        return new JSONObject().put("uid", u.getLong("uid"))
                .put("nick_name", u.optString("nick_name")).put("real_name", u.optString("real_name"))
                .put("img", u.optString("img")).put("img_thumbnail", u.optString("img_thumbnail"))
                .put("tel_published", published).put("tel", published != 0 ? u.optString("account") : "");
    }

    /**
     * The sender's school contacts (schooldata/SchoolDataImpl): its grades, its classes with their
     * members, its teacher groups ("teacher_groups" rows {teacher_group_id, school_id, name, members})
     * and its teachers and staff; every person once in "persons", the classes' children in "childs".
     */
    static Object schools(Request req) throws Exception {
        Store store = req.store;
        JSONObject me = req.user();
        JSONArray schools = new JSONArray(), persons = new JSONArray(), childs = new JSONArray(), uids = new JSONArray();
        JSONObject school = me == null ? null : store.find("schools", "school_id", me.optInt("school_id"));
        if (school != null) {
            int sid = school.getInt("school_id");
            JSONArray grades = new JSONArray(), classes = new JSONArray(), groups = new JSONArray(), teachers = new JSONArray();
            for (JSONObject g : store.findAll("grades", "school_id", sid))
                grades.put(new JSONObject().put("grade_id", g.get("grade_id")).put("grade_name", g.optString("grade_name")));
            for (JSONObject c : store.findAll("classes", "school_id", sid)) {
                JSONObject grade = store.find("grades", "grade_id", c.optInt("grade_id"));
                String name = c.optString("class_name"), gradeName = grade == null ? "" : grade.optString("grade_name");
                JSONArray members = new JSONArray();
                for (JSONObject m : members(store, KIND_CLASS, c.getInt("class_id")))
                    members.put(addUid(uids, m.getLong("uid")));
                for (JSONObject child : children(store, c.getInt("class_id")))
                    childs.put(child);
                classes.put(new JSONObject().put("class_id", c.get("class_id")).put("grade_id", c.optInt("grade_id"))
                        .put("class_name", name).put("class_remark", c.optString("class_remark"))
                        .put("class_name_single", name.startsWith(gradeName) ? name.substring(gradeName.length()) : name)
                        .put("members", members));
            }
            for (JSONObject g : store.findAll("teacher_groups", "school_id", sid)) {
                JSONArray members = new JSONArray(), in = g.optJSONArray("members");
                for (int i = 0; in != null && i < in.length(); i++)
                    members.put(addUid(uids, in.getLong(i)));
                groups.put(new JSONObject().put("teacher_group_id", g.get("teacher_group_id"))
                        .put("name", g.optString("name")).put("members", members));
            }
            for (JSONObject u : store.findAll("users", "school_id", sid))
                if (u.optInt("user_type") == Store.TYPE_TEACHER || u.optInt("user_type") == Store.TYPE_SCHOOL_ADMIN)
                    teachers.put(addUid(uids, u.getLong("uid")));
            schools.put(new JSONObject().put("school_id", sid).put("school_name", school.optString("school_name"))
                    .put("grades", grades).put("classes", classes).put("teacher_groups", groups).put("teachers", teachers));
        }
        for (int i = 0; i < uids.length(); i++)
            if (store.user(uids.getLong(i)) != null)
                persons.put(person(store.user(uids.getLong(i))));
        return new JSONObject().put("schools", schools).put("persons", persons).put("childs", childs);
    }

    /** A watch and the child who wears it (person/IMEI_Impl): its name, the child's uid and person fields. */
    static Object watchChild(Request req) throws Exception {
        JSONObject device = req.store.find("devices", "imei", req.context.optString("imei"));
        if (device == null)
            throw new Refusal("手表不存在");
        JSONObject child = req.store.user(device.optLong("uid_child"));
        JSONObject out = child == null ? new JSONObject().put("uid", 0) : person(child);
        return out.put("imei", device.getString("imei")).put("name", device.optString("name"));
    }

    private static long addUid(JSONArray uids, long uid) {
        if (!Store.contains(uids, uid))
            uids.put(uid);
        return uid;
    }
}
