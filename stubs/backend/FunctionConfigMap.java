package backend;

import org.json.JSONObject;

/**
 * FunctionConfig.aspx, the map screen's device commands: 7,74 makes a device the child's default one
 * (the child's default_imei), 7,71 makes a watch ring (the device's ring_count goes up), 7,61 sends the
 * remote-monitor order (the device's monitor_uid; the app then dials the watch), 7,97 starts the
 * high-frequency location mode (the device's hfl_start; retcode 1, else retmsg).
 */
public class FunctionConfigMap {
    public static void register(Backend b) {
        b.handle(7, 74, req -> {
            JSONObject d = guarded(req);
            if (d.optLong("uid_child") != req.context.optLong("uid_child"))
                throw new Refusal("该设备不属于该关爱人");
            req.store.update("users", "uid", d.optLong("uid_child"), new JSONObject().put("default_imei", d.optString("imei")));
            return new JSONObject().put("res", 0).put("imei", d.optString("imei"));
        });
        b.handle(7, 71, req -> {
            JSONObject d = guarded(req);
            req.store.update("devices", "imei", d.optString("imei"), new JSONObject().put("ring_count", d.optInt("ring_count") + 1));
            return new JSONObject().put("res", 0).put("imei", d.optString("imei"));
        });
        b.handle(7, 61, req -> {
            JSONObject d = guarded(req);
            req.store.update("devices", "imei", d.optString("imei"), new JSONObject().put("monitor_uid", req.context.optLong("uid")));
            return new JSONObject().put("res", 0).put("imei", d.optString("imei"));
        });
        b.handle(7, 97, req -> {
            JSONObject d;
            try {
                d = guarded(req);
            } catch (Refusal r) {
                return new JSONObject().put("retcode", 0).put("retmsg", r.getMessage());
            }
            req.store.update("devices", "imei", d.optString("imei"), new JSONObject().put("hfl_start", System.currentTimeMillis()));
            return new JSONObject().put("retcode", 1).put("retmsg", "");
        });
    }

    /** The asked device, which must be bound to one of the user's children. */
    static JSONObject guarded(Request req) throws Exception {
        JSONObject d = req.store.find("devices", "imei", req.context.optString("imei"));
        if (d == null)
            throw new Refusal("no this device");
        if (d.optLong("uid_child") == 0 || !Store.contains(FunctionConfigDevice.owner(req).getJSONArray("child_uids"), d.optLong("uid_child")))
            throw new Refusal("您不是该设备的监护人");
        return d;
    }
}
