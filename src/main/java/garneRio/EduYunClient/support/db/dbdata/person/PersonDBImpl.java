/*
 * Reads and writes contact rows of the PersonData table using the dbHelper, tableName and
 * primarykeys inherited from baseDAOImpl. Every query method opens the database, runs raw SQL, and
 * then either turns each row into a PersonData with ClassFromCursor or reads two columns by
 * position. It closes the cursor and the database in a finally block, so no connection outlives a
 * call. The batch readers take the id list as ready-made SQL text placed inside "in (...)", such
 * as "3,7,12". Errors are only printed, so callers get null or an empty collection, the same as
 * when nothing matched.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

public class PersonDBImpl extends baseDAOImpl<PersonData> {

    public PersonDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /**
     * Column positions cached by ClassFromCursor; -1 means not yet looked up, and only
     * uid_column_index is tested to decide whether the lookup runs.
     */
    private int uid_column_index = -1;
    private int nick_name_column_index = -1;
    private int real_name_column_index = -1;
    private int img_column_index = -1;
    private int img_thumbnail_column_index = -1;
    private int tel_column_index = -1;
    private int tel_published_column_index = -1;
    private int isService_column_index = -1;

    @Override
    protected void ClassFromCursor(PersonData obj, Cursor cursor) throws IllegalAccessException {
        // Positions are taken from the first cursor only and kept for the life of this object.
        // Every later cursor passed here must therefore have the same column order as a "select *"
        // on this table. getNicknamesArray reads its own two-column cursor by position and never
        // comes here.
        if (uid_column_index == -1) {//只初始化一次
            uid_column_index = cursor.getColumnIndex("uid");
            nick_name_column_index = cursor.getColumnIndex("nick_name");
            real_name_column_index = cursor.getColumnIndex("real_name");
            img_column_index = cursor.getColumnIndex("img");
            img_thumbnail_column_index = cursor.getColumnIndex("img_thumbnail");
            tel_column_index = cursor.getColumnIndex("tel");
            tel_published_column_index = cursor.getColumnIndex("tel_published");
            isService_column_index = cursor.getColumnIndex("isService");
        }
        obj.uid = cursor.getLong(uid_column_index);
        obj.nick_name = cursor.getString(nick_name_column_index);
        obj.real_name = cursor.getString(real_name_column_index);
        obj.img = cursor.getString(img_column_index);
        obj.img_thumbnail = cursor.getString(img_thumbnail_column_index);
        obj.tel = cursor.getString(tel_column_index);
        // tel_published and isService are stored as integers and copied unchanged, with no mapping
        // to boolean.
        obj.tel_published = cursor.getInt(tel_published_column_index);
        obj.isService = cursor.getInt(isService_column_index);
    }

    /**
     * Returns the first row whose uid matches, or null when no row matches or the query throws.
     * The uid is passed as a bound argument rather than spliced into the SQL text.
     */
    public PersonData get(Long uid){
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = "select * from " + tableName + " where uid = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            if (cursor.moveToFirst()) {
                PersonData p = new PersonData();
                ClassFromCursor(p, cursor);
                return p;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    //批量替换用户数据
    public void replace(LongSparseArray<PersonData> PersonDatas){
        // A null or empty array returns before any database is opened.
        if (PersonDatas == null || PersonDatas.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // All rows go in one transaction. If any replace throws, setTransactionSuccessful is
            // skipped, and endTransaction then rolls back every row written so far.
            db.beginTransaction();
            // One ContentValues object is reused for every row; setContentValues is called with it
            // on each pass, just before the replace.
            ContentValues values = new ContentValues();
            PersonData personData;
            int size = PersonDatas.size();
            for(int i = 0;i< size;i++){
                personData = PersonDatas.valueAt(i);
                setContentValues(personData,values,null);
                // SQLite replace deletes any row that clashes on a unique key and inserts the new
                // one, so a contact whose uid already exists as the primary key is overwritten,
                // not duplicated.
                db.replace(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction has to run before close. Both run only if the database was opened; a
            // failure in getWritableDatabase leaves db null and skips them.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    //批量获取用户数据
    public LongSparseArray<PersonData> getArray(StringBuilder uids){
        // Keyed by uid, so the result holds at most one entry per id; ids with no stored row
        // simply get no entry.
        LongSparseArray<PersonData> array = new LongSparseArray<>();
        // A null or empty builder skips the query and returns the empty array.
        if (!TextUtils.isEmpty(uids)) {
            StringBuilder sql = new StringBuilder("select * from ")
                    .append(tableName).append(" where uid in (")
                    .append(uids).append(')');
            Cursor c = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql.toString(), null);
                while (c.moveToNext()) {
                    PersonData personData = new PersonData();
                    ClassFromCursor(personData, c);
                    array.put(personData.uid, personData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return array;
    }

	//批量获取用户数据
    public List<PersonData> getPersonDatas(StringBuilder uids){
        // Runs the same query as getArray but keeps the rows in cursor order in a list. For input
        // "3,7" with only 7 stored, the list has one element.
        List<PersonData> datas = new ArrayList<>();
        if (!TextUtils.isEmpty(uids)) {
            StringBuilder sql = new StringBuilder("select * from ")
                    .append(tableName).append(" where uid in (")
                    .append(uids).append(')');
            Cursor c = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql.toString(), null);
                while (c.moveToNext()) {
                    PersonData personData = new PersonData();
                    ClassFromCursor(personData, c);
					datas.add(personData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return datas;
    }
	
    //批量获取名字
    public LongSparseArray<String> getNicknamesArray(StringBuilder ids){
        // Maps primary key to nick_name by reading just two columns, so no PersonData objects are
        // built.
        LongSparseArray<String> array = new LongSparseArray<>();
        if (!TextUtils.isEmpty(ids)) {
            Cursor c = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // The key column comes from primarykeys. This select order puts it at position 0
                // and nick_name at position 1, which the reads below depend on.
                StringBuilder sql = new StringBuilder("select ")
                        .append(primarykeys.get(0)).append(',')
                        .append("nick_name")
                        .append(" from ").append(tableName)
                        .append(" where ").append(primarykeys.get(0))
                        .append(" in(").append(ids).append(')');
                c = db.rawQuery(sql.toString(), null);
                while (c.moveToNext()) {
                    long key = c.getLong(0);
                    String name = c.getString(1);
                    // Rows whose nick_name is null or empty are left out, so a missing key means
                    // there is either no row or no stored nickname.
                    if (!TextUtils.isEmpty(name)) {
                        array.put(key, name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return array;
    }

}
