/*
 * Process-wide access object for WeiXinUserInfoEntity rows, built on the application context.
 * Cursor rows are copied into the entity's annotated fields.
 */
package garneRio.EduYunClient.model;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

public class WeiXinUserInfoEntityDBImpl extends baseDAOImpl<WeiXinUserInfoEntity> {
    private static WeiXinUserInfoEntityDBImpl instance;

    private WeiXinUserInfoEntityDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /**
     * Synchronized lazy creation; the first context decides the helper, and later calls return the
     * same instance.
     */
    public static synchronized WeiXinUserInfoEntityDBImpl getInstance(Context context) {
        if (instance == null)
            instance = new WeiXinUserInfoEntityDBImpl(context.getApplicationContext());
        return instance;
    }

    @Override
    protected void ClassFromCursor(WeiXinUserInfoEntity obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }
}
