/*
 * Marking-server reply whose result object declares no fields of its own.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class GetIssueResponse extends BaseResponse {
    public IssueTypeData result;

    public static class IssueTypeData {
    }
}
