/*
 * Stores TypeID rows through the generic DAO base, which fills each object column by column. Each
 * writable open runs the SQL built from TypeID's annotations before any query.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The TypeIDs kept in the app's database with the user's publish and filter flags.
 */
public class TypeDBImpl extends baseDAOImpl<TypeID> {

    public TypeDBImpl(Context context) {
        super(new BaseDBHelper(context) {
            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
                // A read-only database skips the statement, since it cannot run it.
                if (!db.isReadOnly())
                    db.execSQL(createSql(TypeID.class));
            }
        });
    }

    @Override
    protected void ClassFromCursor(TypeID obj, Cursor cursor) throws IllegalAccessException {
        // Every column maps straight to an annotated field, so no custom reading is needed.
        fieldsFromCursor(obj, cursor);
    }
}
