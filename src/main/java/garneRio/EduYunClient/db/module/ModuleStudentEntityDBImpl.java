/*
 * The same kind of singleton access object as for ModuleEntity, but for ModuleStudentEntity, whose
 * own @db_table name puts its rows in a separate table with the inherited columns.
 */
package garneRio.EduYunClient.db.module;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

public class ModuleStudentEntityDBImpl extends baseDAOImpl<ModuleStudentEntity> {
    private static ModuleStudentEntityDBImpl instance;

    private ModuleStudentEntityDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /**
     * The first call builds the instance from the application context; later calls return that
     * instance whatever context they pass.
     */
    public static synchronized ModuleStudentEntityDBImpl getInstance(Context context) {
        if (instance == null)
            instance = new ModuleStudentEntityDBImpl(context.getApplicationContext());
        return instance;
    }

    @Override
    protected void ClassFromCursor(ModuleStudentEntity obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }
}
