package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** FunctionConfig.aspx (command 7): settings, devices, avatar. */
public class FunctionConfig {
    public static void register(Backend b) {
        b.handle(7, 70, FunctionConfig::deviceInfo);
        b.handle(7, 78, FunctionConfig::avatar);
        b.handle(7, 79, FunctionConfig::ipCall);
    }

    /** 7,79 {uid}: 1 when the user's school has network calls open ("ip_call" on its schools row), else 0. */
    static Object ipCall(Request req) throws Exception {
        JSONObject u = req.store.user(req.context.optLong("uid", req.uid));
        JSONObject school = u == null ? null : req.store.find("schools", "school_id", u.optInt("school_id"));
        return school == null ? 0 : school.optInt("ip_call");
    }

    /** Device lookup by scanned IMEI (support/bean/DeviceInfo): res 1 with scan_terminal_result, else res 0. */
    static Object deviceInfo(Request req) throws Exception {
        String imei = req.context.optString("imei");
        JSONObject d = imei.isEmpty() ? null : req.store.find("devices", "imei", imei);
        if (d == null)
            return new JSONObject().put("res", 0);
        JSONArray desc = new JSONArray()
                .put(new JSONObject().put("key", "IMEI").put("value", imei))
                .put(new JSONObject().put("key", "型号").put("value", d.optString("product_id")))
                .put(new JSONObject().put("key", "号码").put("value", d.optString("phone")));
        JSONObject info = new JSONObject()
                .put("product_name", d.optString("name"))
                .put("product_id", d.optString("product_id"))
                .put("product_num", imei)
                .put("product_factory", d.optString("product_factory"))
                .put("isbind", d.optLong("uid_child") != 0 ? 1 : 0)
                .put("product_type_id", d.optInt("product_type_id"))
                .put("product_img", d.optString("product_img"))
                .put("product_desc", desc);
        return new JSONObject().put("res", 1).put("scan_terminal_result", info);
    }

    /** Avatar set after the OSS upload (net/Upload_head): stores the url as the user's img. */
    static Object avatar(Request req) throws Exception {
        long uid = req.context.optLong("uid", req.uid);
        String url = req.context.optString("url");
        if (url.isEmpty())
            throw new Refusal("url missing");
        if (req.store.user(uid) == null)
            throw new Refusal("no user " + uid);
        String thumb = thumbnail(url);
        req.store.update("users", "uid", uid, new JSONObject().put("img", url).put("img_thumbnail", thumb));
        return new JSONObject().put("res", 1).put("img", url).put("thumbnail_img", thumb);
    }

    /** The OSS image-processing form of an uploaded picture's url, as its thumbnail. */
    public static String thumbnail(String url) {
        if (url == null || url.isEmpty())
            return "";
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,m_fill,w_120,h_120";
    }
}
