/*
 * Opens a separate SQLite file for each user id, holding the tables of its own class list apart
 * from BaseDBHelper's shared file; it only supplies the file name and the list.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;

import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;

/**
 * 每个用户自己的数据库（按uid分库）：创建其DAO用到的每张表
 */
public class UserDBHelper extends BaseDBHelper {
    static final Class<?>[] TABLES = {ClassData.class, CircleData.class, GroupData.class, MemberData.class,
            RelationData.class, garneRio.EduYunClient.support.bean.ChatMsgInfo.class,
            garneRio.EduYunClient.support.bean.ChildBean.class, garneRio.EduYunClient.support.bean.DeviceData.class};

    public UserDBHelper(Context context, long uid) {
        super(context, getDBName(uid), TABLES);
    }

    /**
     * For example, uid 1001 gives "EduYunClient_1001.db", so each account's rows live in their own
     * file.
     */
    public static String getDBName(long uid) {
        return "EduYunClient_" + uid + ".db";
    }
}
