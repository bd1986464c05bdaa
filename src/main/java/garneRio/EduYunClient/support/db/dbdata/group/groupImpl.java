/*
 * Downloads one of three lists for the signed-in account (classes, circles or groups) and mirrors
 * it into the per-user database and the static DBCache maps. The list is chosen by a type index of
 * 0, 1 or 2 that picks the matching entry from four parallel arrays. request sends the TCP call
 * and parses the reply in the callback. save then runs on DBThread.SEXEC: it compares server
 * versions with local ones, deletes entries the server no longer lists and writes the new rows. A
 * main-thread Handler then updates DBCache, notifies the listener, and either marks the load state
 * done or passes changed versions to MemberImpl.requestMembers. The uid read at request time
 * travels through every step, so a late result for a previous account is dropped before it touches
 * the cache.
 */
package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

/**
 * 同步用户所在的班级（22,20）、圈子（22,21）、群组（22,33）列表：整表替换本地数据，
 * 再为成员版本号变了的请求成员（MemberImpl.requestMembers）
 */
public class groupImpl {
    /**
     * Parallel arrays indexed by type (0 class, 1 circle, 2 group): the TCP sub-command, the JSON
     * array key in the reply, and the bean whose table holds the rows.
     */
    private static final int[] SUBS = {20, 21, 33};
    private static final String[] KEYS = {"classes", "circles", "groups"};
    private static final Class<?>[] TABLES = {ClassData.class, CircleData.class, GroupData.class};
    /**
     * Indexed by the same type; state 1 is written with this value on failure and state 2 when no
     * member refresh is needed, e.g. a circle sync reports data type 4.
     */
    private static final int[] INIT_TYPES = {2, 4, 8};//DBCacheImpl.InitStateChange的数据类型

    /**
     * The three public entry points differ only in the type index they pass; the listener may be
     * null, since both fail and save check it before use.
     */
    public static void requestClasses(Context context, onRequestListener listener) {
        request(context, 0, listener);
    }

    public static void requestCircles(Context context, onRequestListener listener) {
        request(context, 1, listener);
    }

    public static void requestGroups(Context context, onRequestListener listener) {
        request(context, 2, listener);
    }

    private static void request(final Context context, final int type, final onRequestListener listener) {
        // Read before the request so the main-thread step can tell whether the account changed
        // while the network and database work were in flight.
        final long uid = BaseData.getInstance(context).uid;
        HostImpl.getHostInterface(context).startTcp(context, 22, SUBS[type], "{}", new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                // On a failed call the reply content is passed on as the error message and the
                // load state becomes 1.
                if (!result.isSuccessed()) {
                    fail(context, type, listener, result.getContent());
                    return;
                }
                final List<JSONObject> rows = new ArrayList<>();
                try {
                    JSONArray array = new JSONObject(result.getContent()).getJSONArray(KEYS[type]);
                    for (int i = 0; i < array.length(); i++) {
                        // optInt yields 0 for a missing or non-numeric class_id, so such entries
                        // are dropped and never reach the database or cache.
                        if (array.getJSONObject(i).optInt("class_id") != 0)
                            rows.add(array.getJSONObject(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed body or a missing array key ends the sync with a fixed message,
                    // and nothing local is changed.
                    fail(context, type, listener, "数据解析失败");
                    return;
                }
                // Database work leaves the network callback and runs on DBThread.SEXEC, the same
                // executor that later loads cached members.
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        save(context, uid, type, rows, listener);
                    }
                });
            }
        });
    }

    private static void fail(Context context, int type, onRequestListener listener, String message) {
        // Marks this data type as needing a new request before the listener hears of the failure.
        DBCacheImpl.InitStateChange(context, INIT_TYPES[type], 1);
        if (listener != null)
            listener.onResult(false, message);
    }

    /**
     * 在数据库线程中执行。本地行保留原版本号，成员保存后MemberImpl才写入新版本号
     */
    private static void save(final Context context, final long uid, final int type, List<JSONObject> rows, final onRequestListener listener) {
        // Entries are removed from this map as server rows match them, so after the loop it holds
        // exactly the class_ids the server no longer lists.
        final SparseArray<long[]> local = localRows(context, uid, type);
        final List<BaseClass> bases = new ArrayList<>();
        final List<ClassData> classes = new ArrayList<>();
        final List<CircleData> circles = new ArrayList<>();
        final List<GroupData> groups = new ArrayList<>();
        final List<MemberImpl.ClassMemeberOption> options = new ArrayList<>();
        for (JSONObject row : rows) {
            int class_id = row.optInt("class_id");
            // A class_id with no local row defaults to version 0 and mode_type 0; e.g. a new class
            // with server version 5 yields a member option (id, 0, 5).
            long[] old = local.get(class_id, new long[2]);
            long oldversion = old[0];
            local.remove(class_id);
            int mode_type = row.has("mode_type") ? row.optInt("mode_type") : (int) old[1];//服务器没有时保留本地的消息提醒方式
            long newversion = row.optLong("version");
            // Only rows whose version differs need members fetched: local 3 and server 3 adds
            // nothing, while server 4 adds (id, 3, 4).
            if (newversion != oldversion)
                options.add(new MemberImpl.ClassMemeberOption(class_id, oldversion, newversion));
            // A BaseClass is built for every row whatever the type, so classArray ends up holding
            // all three kinds.
            bases.add(new BaseClass(row));
            if (type == 0) {
                ClassData data = new ClassData(row);
                // The row keeps the local version, so if the member request does not complete, the
                // next sync still sees the mismatch and asks again.
                data.version = oldversion;
                data.mode_type = mode_type;
                classes.add(data);
            } else if (type == 1) {
                CircleData data = new CircleData(row);
                data.version = oldversion;
                data.mode_type = mode_type;
                circles.add(data);
            } else {
                GroupData data = new GroupData(row);
                data.version = oldversion;
                data.mode_type = mode_type;
                groups.add(data);
            }
        }
        //已不在列表中的：删除其本地数据与成员
        MemberDBImpl memberDB = new MemberDBImpl(context, uid);
        for (int i = 0; i < local.size(); i++) {
            deleteRow(context, uid, type, local.keyAt(i));
            memberDB.deleteClass(local.keyAt(i));
        }
        // Only the list for the current type has entries; the other two are passed empty.
        new BaseClassDBImpl(context).replace(bases);
        new ClassDataDBImpl(context, uid).replace(classes);
        new CircleDataDBImpl(context, uid).replace(circles);
        new GroupDataDBImpl(context, uid).replace(groups);
        // Cache maps are changed only on the main thread; bases, classes and local are read there
        // after the database thread has finished writing them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (BaseData.getInstance(context).uid != uid)
                    return;//账号已切换
                // classArray is created lazily and updated entry by entry, because it also holds
                // entries of the other two kinds.
                if (DBCache.classArray == null)
                    DBCache.classArray = new SparseArray<>();
                for (BaseClass base : bases)
                    DBCache.classArray.put(base.class_id, base);
                // Ids the server dropped are removed from both the shared class map and the member
                // cache.
                for (int i = 0; i < local.size(); i++) {
                    DBCache.classArray.remove(local.keyAt(i));
                    if (DBCache.groupMembers != null)
                        DBCache.groupMembers.remove(local.keyAt(i));
                }
                //成员尚未缓存的先从数据库读入缓存（在数据库线程中排在成员更新之前）
                final List<ClassData> initClasses = new ArrayList<>();
                final List<CircleData> initCircles = new ArrayList<>();
                final List<GroupData> initGroups = new ArrayList<>();
                // Unlike classArray, the per-type maps are replaced as a whole. Classes with
                // is_student == 1 go into the student map and all others into the user map.
                if (type == 0) {
                    SparseArray<ClassData> users = new SparseArray<>();
                    SparseArray<ClassData> students = new SparseArray<>();
                    for (ClassData data : classes) {
                        (data.is_student == 1 ? students : users).put(data.class_id, data);
                        // Only entries whose members are not yet in groupMembers are queued to be
                        // loaded from the database.
                        if (!isCached(data.class_id))
                            initClasses.add(data);
                    }
                    DBCache.classUserArray = users;
                    DBCache.classStudentArray = students;
                } else if (type == 1) {
                    DBCache.circleUserArray = new SparseArray<>();
                    for (CircleData data : circles) {
                        DBCache.circleUserArray.put(data.class_id, data);
                        if (!isCached(data.class_id))
                            initCircles.add(data);
                    }
                } else {
                    DBCache.groupUserArray = new SparseArray<>();
                    for (GroupData data : groups) {
                        DBCache.groupUserArray.put(data.class_id, data);
                        if (!isCached(data.class_id))
                            initGroups.add(data);
                    }
                }
                // The change codes are 2, 3 and 4 for class, circle and group.
                DBCacheChange.dataChange(2 + type);
                ChatUtils.joinNewRooms(context);
                // The listener learns of success before member data is refreshed.
                if (listener != null)
                    listener.onResult(true, null);
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        MemberImpl.initClassMember(context, uid, initClasses);
                        MemberImpl.initCircleMember(context, uid, initCircles);
                        MemberImpl.initGroupMember(context, uid, initGroups);
                    }
                });
                // With no version changes the load is complete now. Otherwise
                // MemberImpl.requestMembers receives the old and new versions together with the
                // type.
                if (options.isEmpty())
                    DBCacheImpl.InitStateChange(context, INIT_TYPES[type], 2);
                else
                    MemberImpl.requestMembers(context, uid, options, type);
            }
        });
    }

    /**
     * True only when the member cache exists and already has an entry for this id.
     */
    private static boolean isCached(int class_id) {
        return DBCache.groupMembers != null && DBCache.groupMembers.get(class_id) != null;
    }

    /**
     * 本地各行的成员版本号与消息提醒方式，按class_id
     */
    private static SparseArray<long[]> localRows(Context context, long uid, int type) {
        // On any database error the map comes back empty or partial, so each affected server row
        // is treated as new with version 0 and gets a member request.
        SparseArray<long[]> versions = new SparseArray<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new UserDBHelper(context, uid).getReadableDatabase();
            // The table name comes from TABLES[type], so the query reads the table of the list
            // being synced.
            cursor = db.rawQuery("select class_id,version,mode_type from " + baseDAOImpl.tableName(TABLES[type]), null);
            while (cursor.moveToNext())
                versions.put(cursor.getInt(0), new long[]{cursor.getLong(1), cursor.getLong(2)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return versions;
    }

    /**
     * Errors are printed and swallowed; save still runs the member cleanup and cache removal for
     * that id.
     */
    private static void deleteRow(Context context, long uid, int type, int class_id) {
        SQLiteDatabase db = null;
        try {
            db = new UserDBHelper(context, uid).getWritableDatabase();
            db.delete(baseDAOImpl.tableName(TABLES[type]), "class_id = ?", new String[]{String.valueOf(class_id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}
