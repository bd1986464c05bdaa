/*
 * Hands out one cached DAO per uid for teacher detail rows, each backed by its own file named
 * LiveAuth_ followed by the uid and .db.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import garneRio.EduYunClient.support.db.dbdata.live.LiveDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.live.LiveDBHelper;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

/**
 * 教师认证草稿（每个uid一个库）
 */
public class AuthDBImpl extends LiveDAOImpl<TeacherDetailEntity> {
    /**
     * Instances are never removed, so the DAO for each uid requested stays for the life of the
     * process.
     */
    private static final Map<Long, AuthDBImpl> instances = new HashMap<>();

    private AuthDBImpl(Context context, long uid) {
        super(new LiveDBHelper(context, "LiveAuth_" + uid + ".db", TeacherDetailEntity.class));
    }

    /**
     * Synchronized so two threads asking for the same uid get one instance; the context is used
     * only when that instance is first made.
     */
    public static synchronized AuthDBImpl getInstance(Context context, long uid) {
        AuthDBImpl impl = instances.get(uid);
        if (impl == null)
            instances.put(uid, impl = new AuthDBImpl(context, uid));
        return impl;
    }
}
