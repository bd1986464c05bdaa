/*
 * Opens a SQLite file under the name and version the caller passes. onUpgrade does nothing, so
 * existing rows survive a version change.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * search_record.db: the search history of the education lists, table search_record(name).
 */
public class SearchRecordDBHelper extends SQLiteOpenHelper {
    public SearchRecordDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets this run against a file that already has the table. Rows get an
        // autoincrement id and a varchar(200) name.
        db.execSQL("create table if not exists search_record(id integer primary key autoincrement, name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
