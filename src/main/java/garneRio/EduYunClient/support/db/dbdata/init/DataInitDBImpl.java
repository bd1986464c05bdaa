/*
 * Reads the per-account load-state row from the shared database; get returns the stored row or a
 * fresh one for an unknown account.
 */
package garneRio.EduYunClient.support.db.dbdata.init;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * 各账号的数据初始化状态，存在共用数据库中
 */
public class DataInitDBImpl extends baseDAOImpl<DataInit> {

    public DataInitDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(DataInit obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }

    /**
     * 账号的初始化状态，没有记录时为全0的新记录
     */
    public DataInit get(long uid) {
        // uid is bound as an argument; if several rows matched, the first one is used.
        List<DataInit> list = rawQuery("select * from " + tableName + " where uid = ?", new String[]{String.valueOf(uid)});
        if (!list.isEmpty())
            return list.get(0);
        // The fresh record has every state 0 and is not written to the database here.
        DataInit dataInit = new DataInit();
        dataInit.uid = uid;
        return dataInit;
    }
}
