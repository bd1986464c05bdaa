/*
 * Syncs the logged-in account's contact data. On the first call for an account it clears the
 * cache, then reads classes, circles, groups, relations, base class rows and persons on
 * DBThread.SEXEC. It fills DBCache on the main thread and finally requests the chosen kinds from
 * the server. When the cache already belongs to the same uid, it skips the local read and requests
 * at once. Kinds are the bit values in TYPES, and DBCache.needRequest holds the kinds to request
 * again and is emptied on every call. DBCacheChange.dataChange signals observers.
 */
package garneRio.EduYunClient.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;
import garneRio.EduYunClient.support.db.dbdata.group.MemberImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.init.DataInitDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.SchoolDataImpl;

/**
 * 通讯录数据的同步：先把本地数据库读入缓存，再向服务器请求学校、班级、圈子、群组与好友
 */
public class DBCacheUtil {
    /**
     * Each kind is a separate bit value, and request tests each one with contains.
     */
    private static final int[] TYPES = {1, 2, 4, 8, 16};//学校、班级、圈子、群组、好友

    /**
     * @param all true 请求全部数据；false 只重新请求失败的数据
     */
    public static void updateData(final Context context, boolean all) {
        // With no logged-in user nothing is requested and the cache is left as it is.
        if (context == null || BaseData.getInstance(context).uid == 0)
            return;
        final long uid = BaseData.getInstance(context).uid;
        final Set<Integer> types = new HashSet<>();
        // All five kinds are requested when asked, when nothing is cached, or when the cache
        // belongs to another uid. For example, after switching from uid 1 to uid 2, dataInit.uid
        // is still 1, so everything is requested even with all false.
        if (all || DBCache.dataInit == null || DBCache.dataInit.uid != uid) {
            for (int type : TYPES)
                types.add(type);
        } else {
            types.addAll(DBCache.needRequest);
        }
        // needRequest is cleared before the new requests, so kinds that fail in this round can be
        // added back.
        DBCache.needRequest.clear();
        // The cache already holds this account, so the local read is skipped and observers get the
        // same final signal the local load sends.
        if (DBCache.dataInit != null && DBCache.dataInit.uid == uid) {
            request(context, types);
            DBCacheChange.dataChange(1);
            return;
        }
        // The cache is cleared before the read is queued, so nothing of the previous account shows
        // while it runs.
        DBCache.clean();
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                loadLocal(context, uid, types);
            }
        });
    }

    private static void request(Context context, Set<Integer> types) {
        if (types.contains(1))
            SchoolDataImpl.requestSchools(context);
        if (types.contains(2))
            groupImpl.requestClasses(context, null);
        if (types.contains(4))
            groupImpl.requestCircles(context, null);
        if (types.contains(8))
            groupImpl.requestGroups(context, null);
        if (types.contains(16))
            FriendImpl.requestFriends(context);
    }

    /**
     * 在数据库线程中读出本账号的数据，在主线程中放入缓存后再请求服务器
     */
    private static void loadLocal(final Context context, final long uid, final Set<Integer> types) {
        final DataInit dataInit = new DataInitDBImpl(context).get(uid);
        final List<ClassData> classes = new ClassDataDBImpl(context, uid).getAll();
        final List<CircleData> circles = new CircleDataDBImpl(context, uid).getAll();
        final List<GroupData> groups = new GroupDataDBImpl(context, uid).getAll();
        final List<RelationData> relations = new RelationDBImpl(context, uid).getAll();
        // Class, circle and group ids share one comma list, such as "3,7,12," trimmed to "3,7,12",
        // so one call reads all their base rows.
        StringBuilder ids = new StringBuilder(), uids = new StringBuilder();
        for (ClassData data : classes)
            ids.append(data.class_id).append(',');
        for (CircleData data : circles)
            ids.append(data.class_id).append(',');
        for (GroupData data : groups)
            ids.append(data.class_id).append(',');
        for (RelationData data : relations)
            uids.append(data.uid).append(',');
        // With no ids, bases is null and classArray is left empty below.
        final List<BaseClass> bases = ids.length() == 0 ? null : new BaseClassDBImpl(context).get(trim(ids));
        final LongSparseArray<PersonData> persons = new PersonDBImpl(context).getArray(trim(uids));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If the account changed during the read, the results and requests are dropped, so
                // one account's rows never enter another's cache.
                if (BaseData.getInstance(context).uid != uid)
                    return;
                // Fresh arrays replace the old ones instead of being merged into them.
                DBCache.classArray = new SparseArray<>();
                for (int i = 0; bases != null && i < bases.size(); i++)
                    DBCache.classArray.put(bases.get(i).class_id, bases.get(i));
                DBCache.classUserArray = new SparseArray<>();
                DBCache.classStudentArray = new SparseArray<>();
                for (ClassData data : classes)
                    (data.is_student == 1 ? DBCache.classStudentArray : DBCache.classUserArray).put(data.class_id, data);
                DBCache.circleUserArray = new SparseArray<>();
                for (CircleData data : circles)
                    DBCache.circleUserArray.put(data.class_id, data);
                DBCache.groupUserArray = new SparseArray<>();
                for (GroupData data : groups)
                    DBCache.groupUserArray.put(data.class_id, data);
                FriendImpl.putPersons(persons);
                DBCache.relationArray = new LongSparseArray<>();
                for (RelationData data : relations)
                    DBCache.relationArray.put(data.uid, data);
                // dataInit is set only after every array is filled, so a later updateData for this
                // uid treats the cache as loaded only once it is complete.
                DBCache.dataInit = dataInit;
                // Observers are signalled only after all arrays and dataInit are in place.
                DBCacheChange.dataChange(2);
                DBCacheChange.dataChange(3);
                DBCacheChange.dataChange(4);
                DBCacheChange.dataChange(8);
                DBCacheChange.dataChange(1);
                //成员在数据库线程中读入，排在同步的成员更新之前
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        MemberImpl.initClassMember(context, uid, classes);
                        MemberImpl.initCircleMember(context, uid, circles);
                        MemberImpl.initGroupMember(context, uid, groups);
                    }
                });
                // Server requests start only after the cache holds the local data and member
                // loading is queued.
                request(context, types);
            }
        });
    }

    private static StringBuilder trim(StringBuilder ids) {
        // Drops the trailing comma; an empty builder is returned unchanged.
        if (ids.length() > 0)
            ids.deleteCharAt(ids.length() - 1);
        return ids;
    }

    /**
     * 删除一个账号的全部通讯录数据（在数据库线程中调用），缓存不变，下次同步时全部重新请求
     */
    public static void deleteAllContacts(Context context, long uid) {
        // Removes the account's whole per-uid database file in one step.
        context.deleteDatabase(UserDBHelper.getDBName(uid));
        DataInit dataInit = new DataInit();
        // Only uid is filled in; it is the key of the DataInit row passed to delete.
        dataInit.uid = uid;
        new DataInitDBImpl(context).delete(dataInit);
    }
}
