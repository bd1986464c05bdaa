/*
 * Callback for a list request: the items, a total count and a message.
 */
package garneRio.EduYunClient.support.inf;

import java.util.List;

/**
 * 列表请求结果：数据、总数与错误信息
 */
public interface onNetRequestListListener<T> {
    void onNetRequestList(List<T> list, int total, String message);
}
