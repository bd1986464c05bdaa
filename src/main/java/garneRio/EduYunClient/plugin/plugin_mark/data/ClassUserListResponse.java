/*
 * Marking-server reply whose result object declares no fields of its own.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class ClassUserListResponse extends BaseResponse {
    public StudentListData result;

    public static class StudentListData {
    }
}
