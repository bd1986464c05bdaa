package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Whether a phone number or user id can be bound to the WeChat account (3,261): res 0 refuses with
 * message; uid is the existing user's, 0 for a new number.
 */
public class CheckTelExistsEntity {
    public int res;
    public String message;
    public long uid;

    public static void checkTelExists(Context context, Long tel, int user_type, String appid,
                                      CheckUserExistsResult.OnNetWorkResultListener<CheckTelExistsEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("tel", tel).put("user_type", user_type).put("appid", appid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CheckUserExistsResult.request(context, 261, json, new CheckUserExistsResult.Parser<CheckTelExistsEntity>() {
            @Override
            public CheckTelExistsEntity parse(JSONObject reply) {
                CheckTelExistsEntity entity = new CheckTelExistsEntity();
                entity.res = reply.optInt("res");
                entity.message = reply.optString("message");
                entity.uid = reply.optLong("uid");
                return entity;
            }
        }, listener);
    }
}
