/*
 * Holds one row of the RelationData table keyed by the other person's uid. A row is filled either
 * from the database or from a server JSON object, and the person's profile is resolved through
 * DBCache.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Date;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 与某人的关系（好友、备注、消息与动态权限），个人资料在PersonData中
 */
@db_table(name = "RelationData")
public class RelationData {
    @db_primarykey
    @db_column(name = "uid")
    public long uid;

    @db_column(name = "friend")
    public int friend;//0不是好友

    @db_column(name = "relation_time_db")
    public long relation_time_db;

    @db_column(name = "status")
    public int status;

    @db_column(name = "remark")
    public String remark;

    @db_column(name = "message_allowed")
    public int message_allowed;

    @db_column(name = "view_allowed")
    public int view_allowed;

    @db_column(name = "mode_type")
    public int mode_type;//消息提醒方式

    @db_column(name = "version")
    public long version;

    public RelationData() {
    }

    public RelationData(JSONObject object) {
        uid = object.optLong("uid");
        friend = object.optInt("friend");
        // relation_time arrives as text; when getDate returns null, 0 is stored, otherwise
        // milliseconds since the epoch.
        Date time = StringFormatUtil.getDate(object.optString("relation_time"));
        relation_time_db = time == null ? 0 : time.getTime();
        status = object.optInt("status");
        // remark stays null for a missing or JSON null value, so getShowName can fall through to
        // the next choice.
        if (!object.isNull("remark"))
            remark = object.optString("remark");
        message_allowed = object.optInt("message_allowed");
        view_allowed = object.optInt("view_allowed");
        mode_type = object.optInt("mode_type");
        version = object.optLong("version");
    }

    /**
     * Returns null until some profile for this uid has been put into DBCache.
     */
    public PersonData getPersonData() {
        if (DBCache.personDataArray == null)
            return null;
        return DBCache.personDataArray.get(uid, null);
    }

    /**
     * 备注优先，其次昵称，最后是uid
     */
    public String getShowName() {
        // The real name is never consulted here: an empty remark with nick_name Tom shows Tom, and
        // with no cached profile the uid is shown.
        if (!TextUtils.isEmpty(remark))
            return remark;
        PersonData personData = getPersonData();
        if (personData != null && !TextUtils.isEmpty(personData.nick_name))
            return personData.nick_name;
        return String.valueOf(uid);
    }
}
