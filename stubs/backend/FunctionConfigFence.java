package backend;

import org.json.JSONObject;

/** FunctionConfig.aspx 7,30: add (type 0) or edit (type 1) a device's fence (table "fences"); res is the fence id, 0 when none was changed. */
public class FunctionConfigFence {
    public static void register(Backend b) {
        b.handle(7, 30, req -> {
            JSONObject f = req.context.getJSONObject("mt_fence");
            JSONObject d = req.store.find("devices", "imei", f.optString("imei"));
            if (d == null)
                throw new Refusal("no this device");
            if (d.optLong("uid_child") == 0 || !Store.contains(FunctionConfigDevice.owner(req).getJSONArray("child_uids"), d.optLong("uid_child")))
                throw new Refusal("您不是该设备的监护人");
            int type = req.context.optInt("type");
            JSONObject row = new JSONObject().put("imei", f.optString("imei")).put("name", f.optString("name")).put("addr", f.optString("addr"))
                    .put("lat", f.optDouble("lat")).put("lng", f.optDouble("lng")).put("radius", f.optInt("radius"))
                    .put("alarm", f.optInt("alarm")).put("day", f.optString("day")).put("alarm_mode", f.optInt("alarm_mode"));
            long res;
            if (type == 0) {
                res = req.store.nextId("fences");
                req.store.insert("fences", row.put("id", res));
            } else {
                JSONObject old = req.store.find("fences", "id", f.optLong("id"));
                res = old != null && old.optString("imei").equals(f.optString("imei")) ? f.optLong("id") : 0;
                if (res > 0) req.store.update("fences", "id", res, row);
            }
            return new JSONObject().put("res", res).put("type", type);
        });
    }
}
