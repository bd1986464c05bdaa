/*
 * Reads friend-relation rows through baseDAOImpl, whose dbHelper is a UserDBHelper built from the
 * context and the uid given to the constructor. ClassFromCursor maps a full row into RelationData,
 * caching column positions on first use. get fetches one row by primary key, getFriendVersion
 * reads the highest version among friend rows, and getRemarksArray maps ids to non-empty remarks.
 * Each method opens and closes the database itself and only prints errors, returning null, 0 or an
 * empty array instead.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

//好友关系
public class RelationDBImpl extends baseDAOImpl<RelationData> {

    /**
     * The uid is used only to build the UserDBHelper; the query methods below do not filter on it.
     */
    public RelationDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    /**
     * Same caching scheme as the person DAO: -1 means not looked up yet, and only uid_column_index
     * is tested.
     */
    private int uid_column_index = -1;
    private int friend_column_index = -1;
    private int relation_time_db_column_index = -1;
    private int status_column_index = -1;
    private int remark_column_index = -1;
    private int message_allowed_column_index = -1;
    private int view_allowed_column_index = -1;
    private int mode_type_column_index = -1;
	private int version_column_index = -1;

    @Override
    protected void ClassFromCursor(RelationData obj, Cursor cursor) throws IllegalAccessException {
        // Positions come from the first cursor seen and are never refreshed, so later cursors must
        // share its column order. getRemarksArray reads by position and does not pass through
        // here.
        if (uid_column_index == -1) {//只初始化一次
            uid_column_index = cursor.getColumnIndex("uid");
            friend_column_index = cursor.getColumnIndex("friend");
            relation_time_db_column_index = cursor.getColumnIndex("relation_time_db");
            status_column_index = cursor.getColumnIndex("status");
            remark_column_index = cursor.getColumnIndex("remark");
            message_allowed_column_index = cursor.getColumnIndex("message_allowed");
            view_allowed_column_index = cursor.getColumnIndex("view_allowed");
            mode_type_column_index = cursor.getColumnIndex("mode_type");
			version_column_index = cursor.getColumnIndex("version");
        }
        // friend, status and the allowed flags are copied as raw integers; relation_time_db and
        // version are read as longs.
        obj.uid = cursor.getLong(uid_column_index);
        obj.friend = cursor.getInt(friend_column_index);
        obj.relation_time_db = cursor.getLong(relation_time_db_column_index);
        obj.status = cursor.getInt(status_column_index);
        obj.remark = cursor.getString(remark_column_index);
        obj.message_allowed = cursor.getInt(message_allowed_column_index);
        obj.view_allowed = cursor.getInt(view_allowed_column_index);
        obj.mode_type = cursor.getInt(mode_type_column_index);
		obj.version = cursor.getLong(version_column_index);
    }

	//获取Relation
    public RelationData get(long uid){
        // Matches on primarykeys.get(0) rather than a fixed column name, with the uid bound as an
        // argument. Returns null when no row matches or when any exception occurs.
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = "select * from " + tableName + " where " + primarykeys.get(0) + " = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            if (cursor.moveToFirst()) {
                RelationData friend = new RelationData();
                ClassFromCursor(friend, cursor);
                return friend;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

	//获取最大的好友版本号
	public long getFriendVersion() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Only rows with friend not equal to 0 are counted, so non-friend relations never
			// raise the returned version.
			String sql = "select max(version) from " + tableName + " where friend <> 0";
			cursor = db.rawQuery(sql,null);
			// max() yields one row even when no row matches, so this branch is taken whenever the
			// query succeeds. The fallback 0 below is reached only when the query throws or
			// returns no row.
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

    //返回的sparseArray 数值为备注
    //不包括不存在于好友关系中的人
    public LongSparseArray<String> getRemarksArray(StringBuilder ids){
        // ids is SQL list text placed inside in(...), such as "5,9"; a null or empty value skips
        // the query and returns the empty array.
        LongSparseArray<String> array = new LongSparseArray<>();
        if (!TextUtils.isEmpty(ids)) {
            Cursor c = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // The primary key is selected first and remark second, matching the positions 0
                // and 1 read below.
                StringBuilder sql = new StringBuilder("select ")
                        .append(primarykeys.get(0)).append(',')
                        .append("remark")
                        .append(" from ").append(tableName)
                        .append(" where ").append(primarykeys.get(0))
                        .append(" in(").append(ids).append(')');
                c = db.rawQuery(sql.toString(), null);
                while (c.moveToNext()) {
                    long key = c.getLong(0);
                    String data = c.getString(1);
                    // Null or empty remarks are skipped, so only ids with a stored, non-empty
                    // remark appear. Callers must supply another name for the rest, for example
                    // from PersonData.
                    if (!TextUtils.isEmpty(data)) {
                        array.put(key, data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return array;
    }



}
