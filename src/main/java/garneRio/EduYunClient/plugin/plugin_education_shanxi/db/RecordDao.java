/*
 * Keeps search history strings in the "search_record" table of a local SQLite database opened
 * through SearchRecordDBHelper. One shared instance comes from getInstance, and each method gets a
 * database from the helper for its own call. Names can be added, removed by value, all cleared, or
 * read back as a RecordBean list.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {
    /**
     * Built on the first getInstance call with that call's Context; the Context given in later
     * calls is ignored.
     */
    private static RecordDao instance;
    private SearchRecordDBHelper dbHelper;
    private String table_search_record = "search_record";
    private RecordDao(Context context){
        dbHelper= new SearchRecordDBHelper(context,"search_record.db",null,1);
    }

    public static synchronized RecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new RecordDao(context);
        }
        return instance;
    }

    public void addSearchRecord(String name){
        SQLiteDatabase sd=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("name",name);
        // Nothing checks for an existing row, so repeated searches store duplicate names.
        sd.insert(table_search_record,null,values);
    }

    public void delateSearchRecord(String name){
        SQLiteDatabase sd=dbHelper.getWritableDatabase();
        // Removes every row whose name matches, including duplicates.
        sd.delete(table_search_record,"name = ?",new String[]{name});
    }

    public void delateAll(){
        SQLiteDatabase sd= dbHelper.getWritableDatabase();
        String sql ="delete from search_record";
        sd.execSQL(sql);
    }

    public List<RecordBean> getSearchRecord(){
        List<RecordBean> mRecordBeans = new ArrayList<>();
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        // There is no ORDER BY, so rows come back in whatever order SQLite scans them.
        String sql ="select * from "+ table_search_record;
        Cursor cursor=db.rawQuery(sql,null);
        while (cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            mRecordBeans.add(new RecordBean(name));
        }
        cursor.close();
        return mRecordBeans;
    }

}
