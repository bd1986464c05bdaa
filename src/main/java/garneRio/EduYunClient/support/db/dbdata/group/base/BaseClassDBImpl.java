/*
 * Stores BaseClass rows through the shared DAO base class, adding the image-list conversion around
 * each read and write. Every insert, replace and update override first calls writeformat so
 * imgs_db matches imgs, and each row loaded by ClassFromCursor ends with readformat so imgs is
 * rebuilt. Extra lookups fetch one row by class_id, several rows by a list of ids, and a class_id
 * to is_gag map. The single-row and gag lookups open their own database and close it together with
 * the cursor in finally.
 */
package garneRio.EduYunClient.support.db.dbdata.group.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

public class BaseClassDBImpl extends baseDAOImpl<BaseClass> {
    /**
     * Column positions, resolved once from the first cursor seen; -1 marks them as not yet looked
     * up.
     */
    private int class_id_column_index = -1;
    private int class_type_column_index = -1;
    private int name_column_index = -1;
    private int class_remark_column_index = -1;
    private int creator_column_index = -1;
    private int create_date_db_column_index = -1;
    private int news_column_index = -1;
    private int chatroom_user_count_column_index = -1;
    private int imgs_db_column_index = -1;
    private int class_addr_column_index = -1;
    private int creator_name_column_index = -1;
    private int creator_tel_column_index = -1;
    private int topic_column_index = -1;
    private int is_gag_column_index = -1;

    @Override
    protected void ClassFromCursor(BaseClass o, Cursor cursor) throws IllegalAccessException {
        // Only class_id's index is tested as the flag, and the cached positions are reused for
        // every later cursor, so each query handed to this method must return the same columns in
        // the same order.
        if (class_id_column_index == -1) {
            class_id_column_index = cursor.getColumnIndex("class_id");
            class_type_column_index = cursor.getColumnIndex("class_type");
            name_column_index = cursor.getColumnIndex("name");
            class_remark_column_index = cursor.getColumnIndex("class_remark");
            creator_column_index = cursor.getColumnIndex("creator");
            create_date_db_column_index = cursor.getColumnIndex("create_date_db");
            news_column_index = cursor.getColumnIndex("news");
            chatroom_user_count_column_index = cursor.getColumnIndex("chatroom_user_count");
            imgs_db_column_index = cursor.getColumnIndex("imgs_db");
            class_addr_column_index = cursor.getColumnIndex("class_addr");
            creator_name_column_index = cursor.getColumnIndex("creator_name");
            creator_tel_column_index = cursor.getColumnIndex("creator_tel");
            topic_column_index = cursor.getColumnIndex("topic");
            is_gag_column_index = cursor.getColumnIndex("is_gag");
        }
        o.class_id = cursor.getInt(class_id_column_index);
        o.class_type = cursor.getInt(class_type_column_index);
        o.name = cursor.getString(name_column_index);
        o.class_remark = cursor.getString(class_remark_column_index);
        o.creator = cursor.getLong(creator_column_index);
        o.create_date_db = cursor.getLong(create_date_db_column_index);
        o.news = cursor.getString(news_column_index);
        o.chatroom_user_count = cursor.getInt(chatroom_user_count_column_index);
        o.imgs_db = cursor.getString(imgs_db_column_index);
        o.class_addr = cursor.getString(class_addr_column_index);
        o.creator_name = cursor.getString(creator_name_column_index);
        o.creator_tel = cursor.getString(creator_tel_column_index);
        o.topic = cursor.getString(topic_column_index);
        o.is_gag = cursor.getInt(is_gag_column_index);
        // imgs_db was just copied raw, so readformat turns it back into the imgs list.
        o.readformat();
    }

    public BaseClassDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    @Override
    public long insert(BaseClass o) {
        if (o == null)
            return -1L;
        o.writeformat();
        return super.replace(o);
    }

    @Override
    public void insert(List<BaseClass> list) {
        // A null or empty list is skipped; otherwise each item gets writeformat before the whole
        // batch is passed to super.replace.
        if (list != null && !list.isEmpty()) {
            for (BaseClass o : list) {
                o.writeformat();
            }
            super.replace(list);
        }
    }

    @Override
    public long replace(BaseClass o) {
        if (o == null)
            return -1L;
        o.writeformat();
        return super.replace(o);
    }

    @Override
    public void replace(List<BaseClass> list) {
        if (list != null && !list.isEmpty()) {
            for (BaseClass o : list) {
                o.writeformat();
            }
            super.replace(list);
        }
    }

    @Override
    public void update(BaseClass o, String[] whereclause) {
        // Null objects are ignored; whereclause is handed to the base update unchanged.
        if (o != null) {
            o.writeformat();
            super.update(o, whereclause);
        }
    }

    @Override
    public void update(List<BaseClass> list, String[] whereclause) {
        if (list != null && !list.isEmpty()) {
            for (BaseClass o : list) {
                o.writeformat();
            }
            super.update(list, whereclause);
        }
    }

    /**
     * Returns the first row whose class_id matches, or null when none does or when the query
     * throws; the cursor and database are closed in finally on every path, including the early
     * returns.
     */
    public BaseClass get(int classId) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.query(tableName, null, "class_id = ?",
                    new String[]{String.valueOf(classId)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                BaseClass bean = new BaseClass();
                ClassFromCursor(bean, cursor);
                return bean;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return null;
    }

    public List<BaseClass> get(StringBuilder classArray) {
        // An empty or null builder returns null instead of running a query.
        if (TextUtils.isEmpty(classArray)){
            return null;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(tableName);
        // classArray is pasted into the SQL text as is, so it must hold comma-separated ids:
        // "12,15" gives "select * from <table> where class_id in (12,15)".
        sql.append(" where class_id in (").append(classArray).append(')');
        return rawQuery(sql.toString(), null);
    }

    /**获取数据库中记录的群禁言状况*/
    public SparseIntArray getGags() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        // Created before the query, so an error or an empty table still yields an empty map rather
        // than null.
        SparseIntArray result = new SparseIntArray();
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery("select class_id,is_gag from " + tableName, null);
            while (cursor.moveToNext()){
                // Columns are read by position, 0 for class_id and 1 for is_gag, matching the
                // select list; e.g. a row (7, 1) stores key 7 with value 1.
                result.put(cursor.getInt(0), cursor.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return result;
    }
}
