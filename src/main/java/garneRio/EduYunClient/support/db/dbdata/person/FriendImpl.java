/*
 * Keeps the friend list and single profiles in step with the server. requestFriends reads the
 * newest local relation version on the database thread and sends it. onFriends then parses the
 * changed relations and profiles, writes them to the database on DBThread, and merges them into
 * the shared DBCache arrays on the main thread, but only if the same user is still logged in.
 * getPersonInfo answers from DBCache when both the relation and the profile are cached; otherwise
 * requestPersonInfo asks the server, caches the result at once and writes it to the database
 * afterwards. toPerson and putPersons are also used by the school and watch lookups.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 好友关系
 */
public class FriendImpl {

    /**
     * 同步好友关系（20,1）：发送本地最大的好友版本号，收到此后改变的关系（friend为0的是已删除的好友）
     */
    public static void requestFriends(final Context context) {
        // The uid is captured before any async step, so later steps read and write that user's
        // relation database and can detect an account switch.
        final long uid = BaseData.getInstance(context).uid;
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                // Reading the version touches the database, so it runs on DBThread; the request
                // itself is then started from the main looper.
                final String json = "{\"version\":" + new RelationDBImpl(context, uid).getFriendVersion() + "}";
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        HostImpl.getHostInterface(context).startTcp(context, 20, 1, json, new onTcpListener() {
                            @Override
                            public void onResult(Context c, TcpResult result) {
                                // The outer context and the captured uid are forwarded, rather
                                // than the callback's context c.
                                onFriends(context, uid, result);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Any failure, whether an unsuccessful result or malformed JSON, calls
     * InitStateChange(context, 16, 1) and stores nothing; success calls it with 2 once the cache
     * is updated.
     */
    private static void onFriends(final Context context, final long uid, TcpResult result) {
        final List<RelationData> relations = new ArrayList<>();
        final LongSparseArray<PersonData> persons = new LongSparseArray<>();
        try {
            if (!result.isSuccessed())
                throw new IllegalStateException(result.getContent());
            JSONArray array = new JSONObject(result.getContent()).getJSONArray("friends");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Entries without a uid (optLong gives 0) are skipped, while entries with friend 0
                // are kept, so deletions still reach the database and the cache.
                if (object.optLong("uid") == 0)
                    continue;
                relations.add(new RelationData(object));
                persons.put(object.optLong("uid"), toPerson(object));
            }
        } catch (Exception e) {
            e.printStackTrace();
            DBCacheImpl.InitStateChange(context, 16, 1);
            return;
        }
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                // Relations go to this user's own relation database, and profiles go to the
                // PersonDBImpl store, which takes no uid.
                new RelationDBImpl(context, uid).replace(relations);
                new PersonDBImpl(context).replace(persons);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If another account logged in while the database work ran, these rows
                        // must not enter that user's cache; the database writes above have already
                        // happened.
                        if (BaseData.getInstance(context).uid != uid)
                            return;
                        putPersons(persons);
                        // The relation array is merged into, not replaced: friends left unchanged
                        // by earlier syncs stay, and changed uids overwrite their entry.
                        if (DBCache.relationArray == null)
                            DBCache.relationArray = new LongSparseArray<>();
                        for (RelationData relation : relations)
                            DBCache.relationArray.put(relation.uid, relation);
                        // dataChange(8) fires only when something changed, but InitStateChange is
                        // reported in either case.
                        if (!relations.isEmpty())
                            DBCacheChange.dataChange(8);
                        DBCacheImpl.InitStateChange(context, 16, 2);
                    }
                });
            }
        });
    }

    /**
     * 个人资料：已缓存的直接返回，否则向服务器请求
     */
    public static void getPersonInfo(Context context, onPersonListener listener, long uid) {
        // A cached relation without a cached profile still triggers a request, and a cache hit
        // passes null as the extended profile, since ex comes only from the server.
        RelationData relation = DBCacheImpl.getRelationData(uid);
        if (relation != null && relation.getPersonData() != null)
            listener.result(relation, null);
        else
            requestPersonInfo(context, listener, uid);
    }

    /**
     * 向服务器请求个人资料（20,2，扩展资料在"ex"中），放入缓存后返回并在数据库线程中保存；失败时返回已缓存的关系
     */
    public static void requestPersonInfo(final Context context, final onPersonListener listener, final long uid) {
        // myuid is the logged-in user, whose relation database receives the row, while uid is the
        // person being looked up.
        final long myuid = BaseData.getInstance(context).uid;
        HostImpl.getHostInterface(context).startTcp(context, 20, 2, "{\"uid\":" + uid + "}", new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                final RelationData relation;
                final LongSparseArray<PersonData> persons = new LongSparseArray<>();
                PersonEx ex;
                try {
                    if (!result.isSuccessed())
                        throw new IllegalStateException(result.getContent());
                    JSONObject object = new JSONObject(result.getContent());
                    relation = new RelationData(object);
                    persons.put(relation.uid, toPerson(object));
                    // An ex value that is missing or JSON null leaves the extended profile null.
                    ex = object.isNull("ex") ? null : new PersonEx(object.getJSONObject("ex"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the listener still gets whatever relation DBCache holds for uid,
                    // possibly null, together with a null extended profile.
                    if (listener != null)
                        listener.result(DBCacheImpl.getRelationData(uid), null);
                    return;
                }
                // The cache is updated before the database write and before the listener runs, so
                // the listener and dataChange(8, 0, uid) receivers already see the new profile.
                putPersons(persons);
                if (DBCache.relationArray == null)
                    DBCache.relationArray = new LongSparseArray<>();
                DBCache.relationArray.put(relation.uid, relation);
                DBCacheChange.dataChange(8, 0, relation.uid);
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        new RelationDBImpl(context, myuid).replace(relation);
                        new PersonDBImpl(context).replace(persons);
                    }
                });
                if (listener != null)
                    listener.result(relation, ex);
            }
        });
    }

    /**
     * 服务器返回的个人资料
     */
    public static PersonData toPerson(JSONObject object) {
        // Fields that are missing or JSON null become Java null, because optString would otherwise
        // return the text null or an empty string; numeric fields default to 0.
        PersonData person = new PersonData();
        person.uid = object.optLong("uid");
        person.nick_name = object.isNull("nick_name") ? null : object.optString("nick_name");
        person.real_name = object.isNull("real_name") ? null : object.optString("real_name");
        person.img = object.isNull("img") ? null : object.optString("img");
        person.img_thumbnail = object.isNull("img_thumbnail") ? null : object.optString("img_thumbnail");
        person.tel = object.isNull("tel") ? null : object.optString("tel");
        person.tel_published = object.optInt("tel_published");
        person.isService = object.optInt("isService");
        return person;
    }

    /**
     * 在主线程中放入缓存
     */
    public static void putPersons(LongSparseArray<PersonData> persons) {
        // personDataArray is created lazily; entries are added or overwritten by uid and never
        // removed here.
        if (DBCache.personDataArray == null)
            DBCache.personDataArray = new LongSparseArray<>();
        for (int i = 0; i < persons.size(); i++)
            DBCache.personDataArray.put(persons.keyAt(i), persons.valueAt(i));
    }
}
