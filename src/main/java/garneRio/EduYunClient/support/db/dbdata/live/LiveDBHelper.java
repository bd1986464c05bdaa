/*
 * Opens a named SQLite file at schema version 1 holding one table, built from a bean class through
 * baseDAOImpl.createSql.
 */
package garneRio.EduYunClient.support.db.dbdata.live;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * 直播模块的数据库：一个库一张表（年级、科目、学段共用，认证草稿按uid分库）
 */
public class LiveDBHelper extends SQLiteOpenHelper {
    private final Class<?> table;

    public LiveDBHelper(Context context, String name, Class<?> table) {
        // The application context is passed on, so the helper does not keep the caller's context.
        super(context.getApplicationContext(), name, null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(baseDAOImpl.createSql(table));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only reruns table creation; existing rows are not migrated.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The create statement runs on every writable open, not just on a new file, so it must
        // tolerate a table that already exists.
        if (!db.isReadOnly())
            onCreate(db);
    }
}
