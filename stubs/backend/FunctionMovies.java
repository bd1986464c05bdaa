package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** FunctionMovies.aspx (command 30): the Shanxi resource centre, film and safety education (table movies). */
public class FunctionMovies {
    public static void register(Backend b) {
        b.handle(30, 240, FunctionMovies::list);
        b.handle(30, 241, FunctionMovies::detail);
        b.handle(30, 242, FunctionMovies::vote);
    }

    /** A section's page, newest first below last_order_id; movie_type 0 is all; txt filters the title. */
    static Object list(Request req) throws Exception {
        JSONObject c = req.context;
        int func = c.optInt("func_id"), type = c.optInt("movie_type"), last = c.optInt("last_order_id");
        int size = c.optInt("page_size", 20);
        String txt = c.optString("txt");
        List<JSONObject> all = req.store.findAll("movies", "func_id", func);
        all.sort((a, b) -> b.optInt("order_id") - a.optInt("order_id"));
        JSONArray list = new JSONArray();
        for (JSONObject m : all) {
            if ((type != 0 && m.optInt("movie_type") != type) || (last != 0 && m.optInt("order_id") >= last)
                    || !m.optString("show_title").contains(txt) || list.length() >= size)
                continue;
            int rank = 1;
            for (JSONObject o : all)
                if (o.optInt("watch_times") > m.optInt("watch_times")) rank++;
            list.put(new JSONObject(m.toString()).put("rank_no", rank));
        }
        return new JSONObject().put("list", list);
    }

    static JSONObject show(Request req) throws Exception {
        JSONObject m = req.store.find("movies", "show_id", req.context.optInt("show_id"));
        if (m == null)
            throw new Refusal("该内容不存在");
        return m;
    }

    /** A show's detail; opening it counts one view. */
    static Object detail(Request req) throws Exception {
        JSONObject m = show(req);
        m.put("watch_times", m.optInt("watch_times") + 1);
        return new JSONObject(m.toString()).put("share_title", m.optString("show_title"))
                .put("share_content", m.optString("publish_dept"));
    }

    /** One vote per user for a contest film. */
    static Object vote(Request req) throws Exception {
        JSONObject m = show(req);
        if (m.optInt("movie_type") != 2)
            throw new Refusal("该影片不在投票中");
        JSONArray voters = m.optJSONArray("voters");
        if (voters == null) m.put("voters", voters = new JSONArray());
        if (Store.contains(voters, req.uid))
            throw new Refusal("您已投过票");
        voters.put(req.uid);
        m.put("vote_count", m.optInt("vote_count") + 1);
        return new JSONObject(m.toString());
    }
}
