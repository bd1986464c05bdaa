package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FunctionMap.aspx (command 15): the care list (8), device positions (1), a device's footprint of one
 * day (248), nearby tutors and institutions (10), one's own tutor status (11), the tutor filter's
 * options (247); and the plain URL /baidu/place that the Baidu search stand-ins ask (seed "places").
 */
public class FunctionMap {
    public static void register(Backend b) {
        b.handle(15, 8, FunctionMap::careList);
        b.handle(15, 1, FunctionMap::positions);
        b.handle(15, 248, req -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : req.store.findAll("positions", "imei", req.context.optString("imei")))
                if (p.optString("report_time").startsWith(req.context.optString("date"))) list.put(p);
            return new JSONObject().put("position", list);
        });
        b.handle(15, 10, FunctionMap::tutors);
        b.handle(15, 11, req -> {
            JSONObject t = req.store.find("tutors", "uid", req.context.optLong("uid", req.uid));
            return t == null ? new JSONObject().put("is_it", 0)
                    : new JSONObject().put("is_it", t.optInt("type") == 0 ? 1 : 2).put("train_center_id", t.optInt("id")).put("status", 1);
        });
        b.handle(15, 247, req -> req.store.seed().getJSONObject("tutor_filter"));
        b.route("/baidu/place", ex -> {
            try {
                Map<String, String> q = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                for (String kv : raw == null ? new String[0] : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
                JSONArray r = places(b.store(), q);
                Backend.reply(ex, 200, new JSONObject().put("status", 0).put("results", r).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Backend.reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static JSONArray places(Store s, Map<String, String> q) throws Exception {
        String op = q.getOrDefault("op", ""), city = q.getOrDefault("city", "");
        JSONArray out = new JSONArray();
        if (op.equals("reverse")) {
            double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
            JSONObject best = null;
            for (JSONObject p : s.rows("places"))
                if (best == null || dist(lat, lng, p) < dist(lat, lng, best)) best = p;
            if (best != null && dist(lat, lng, best) < 5000) out.put(best);
            return out;
        }
        for (JSONObject p : s.rows("places")) {
            boolean inCity = city.isEmpty() || p.optString("city").contains(city) || city.contains(p.optString("city"));
            if (op.equals("detail") ? p.optString("uid").equals(q.get("uid"))
                    : op.equals("geocode") ? (p.optString("address").contains(q.getOrDefault("address", "-"))
                    || q.getOrDefault("address", "").equals(p.optString("city"))) && inCity
                    : op.equals("poi") && inCity && (p.optString("name").contains(q.getOrDefault("keyword", "-"))
                    || p.optString("address").contains(q.getOrDefault("keyword", "-"))))
                out.put(p);
        }
        return out;
    }

    static double dist(double lat, double lng, JSONObject p) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(p.optDouble("lat")), dlo = Math.toRadians(p.optDouble("lng") - lng);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The devices of the user's children (context uid). */
    static Object careList(Request req) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray ids = FunctionConfigDevice.owner(req).getJSONArray("child_uids");
        for (JSONObject d : req.store.rows("devices")) {
            if (d.optLong("uid_child") == 0 || !Store.contains(ids, d.optLong("uid_child"))) continue;
            JSONObject c = req.store.user(d.optLong("uid_child"));
            list.put(new JSONObject().put("uid_child", d.optLong("uid_child")).put("imei", d.optString("imei"))
                    .put("img", c == null ? "" : c.optString("img")));
        }
        return new JSONObject().put("mapGetChildIMEIByUidResult", list);
    }

    /** The newest report of the asked device (type 3 + imei) or of all the user's devices, of the asked kind when there is one. */
    static Object positions(Request req) throws Exception {
        List<JSONObject> devices = new ArrayList<>();
        if (req.context.optInt("type") == 3) {
            JSONObject d = req.store.find("devices", "imei", req.context.optString("imei"));
            if (d == null) throw new Refusal("no this device");
            devices.add(d);
        } else {
            JSONArray ids = FunctionConfigDevice.owner(req).getJSONArray("child_uids");
            for (JSONObject d : req.store.rows("devices"))
                if (d.optLong("uid_child") != 0 && Store.contains(ids, d.optLong("uid_child"))) devices.add(d);
        }
        JSONArray list = new JSONArray();
        for (JSONObject d : devices) {
            JSONObject newest = null, newestOfKind = null;
            for (JSONObject p : req.store.findAll("positions", "imei", d.optString("imei"))) {
                if (newest == null || p.optString("report_time").compareTo(newest.optString("report_time")) > 0) newest = p;
                if (p.optInt("kind") == req.context.optInt("position_type")
                        && (newestOfKind == null || p.optString("report_time").compareTo(newestOfKind.optString("report_time")) > 0))
                    newestOfKind = p;
            }
            JSONObject p = newestOfKind != null ? newestOfKind : newest;
            if (p == null) continue;
            JSONObject c = req.store.user(d.optLong("uid_child"));
            list.put(new JSONObject(p.toString()).put("uid_child", String.valueOf(d.optLong("uid_child")))
                    .put("child_name", c == null ? "" : c.optString("real_name")).put("img", c == null ? "" : c.optString("img"))
                    .put("tel", d.optString("phone")).put("product_type_id", d.optInt("product_type_id"))
                    .put("position_type", p.optInt("kind") == 1 ? "GPS" : "LBS").put("group_id", 0));
        }
        return new JSONObject().put("position", list);
    }

    /** Tutors and institutions within radius of (self_lat, self_lng), nearest first, with id above last_id. */
    static Object tutors(Request req) throws Exception {
        JSONObject c = req.context;
        int type = c.optInt("filter_type", 2);
        String text = c.optString("context");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : req.store.rows("tutors")) {
            double d = dist(c.optDouble("self_lat"), c.optDouble("self_lng"), t);
            if (d > c.optInt("radius") || (type != 2 && t.optInt("type") != type) || t.optInt("id") <= c.optInt("last_id")
                    || (!text.isEmpty() && !t.optString("name").contains(text) && !t.optString("cost_info").contains(text)))
                continue;
            if (type != 2 && c.optInt("gender", 2) != 2 && t.optInt("sex") != c.optInt("gender")) continue;
            found.add(new JSONObject(t.toString()).put("distence", (int) d));
        }
        found.sort((x, y) -> x.optInt("distence") - y.optInt("distence"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < found.size() && i < c.optInt("page_size", 50); i++) out.put(found.get(i));
        return out;
    }
}
