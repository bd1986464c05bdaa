/*
 * Marking-server reply whose result object declares no fields of its own.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class OriginalPicResponse extends BaseResponse {
    public OriginalPicData result;

    public static class OriginalPicData {
    }
}
