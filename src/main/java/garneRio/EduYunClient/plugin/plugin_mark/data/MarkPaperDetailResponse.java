package garneRio.EduYunClient.plugin.plugin_mark.data;

public class MarkPaperDetailResponse extends BaseResponse {

    public static class PaperQuestion {
        public int exam_pager_pic_id;
        public int question_no_start;
        public int question_no_end;
        /**
         * Comma list of the sub-question full scores, empty when the question has none.
         */
        public String small_num_str;
    }
}
