/*
 * Reads and writes GroupData rows in the database UserDBHelper opens for the given uid, so each
 * user's groups stay separate.
 */
package garneRio.EduYunClient.support.db.dbdata.group.group;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * 用户所在的群组，存在用户自己的数据库中
 */
public class GroupDataDBImpl extends baseDAOImpl<GroupData> {

    public GroupDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(GroupData obj, Cursor cursor) throws IllegalAccessException {
        // Uses the annotations GroupData inherits from CircleData to map the cursor's columns onto
        // its fields.
        fieldsFromCursor(obj, cursor);
    }
}
