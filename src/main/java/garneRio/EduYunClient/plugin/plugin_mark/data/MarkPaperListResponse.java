package garneRio.EduYunClient.plugin.plugin_mark.data;

public class MarkPaperListResponse extends BaseResponse {

    public static class Paper {
        public int row_index;
    }
}
