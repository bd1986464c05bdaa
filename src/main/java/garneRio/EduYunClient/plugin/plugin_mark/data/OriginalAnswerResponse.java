/*
 * Marking-server reply whose result object declares no fields of its own.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class OriginalAnswerResponse extends BaseResponse {
    public OriginalAnswerData result;

    public static class OriginalAnswerData {
    }
}
