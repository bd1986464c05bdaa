/*
 * Callback that reports whether a request succeeded, plus a message to show.
 */
package garneRio.EduYunClient.support.inf;

/**
 * 请求结果：是否成功与提示信息
 */
public interface onRequestBooleanListener {
    void onRequestBooleanResult(boolean isSuccess, String message);
}
