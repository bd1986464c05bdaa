package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Binds the WeChat account (openid) to a user and logs in (3,263): to the logged-in user, to an
 * existing user proven by password or SMS code, or to a new user made from a phone number, code
 * and password. The listener gets an entity only when it worked (res 1).
 */
public class OneBtnLoginEntity {
    public int res;
    public String token;
    public long uid;

    public static void oneWeiXinBtnLogin(Context context, int user_type, String openid, long tel, long uid,
                                         String code, boolean isLogin, String pwd,
                                         CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_type", user_type).put("openid", openid).put("tel", tel).put("uid", uid)
                    .put("code", code).put("is_login", isLogin ? 1 : 0).put("pwd", pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CheckUserExistsResult.request(context, 263, json, new CheckUserExistsResult.Parser<OneBtnLoginEntity>() {
            @Override
            public OneBtnLoginEntity parse(JSONObject reply) {
                if (reply.optInt("res") != 1)
                    return null;
                OneBtnLoginEntity entity = new OneBtnLoginEntity();
                entity.res = 1;
                entity.token = reply.optString("token");
                entity.uid = reply.optLong("uid");
                return entity;
            }
        }, listener);
    }
}
