/*
 * Describes one membership row keyed by class_id and uid together, with the member's role and
 * kind, and finds the member's profile in DBCache.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.DBCache;

/**
 * 班级、圈子、群组的成员（按class_id与uid），个人资料在PersonData中
 */
@db_table(name = "MemberData")
public class MemberData {
    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;

    @db_primarykey
    @db_column(name = "uid")
    public long uid;

    @db_column(name = "version")
    public long version;

    @db_column(name = "group_card")
    public String group_card;//群名片

    @db_column(name = "user_identity")
    public int user_identity = 4;//0创建者 1一级管理员 2二级管理员 3家长或学生 4成员

    @db_column(name = "type")
    public int type;//0班级 1圈子 2群组

    @db_column(name = "is_student")
    public int is_student;

    public PersonData getPersonData() {
        if (DBCache.personDataArray == null)
            return null;
        return DBCache.personDataArray.get(uid, null);
    }

    /**
     * 群名片优先，其次真名、昵称，最后是uid
     */
    public String getShowName() {
        // Once a profile is cached, its getRealName result is returned even if that is empty; only
        // a member with no cached profile shows the uid, so uid 1001 gives 1001.
        if (!TextUtils.isEmpty(group_card))
            return group_card;
        PersonData personData = getPersonData();
        if (personData != null)
            return personData.getRealName();
        return String.valueOf(uid);
    }
}
