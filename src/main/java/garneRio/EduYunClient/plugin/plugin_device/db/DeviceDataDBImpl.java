/*
 * Stores and reads DeviceData rows through the generic base DAO, opened on the per-user database
 * chosen by uid. ClassFromCursor fills each object with fieldsFromCursor, and find returns
 * getAll's result unchanged.
 */
package garneRio.EduYunClient.plugin.plugin_device.db;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The user's cached copy of the server's list, in the user's database.
 */
public class DeviceDataDBImpl extends baseDAOImpl<DeviceData> {

    public DeviceDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(DeviceData obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }

    public List<DeviceData> find() {
        return getAll();
    }
}
