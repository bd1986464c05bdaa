package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * FunctionShow.aspx (command 24): the talent show (tables show_funcs, show_types with the function
 * each type belongs to, show_phases, shows). A show is in every function of its types.
 */
public class FunctionShow {
    public static void register(Backend b) {
        b.handle(24, 1, FunctionShow::funcs);
        b.handle(24, 2, FunctionShow::filters);
        b.handle(24, 3, FunctionShow::funcList);
        b.handle(24, 4, FunctionShow::myList);
        b.handle(24, 5, FunctionShow::publish);
        b.handle(24, 6, FunctionShow::watch);
        b.handle(24, 7, FunctionShow::share);
        b.handle(24, 8, FunctionShow::detail);
    }

    static Object funcs(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject f : req.store.rows("show_funcs"))
            list.put(new JSONObject().put("func_id", f.optInt("func_id")).put("func_name", f.optString("func_name")));
        return new JSONObject().put("list", list);
    }

    static Object filters(Request req) throws Exception {
        JSONArray types = new JSONArray();
        for (JSONObject t : req.store.rows("show_types"))
            types.put(new JSONObject().put("type_id", t.optInt("type_id")).put("type_name", t.optString("type_name")));
        JSONArray phases = new JSONArray();
        for (JSONObject p : req.store.rows("show_phases"))
            phases.put(new JSONObject().put("phase_id", p.optInt("phase_id")).put("phase_name", p.optString("phase_name")));
        return new JSONObject().put("type_list", types).put("phase_list", phases);
    }

    static Set<Integer> ids(String text) {
        Set<Integer> set = new HashSet<>();
        for (String s : text.split(","))
            if (!s.trim().isEmpty())
                set.add(Integer.parseInt(s.trim()));
        return set;
    }

    /** A show as the app lists it: the row with its poster's name and avatar. */
    static JSONObject out(Request req, JSONObject show) throws Exception {
        JSONObject user = req.store.user(show.optLong("uid"));
        return new JSONObject(show.toString()).put("nick_name", user == null ? "" : user.optString("nick_name"))
                .put("img_thumbnail", user == null ? "" : user.optString("img_thumbnail"));
    }

    /** Newest first below last_show_id, page_size at most. */
    static JSONObject page(Request req, List<JSONObject> shows) throws Exception {
        long last = req.context.optLong("last_show_id");
        int size = req.context.optInt("page_size", 10);
        shows.sort((a, b) -> Long.compare(b.optLong("show_id"), a.optLong("show_id")));
        JSONArray list = new JSONArray();
        for (JSONObject s : shows)
            if ((last == 0 || s.optLong("show_id") < last) && list.length() < size)
                list.put(out(req, s));
        return new JSONObject().put("list", list);
    }

    /** The shows of func_id, limited to type_ids and phase_ids when given. */
    static Object funcList(Request req) throws Exception {
        int func = req.context.optInt("func_id");
        Set<Integer> funcTypes = new HashSet<>();
        for (JSONObject t : req.store.findAll("show_types", "func_id", func))
            funcTypes.add(t.optInt("type_id"));
        Set<Integer> types = ids(req.context.optString("type_ids"));
        Set<Integer> phases = ids(req.context.optString("phase_ids"));
        List<JSONObject> shows = new ArrayList<>();
        for (JSONObject s : req.store.rows("shows")) {
            Set<Integer> showTypes = ids(s.optString("type_ids"));
            Set<Integer> inFunc = new HashSet<>(showTypes);
            inFunc.retainAll(funcTypes);
            Set<Integer> chosen = new HashSet<>(showTypes);
            chosen.retainAll(types);
            Set<Integer> phase = ids(s.optString("phase_ids"));
            phase.retainAll(phases);
            if (!inFunc.isEmpty() && (types.isEmpty() || !chosen.isEmpty()) && (phases.isEmpty() || !phase.isEmpty()))
                shows.add(s);
        }
        return page(req, shows);
    }

    static Object myList(Request req) throws Exception {
        return page(req, req.store.findAll("shows", "uid", req.uid));
    }

    static Object publish(Request req) throws Exception {
        JSONObject c = req.context;
        JSONArray pics = c.optJSONArray("pics");
        if (pics == null || pics.length() == 0)
            throw new Refusal("内容不能为空！");
        if (ids(c.optString("type_ids")).isEmpty() || ids(c.optString("phase_ids")).isEmpty())
            throw new Refusal("请选择展示类型和学段");
        JSONObject same = req.store.find("shows", "key", c.optString("key"));
        if (same != null)
            return out(req, same);
        JSONObject show = new JSONObject().put("show_id", req.store.nextId("shows")).put("uid", req.uid)
                .put("key", c.optString("key")).put("show_title", c.optString("show_title"))
                .put("pic_type", c.optInt("pic_type")).put("type_ids", c.optString("type_ids"))
                .put("phase_ids", c.optString("phase_ids")).put("addr", c.optString("addr"))
                .put("create_time", c.optLong("create_time")).put("pics", pics)
                .put("watch_count", 0).put("share_count", 0);
        req.store.insert("shows", show);
        return out(req, show);
    }

    static JSONObject show(Request req) throws Exception {
        JSONObject s = req.store.find("shows", "show_id", req.context.optLong("show_id"));
        if (s == null)
            throw new Refusal("该才艺秀已删除");
        return s;
    }

    /** One view by someone other than the poster. */
    static Object watch(Request req) throws Exception {
        JSONObject s = show(req);
        if (s.optLong("uid") != req.uid)
            s.put("watch_count", s.optInt("watch_count") + 1);
        return out(req, s);
    }

    static Object share(Request req) throws Exception {
        JSONObject s = show(req);
        s.put("share_count", s.optInt("share_count") + 1);
        return out(req, s);
    }

    static Object detail(Request req) throws Exception {
        return out(req, show(req));
    }
}
