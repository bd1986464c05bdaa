/*
 * A second success-and-message callback, whose method is named onResult.
 */
package garneRio.EduYunClient.support.inf;

/**
 * 请求结果：是否成功与提示信息
 */
public interface onRequestListener {
    void onResult(boolean success, String message);
}
