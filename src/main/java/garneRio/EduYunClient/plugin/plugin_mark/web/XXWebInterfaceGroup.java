package garneRio.EduYunClient.plugin.plugin_mark.web;

/**
 * Group of the JavaScript interfaces that the marking web pages are given; the app keeps a single
 * instance and no caller uses any member yet.
 */
public class XXWebInterfaceGroup {
}
