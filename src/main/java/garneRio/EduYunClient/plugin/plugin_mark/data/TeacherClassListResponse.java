/*
 * Marking-server reply whose result object declares no fields of its own.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class TeacherClassListResponse extends BaseResponse {
    public ClassListData result;

    public static class ClassListData {
    }
}
