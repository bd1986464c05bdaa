/*
 * Provides one process-wide DAO for subject rows stored in LiveSubject.db.
 */
package garneRio.EduYunClient.support.db.dbdata.live.subject;

import android.content.Context;

import garneRio.EduYunClient.support.db.dbdata.live.LiveDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.live.LiveDBHelper;

public class SubjectDBImpl extends LiveDAOImpl<SubjectEntity> {
    private static SubjectDBImpl instance;

    private SubjectDBImpl(Context context) {
        super(new LiveDBHelper(context, "LiveSubject.db", SubjectEntity.class));
    }

    /**
     * Synchronized lazy creation; the context is used only on the first call, and later contexts
     * are ignored.
     */
    public static synchronized SubjectDBImpl getInstance(Context context) {
        if (instance == null)
            instance = new SubjectDBImpl(context);
        return instance;
    }
}
