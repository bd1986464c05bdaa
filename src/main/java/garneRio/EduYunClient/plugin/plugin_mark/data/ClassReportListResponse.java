/*
 * Marking-server reply whose result object declares no fields of its own.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class ClassReportListResponse extends BaseResponse {
    public ReportListData result;

    public static class ReportListData {
    }
}
