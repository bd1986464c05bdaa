package garneRio.EduYunClient.net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

/**
 * Plain HTTP requests outside the app's transport (WeChat's OAuth pages, the captcha picture).
 */
public class NetUtils {

    /**
     * GETs url with params (may be null); the callback parses the response off the main thread
     * and hears the result on it.
     */
    public static <T> void okGet(String url, Map<String, String> params, Callback<T> callback) {
        OkHttpUtils.get().url(url).params(params).build().execute(callback);
    }
}
