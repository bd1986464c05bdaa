/*
 * Provides one process-wide DAO for grade rows stored in LiveGrade.db.
 */
package garneRio.EduYunClient.support.db.dbdata.live.grade;

import android.content.Context;

import garneRio.EduYunClient.support.db.dbdata.live.LiveDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.live.LiveDBHelper;

public class GradeDBImpl extends LiveDAOImpl<GradeEntity> {
    private static GradeDBImpl instance;

    private GradeDBImpl(Context context) {
        super(new LiveDBHelper(context, "LiveGrade.db", GradeEntity.class));
    }

    /**
     * Synchronized lazy creation; the context is used only on the first call, and later contexts
     * are ignored.
     */
    public static synchronized GradeDBImpl getInstance(Context context) {
        if (instance == null)
            instance = new GradeDBImpl(context);
        return instance;
    }
}
