/*
 * Asks the server, on a background thread, which web-page version goes with an app version, and
 * stores the answer as the int "version" in the "html_version" preferences. One shared instance
 * holds those preferences. A failed request leaves the stored value as it was.
 */
package garneRio.EduYunClient.webView.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.support.util.FileUtil;

/**
 * Keeps track of the version of the web pages that the app shows: asks the server which version
 * goes with this app version and keeps the answer (preferences "html_version").
 */
public class HtmlCopyUtil {
    private static HtmlCopyUtil instance;
    private final SharedPreferences sp;

    private HtmlCopyUtil(Context context) {
        // Holding the application context keeps a passed activity from being kept alive by the
        // singleton.
        sp = context.getApplicationContext().getSharedPreferences("html_version", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so threads calling at once still get one instance.
     */
    public static synchronized HtmlCopyUtil getInstance(Context context) {
        if (instance == null)
            instance = new HtmlCopyUtil(context);
        return instance;
    }


    /**
     * Returns at once and gives no callback; the result only shows in the preferences later. For
     * app version 12 it asks IPUtil.getServer() + "/HtmlVersion.aspx?version=12".
     */
    public void requestNewHtmlVersion(final int appVersion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    connection = (HttpURLConnection) new URL(IPUtil.getServer()
                            + "/HtmlVersion.aspx?version=" + appVersion).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 stores nothing; the finally block still cleans up.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return;
                    in = connection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // Reads the whole body in 1 KB chunks until the stream ends.
                    while ((len = in.read(buffer)) > 0)
                        bos.write(buffer, 0, len);
                    in.close();
                    // optInt gives 0 when "version" is missing or not a number, and that 0 is
                    // stored. Text that is not JSON throws, so nothing is stored.
                    int version = new JSONObject(bos.toString("UTF-8")).optInt("version");
                    sp.edit().putInt("version", version).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream and the connection on every exit: success, early return or
                    // exception.
                    FileUtil.closeQuietly(in);
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }).start();
    }
}
