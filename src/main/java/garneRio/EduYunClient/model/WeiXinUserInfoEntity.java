/*
 * Maps a WeChat profile reply onto a row keyed by uid. The JSON constructor fills only the profile
 * fields, because the reply has no uid, so uid stays 0 until setUid is called.
 */
package garneRio.EduYunClient.model;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * The WeChat profile (sns/userinfo) of a user's bound WeChat account, one row per user.
 */
@db_table(name = "WeiXinUserInfoEntity")
public class WeiXinUserInfoEntity {
    /**
     * As the primary key, uid keeps the table at one row per user.
     */
    @db_column(name = "uid")
    @db_primarykey
    long uid;

    @db_column(name = "openid")
    String openid;

    @db_column(name = "nickname")
    String nickname;

    @db_column(name = "headimgurl")
    String headimgurl;

    public WeiXinUserInfoEntity() {
    }

    /**
     * Missing keys become "", so every profile field is non-null after this constructor.
     */
    public WeiXinUserInfoEntity(JSONObject json) {
        openid = json.optString("openid");
        nickname = json.optString("nickname");
        headimgurl = json.optString("headimgurl");
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }
}
