/*
 * Builds the server's page addresses on top of IPUtil.getServer(), which has already had any
 * trailing slash removed. Each share link is the server plus "/share/" plus a page name and, for
 * some pages, query values.
 */
package garneRio.EduYunClient.net;

import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;

/**
 * The plain addresses of the server: pages that TcpClient posts to (relative to the server) and
 * share pages (on the server that IPUtil names).
 */
public class NetworkUtils implements NetWorkUtilsInterface {
    public static final String WEB_SYNC_CLASS_LOGIN = "SyncClassLogin.aspx";
    public static final String WEB_SHARE_INFO = "ShareInfo.aspx";

    private static String web() {
        return IPUtil.getServer() + "/share/";
    }

    public static String getShareGrowthUrl(long uid, long growthId) {
        return web() + "growth.html?uid=" + uid + "&id=" + growthId;
    }

    public static String getShareSchoolLiveUrl(long uid, long liveId) {
        return web() + "schoollive.html?uid=" + uid + "&live_id=" + liveId;
    }

    /**
     * Ends in "uid=" so the caller appends the id; getShareShowUrl works the same way.
     */
    @Override
    public String getWebPluginShareChatGroup() {
        return web() + "chatgroup.html?uid=";
    }

    @Override
    public String getShareClassCourse() {
        return web() + "classcourse.html";
    }

    @Override
    public String getShareTeacherPage() {
        return web() + "teacher.html";
    }

    @Override
    public String getShareOto() {
        return web() + "oto.html";
    }

    @Override
    public String getShareShowUrl() {
        return web() + "show.html?uid=";
    }
}
