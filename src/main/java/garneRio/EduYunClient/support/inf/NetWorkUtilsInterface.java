package garneRio.EduYunClient.support.inf;

/**
 * The share pages of the web part, each an address that the caller completes with its ids.
 */
public interface NetWorkUtilsInterface {
    String getWebPluginShareChatGroup();

    String getShareClassCourse();

    String getShareTeacherPage();

    String getShareOto();

    String getShareShowUrl();
}
