/*
 * Reads and deletes MemberData rows in the per-user database that UserDBHelper opens for the given
 * uid.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * 班级、圈子、群组的成员，存在用户自己的数据库中
 */
public class MemberDBImpl extends baseDAOImpl<MemberData> {

    public MemberDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(MemberData obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }

    /**
     * 获取这些班级（逗号分隔的id）的成员
     */
    public List<MemberData> getMembers(StringBuilder class_ids) {
        // An empty id list returns an empty list without opening the database.
        if (TextUtils.isEmpty(class_ids))
            return new ArrayList<>();
        List<String> args = new ArrayList<>();
        String in = inArgs(class_ids, args);
        return rawQuery("select * from " + tableName + " where class_id in (" + in + ")", args.toArray(new String[0]));
    }

    /**
     * 删除一个班级的全部成员
     */
    public void deleteClass(int class_id) {
        android.database.sqlite.SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The id is bound as an argument, and an id with no rows deletes nothing.
            db.delete(tableName, "class_id = ?", new String[]{String.valueOf(class_id)});
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers cannot tell whether rows were
            // removed; the database is closed whenever it was opened.
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}
