/*
 * Callback for a single result object of type T, or an error text.
 */
package garneRio.EduYunClient.support.inf;

/**
 * 请求结果：成功时为数据，失败时为null与错误信息
 */
public interface onRequestObjectListener<T> {
    void onRequestObject(T object, String error);
}
