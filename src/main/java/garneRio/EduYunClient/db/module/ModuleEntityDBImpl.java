/*
 * Database access for ModuleEntity rows, kept as one process-wide instance. Rows become objects by
 * copying cursor columns into the entity's annotated fields.
 */
package garneRio.EduYunClient.db.module;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

public class ModuleEntityDBImpl extends baseDAOImpl<ModuleEntity> {
    private static ModuleEntityDBImpl instance;

    private ModuleEntityDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /**
     * Being synchronized, two first callers can't build two instances; using the application
     * context keeps the singleton from holding an Activity.
     */
    public static synchronized ModuleEntityDBImpl getInstance(Context context) {
        if (instance == null)
            instance = new ModuleEntityDBImpl(context.getApplicationContext());
        return instance;
    }

    @Override
    protected void ClassFromCursor(ModuleEntity obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }
}
