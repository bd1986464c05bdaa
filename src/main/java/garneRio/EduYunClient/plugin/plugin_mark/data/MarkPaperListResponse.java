/*
 * Reply to the paper list request: result.list holds one Paper per question to mark, with
 * marked_count out of total_count done so far.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class MarkPaperListResponse extends BaseResponse {
    public PaperListData result;

    public static class PaperListData {
        public Paper[] list;
    }

    public static class Paper {
        public int row_index;
        public int exam_pager_pic_id;
        public String exam_name;
        public String question_name;
        public int marked_count;
        public int total_count;
    }
}
