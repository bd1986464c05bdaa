package garneRio.EduYunClient.plugin.plugin_mark.utils;

/**
 * JavaScript interface that the app shares with the marking report pages (SERVER_WEB_HOST) so they
 * can report analytics events; the pages call no member that the app's code names.
 */
public class AnalyticsWebInterface {
}
