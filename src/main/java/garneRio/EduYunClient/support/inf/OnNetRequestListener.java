/*
 * Callback for one request result: data of type T, or a message.
 */
package garneRio.EduYunClient.support.inf;

/**
 * 网络请求结果：成功时为数据，失败时为null与错误信息
 */
public interface OnNetRequestListener<T> {
    void onRequest(T data, String message);
}
