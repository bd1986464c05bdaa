package garneRio.EduYunClient.support.db.dbdata.live.teacher;

/**
 * 请求结果：成功时 result 不为 null；失败时为 null，message 为原因
 */
public interface OnResultListener<T> {
    void onResult(T result, String message);
}
