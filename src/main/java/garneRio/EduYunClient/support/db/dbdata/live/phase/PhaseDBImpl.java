/*
 * Provides one process-wide DAO for phase rows stored in LivePhase.db.
 */
package garneRio.EduYunClient.support.db.dbdata.live.phase;

import android.content.Context;

import garneRio.EduYunClient.support.db.dbdata.live.LiveDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.live.LiveDBHelper;

public class PhaseDBImpl extends LiveDAOImpl<PhaseEntity> {
    private static PhaseDBImpl instance;

    private PhaseDBImpl(Context context) {
        super(new LiveDBHelper(context, "LivePhase.db", PhaseEntity.class));
    }

    /**
     * Synchronized lazy creation; the context is used only on the first call, and later contexts
     * are ignored.
     */
    public static synchronized PhaseDBImpl getInstance(Context context) {
        if (instance == null)
            instance = new PhaseDBImpl(context);
        return instance;
    }
}
