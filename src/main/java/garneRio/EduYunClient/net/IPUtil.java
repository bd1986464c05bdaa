package garneRio.EduYunClient.net;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Where the app's server is. The address comes from one setting, the system property
 * "eduyun.server" (default http://127.0.0.1:8090), and every other server address the app names
 * is derived from it.
 */
public class IPUtil {
    public static final String SERVER_SETTING = "eduyun.server";
    public static String mIP;
    public static int mPort;

    public interface onGetIPListener {
        void result(String ip, int port);
    }

    public static String getServer() {
        String server = System.getProperty(SERVER_SETTING, "http://127.0.0.1:8090");
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /**
     * Looks the server up and hands its host and port to the listener (an empty host when the
     * setting can't be read).
     */
    public static void getIP(onGetIPListener listener, String version, long uid) {
        Uri uri = Uri.parse(getServer());
        String host = uri.getHost();
        int port = uri.getPort() > 0 ? uri.getPort() : 80;
        if (!TextUtils.isEmpty(host)) {
            mIP = host;
            mPort = port;
        }
        listener.result(host, port);
    }

    public static void clearIP() {
        mIP = null;
        mPort = 0;
    }
}
