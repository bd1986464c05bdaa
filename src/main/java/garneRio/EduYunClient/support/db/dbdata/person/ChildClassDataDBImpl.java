/*
 * Reads and deletes ChildClassData rows in the shared database opened through BaseDBHelper,
 * selecting rows by lists of class ids and parent ids.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * 班级中家长与孩子的关系，存在共用数据库中
 */
public class ChildClassDataDBImpl extends baseDAOImpl<ChildClassData> {

    public ChildClassDataDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(ChildClassData obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }

    /**
     * 获取这些班级（逗号分隔的id）中的孩子
     */
    public List<ChildClassData> get(StringBuilder class_ids) {
        // Empty input returns an empty list without touching the database.
        if (TextUtils.isEmpty(class_ids))
            return new ArrayList<>();
        List<String> args = new ArrayList<>();
        // inArgs returns the text placed inside IN (...) and appends the values bound to it to
        // args.
        String in = inArgs(class_ids, args);
        return rawQuery("select * from " + tableName + " where class_id in (" + in + ")", args.toArray(new String[0]));
    }

    /**
     * 删除这些班级中这些家长（都是逗号分隔的id）的孩子
     */
    public void deleteChild(StringBuilder class_ids, StringBuilder parent_uids) {
        // If either list is empty, nothing is deleted.
        if (TextUtils.isEmpty(class_ids) || TextUtils.isEmpty(parent_uids))
            return;
        List<String> args = new ArrayList<>();
        // Classes must be converted before parents, because the bound values in args have to
        // follow the same order as their placeholders in the where clause.
        String classes = inArgs(class_ids, args);
        String parents = inArgs(parent_uids, args);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(tableName, "class_id in (" + classes + ") and uid_parent in (" + parents + ")",
                    args.toArray(new String[0]));
        } catch (Exception e) {
            // Errors are printed and swallowed, and the database is closed whenever it was opened.
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}
