package garneRio.EduYunClient.plugin.plugin_live.utils;

import garneRio.EduYunClient.net.IPUtil;

public class NetUtil {
    /**
     * The address that a live picture's bare name (as the server keeps it, under "live/") follows.
     */
    public static String getPicPrefix() {
        return IPUtil.getServer() + "/oss/live/";
    }
}
