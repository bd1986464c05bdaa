package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * FunctionAppAbout.aspx: the newest app version (17,1), the plain URL /HtmlVersion.aspx that
 * names the web pages' version for an app version, and the settings' pages under /home/ (update log,
 * about us, feedback), each a plain page that names what it is.
 */
public class FunctionAppAbout {
    public static void register(Backend b) {
        b.handle(17, 1, req -> {
            JSONObject release = req.store.seed().getJSONObject("app_release");
            int asked = req.context.optInt("version");
            return new JSONObject(release.toString()).put("need_update", release.getInt("version_code") > asked ? 1 : 0);
        });
        b.route("/home/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/home/".length());
            String title = name.equals("updatelog.html") ? "更新日志" : name.equals("aboutus.html") ? "关于我们"
                    : name.equals("feedback.html") ? "意见反馈" : null;
            // The three known pages only get a placeholder page that shows the page title, not the
            // server's real page content.
            if (title == null)
                Backend.reply(ex, 404, new byte[0]);
            else
                Backend.reply(ex, 200, ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + title
                        + "（服务器网页，此处为占位页）</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        b.route("/HtmlVersion.aspx", ex -> {
            try {
                htmlVersion(b, ex);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static void htmlVersion(Backend b, HttpExchange ex) throws IOException, JSONException {
        JSONObject release = b.store().seed().getJSONObject("app_release");
        String query = ex.getRequestURI().getQuery();
        int asked = query != null && query.startsWith("version=") ? Integer.parseInt(query.substring(8)) : 0;
        int version = asked >= release.getInt("version_code") ? release.getInt("html_version") : 0;
        Backend.reply(ex, 200, new JSONObject().put("version", version).toString().getBytes(StandardCharsets.UTF_8));
    }
}
