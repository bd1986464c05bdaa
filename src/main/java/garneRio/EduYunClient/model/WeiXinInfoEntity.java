/*
 * Holds the two values the app reads from WeChat's access token reply; both are fixed when the
 * object is built.
 */
package garneRio.EduYunClient.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The WeChat login's access token reply (sns/oauth2/access_token), kept in the preferences.
 */
public class WeiXinInfoEntity implements Serializable {
    private final String access_token;
    private final String openid;

    /**
     * optString gives "" for a missing key, so an error reply yields an empty token and openid
     * rather than null.
     */
    public WeiXinInfoEntity(JSONObject json) {
        access_token = json.optString("access_token");
        openid = json.optString("openid");
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
