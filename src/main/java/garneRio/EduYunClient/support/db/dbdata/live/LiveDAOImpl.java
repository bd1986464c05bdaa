/*
 * Gives live-module DAOs cursor-to-field mapping through fieldsFromCursor. It also provides an
 * execSql helper that opens the helper's writable database, runs one statement and closes the
 * database again.
 */
package garneRio.EduYunClient.support.db.dbdata.live;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * A live table's DAO: the bean's columns by name, and plain statements run with their arguments.
 */
public abstract class LiveDAOImpl<T> extends baseDAOImpl<T> {

    public LiveDAOImpl(LiveDBHelper helper) {
        super(helper);
    }

    @Override
    protected void ClassFromCursor(T obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }

    public void execSql(String sql, Object[] args) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null args array runs the statement without bindings; otherwise the values are
            // bound in order.
            if (args == null)
                db.execSQL(sql);
            else
                db.execSQL(sql, args);
        } catch (Exception e) {
            // Failures are only printed, so a caller cannot tell whether the statement ran.
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}
