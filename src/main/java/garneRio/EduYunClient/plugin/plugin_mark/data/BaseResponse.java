package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * Envelope of every marking server reply: error_code 0 means success, otherwise reason says why.
 */
public class BaseResponse {
    public int error_code;
    public String reason;
}
