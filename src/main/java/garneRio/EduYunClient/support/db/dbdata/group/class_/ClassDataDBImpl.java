/*
 * Reads and writes ClassData rows in the database UserDBHelper opens for the given uid, so each
 * user's classes stay separate.
 */
package garneRio.EduYunClient.support.db.dbdata.group.class_;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * 用户所在的班级，存在用户自己的数据库中
 */
public class ClassDataDBImpl extends baseDAOImpl<ClassData> {

    public ClassDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(ClassData obj, Cursor cursor) throws IllegalAccessException {
        // Field values come from the cursor through the annotated column names, so a new annotated
        // field needs no change here.
        fieldsFromCursor(obj, cursor);
    }
}
