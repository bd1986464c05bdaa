/*
 * Hands out one cached DAO per uid for honour rows, each backed by its own file named LiveReward_
 * followed by the uid and .db.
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
public class RewardDBImpl extends LiveDAOImpl<RewardResult> {
    private static final Map<Long, RewardDBImpl> instances = new HashMap<>();

    private RewardDBImpl(Context context, long uid) {
        super(new LiveDBHelper(context, "LiveReward_" + uid + ".db", RewardResult.class));
    }

    /**
     * Synchronized lazy creation keyed by uid; entries are never evicted, and the context matters
     * only on the first call for a uid.
     */
    public static synchronized RewardDBImpl getInstance(Context context, long uid) {
        RewardDBImpl impl = instances.get(uid);
        if (impl == null)
            instances.put(uid, impl = new RewardDBImpl(context, uid));
        return impl;
    }
}
