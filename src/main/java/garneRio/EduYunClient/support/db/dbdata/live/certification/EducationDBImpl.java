/*
 * Hands out one cached DAO per uid for teaching-experience rows, each backed by its own file named
 * LiveEducation_ followed by the uid and .db.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import garneRio.EduYunClient.support.db.dbdata.live.LiveDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.live.LiveDBHelper;

/**
 * 教师认证草稿（每个uid一个库）
 */
public class EducationDBImpl extends LiveDAOImpl<EducationSpResult> {
    private static final Map<Long, EducationDBImpl> instances = new HashMap<>();

    private EducationDBImpl(Context context, long uid) {
        super(new LiveDBHelper(context, "LiveEducation_" + uid + ".db", EducationSpResult.class));
    }

    /**
     * Synchronized lazy creation keyed by uid; entries are never evicted, and the context matters
     * only on the first call for a uid.
     */
    public static synchronized EducationDBImpl getInstance(Context context, long uid) {
        EducationDBImpl impl = instances.get(uid);
        if (impl == null)
            instances.put(uid, impl = new EducationDBImpl(context, uid));
        return impl;
    }
}
