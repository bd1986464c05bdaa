package garneRio.EduYunClient.support.util;

import garneRio.EduYunClient.support.db.dbdata.DBCache;

//陌生人聊天
public class StrangerChatUtil {

    /** A member of the user's schools: never blocked as a stranger, and may be called. */
    public static boolean isNoForbidUser(long uid) {
        return DBCache.schoolmemberuids != null && DBCache.schoolmemberuids.contains(uid);
    }
}
