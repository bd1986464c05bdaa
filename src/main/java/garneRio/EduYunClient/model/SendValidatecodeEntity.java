/*
 * Builds the code request body from the phone number and sends it through
 * CheckUserExistsResult.request. The reply becomes an entity that holds only res.
 */
package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends a verification code by SMS to a phone number (3,262). res: 1 sent, -1 asked too often,
 * -3 not sent.
 */
public class SendValidatecodeEntity {
    /**
     * Stays 0 when the reply has no res key, since optInt defaults to 0.
     */
    public int res;

    public static void sendVaildateCode(Context context, long tel,
                                        CheckUserExistsResult.OnNetWorkResultListener<SendValidatecodeEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("tel", tel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This parser never returns null, so a refused request still arrives as an entity carrying
        // its res. The listener gets null only when the request failed or the reply wasn't JSON.
        CheckUserExistsResult.request(context, 262, json, new CheckUserExistsResult.Parser<SendValidatecodeEntity>() {
            @Override
            public SendValidatecodeEntity parse(JSONObject reply) {
                SendValidatecodeEntity entity = new SendValidatecodeEntity();
                entity.res = reply.optInt("res");
                return entity;
            }
        }, listener);
    }
}
