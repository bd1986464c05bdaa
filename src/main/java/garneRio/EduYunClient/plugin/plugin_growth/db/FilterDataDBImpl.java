/*
 * Gives table access to FilterData rows in the per-user growth database, filling each row field by
 * field from the cursor.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * 成长足迹的查看范围与发布范围，存在当前用户的成长足迹数据库中
 */
public class FilterDataDBImpl extends baseDAOImpl<FilterData> {

    public FilterDataDBImpl(Context context) {
        super(new GrowthDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(FilterData obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }
}
