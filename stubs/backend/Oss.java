package backend;

import java.net.URLConnection;

/** Stands in for Aliyun OSS: PUT /oss/<bucket>/<key> keeps the bytes, GET returns them. */
public class Oss {
    public static void register(Backend b) {
        b.route("/oss/", ex -> {
            String key = ex.getRequestURI().getPath().substring("/oss/".length());
            String method = ex.getRequestMethod();
            if ("PUT".equals(method) || "POST".equals(method)) {
                byte[] body = Backend.readAll(ex.getRequestBody());
                b.store().objects().put(key, body);
                ex.getResponseHeaders().set("ETag", "\"" + Store.md5Hex(body).toUpperCase() + "\"");
                Backend.reply(ex, 200, new byte[0]);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] body = b.store().objects().get(key);
                if (body == null) {
                    Backend.reply(ex, 404, "no such object".getBytes());
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(key);
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                if ("HEAD".equals(method)) {
                    ex.sendResponseHeaders(200, -1);
                } else {
                    Backend.reply(ex, 200, body);
                }
            } else {
                Backend.reply(ex, 405, new byte[0]);
            }
        });
    }
}
