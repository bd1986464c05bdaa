/*
 * Opens one SQLite database per signed-in user, named with the uid from BaseData, and creates the
 * four range tables from their annotated classes.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * 当前用户的成长足迹范围数据库
 */
class GrowthDBHelper extends SQLiteOpenHelper {
    private static final Class<?>[] TABLES = {FilterData.class, ClassSelectData.class, SchoolR.class, SchoolP.class};

    GrowthDBHelper(Context context) {
        // The uid is read when the helper is built, so this helper keeps pointing at that user's
        // file; the application context keeps no Activity alive.
        super(context.getApplicationContext(), "EduYunClient_growth_" + BaseData.getInstance(context).uid + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> table : TABLES)
            db.execSQL(baseDAOImpl.createSql(table));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade runs the same create statements as a fresh install.
        onCreate(db);
    }
}
