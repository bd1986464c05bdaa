/*
 * Sends the unbind request for a user type, uid and openid through CheckUserExistsResult.request
 * and hands the reply's res to the listener.
 */
package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Unbinds the user's WeChat account (3,264); res 1 when it was unbound.
 */
public class UnbundingEntity {
    public int res;

    /**
     * Every JSON reply yields an entity whatever its res, so callers must check res == 1
     * themselves. null means the request failed or its reply wasn't JSON.
     */
    public static void unBinding(Context context, int user_type, long uid, String openid,
                                 CheckUserExistsResult.OnNetWorkResultListener<UnbundingEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_type", user_type).put("uid", uid).put("openid", openid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CheckUserExistsResult.request(context, 264, json, new CheckUserExistsResult.Parser<UnbundingEntity>() {
            @Override
            public UnbundingEntity parse(JSONObject reply) {
                UnbundingEntity entity = new UnbundingEntity();
                // A missing res key reads as 0, which is not the success value 1.
                entity.res = reply.optInt("res");
                return entity;
            }
        }, listener);
    }
}
