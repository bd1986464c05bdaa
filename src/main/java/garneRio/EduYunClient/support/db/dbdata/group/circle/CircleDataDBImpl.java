/*
 * Reads and writes CircleData rows in the database that UserDBHelper opens for the given uid, so
 * each user's circles stay separate.
 */
package garneRio.EduYunClient.support.db.dbdata.group.circle;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * 用户所在的圈子，存在用户自己的数据库中
 */
public class CircleDataDBImpl extends baseDAOImpl<CircleData> {

    public CircleDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(CircleData obj, Cursor cursor) throws IllegalAccessException {
        // Fills the fields from the cursor columns by their column annotations; nothing is mapped
        // by hand.
        fieldsFromCursor(obj, cursor);
    }
}
