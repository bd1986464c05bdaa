package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Whether a WeChat account (openid) is bound to a user (3,260): uid 0 when it is not; otherwise
 * that user's uid and a token to log in with.
 */
public class CheckUserExistsResult {
    public long uid;
    public String token;

    public interface OnNetWorkResultListener<T> {
        void onResult(T data, String message);
    }

    interface Parser<T> {
        T parse(JSONObject json);
    }

    /**
     * Sends a 3,x request of the account model; the listener gets the parsed reply (null when the
     * parser refuses it or the request failed) and the reply's message.
     */
    static <T> void request(Context context, int sub, JSONObject json, final Parser<T> parser,
                            final OnNetWorkResultListener<T> listener) {
        HostImpl.getHostInterface(context).startTcp(context, 3, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(result.getContent());
                    listener.onResult(parser.parse(reply), reply.optString("message"));
                } catch (Exception e) {
                    listener.onResult(null, "数据异常");
                }
            }
        });
    }

    public static void CheckUserIsExist(Context context, int user_type, String openid,
                                        OnNetWorkResultListener<CheckUserExistsResult> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_type", user_type).put("openid", openid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request(context, 260, json, new Parser<CheckUserExistsResult>() {
            @Override
            public CheckUserExistsResult parse(JSONObject reply) {
                CheckUserExistsResult result = new CheckUserExistsResult();
                result.uid = reply.optLong("uid");
                result.token = reply.optString("token");
                return result;
            }
        }, listener);
    }
}
