package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * FunctionAppAbout.aspx: the newest app version (17,1), and the plain URL /HtmlVersion.aspx that
 * names the web pages' version for an app version.
 */
public class FunctionAppAbout {
    public static void register(Backend b) {
        b.handle(17, 1, req -> {
            JSONObject release = req.store.seed().getJSONObject("app_release");
            int asked = req.context.optInt("version");
            return new JSONObject(release.toString()).put("need_update", release.getInt("version_code") > asked ? 1 : 0);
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
