/*
 * Looks up the child wearing a watch by imei on behalf of a given user. The request carries the
 * imei and that user's uid. The answer is cached in DBCache.watchChildren under the imei, and any
 * child profile the server names goes into the person cache and then the database. Listeners are
 * told through dataChange(9) before the caller's listener gets the child.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import org.json.JSONObject;

import java.util.HashMap;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 手表联系人：按imei查询手表及佩戴它的孩子（22,37）
 */
public class IMEI_Impl {
    private final Context context;
    private final long uid;

    public interface onIMEIChildInfoListener {
        void result(IMEIChild child, String info);
    }

    public IMEI_Impl(Context context, long uid) {
        this.context = context;
        this.uid = uid;
    }

    /**
     * The listener is called without a null check, so it must not be null; on any failure it
     * receives a null child and the exception message.
     */
    public void requestIMEIChildInfo(final onIMEIChildInfoListener listener, final String imei) {
        String json;
        try {
            json = new JSONObject().put("imei", imei).put("uid", uid).toString();
        } catch (Exception e) {
            listener.result(null, e.getMessage());
            return;
        }
        HostImpl.getHostInterface(context).startTcp(context, 22, 37, json, new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                IMEIChild child = new IMEIChild();
                final PersonData person;
                try {
                    if (!result.isSuccessed())
                        throw new IllegalStateException(result.getContent());
                    JSONObject object = new JSONObject(result.getContent());
                    child.imei = imei;
                    child.uid = object.optLong("uid");
                    child.name = object.optString("name");
                    // A uid of 0 means no child profile is stored, but the watch entry with uid 0
                    // is still cached and returned.
                    person = child.uid == 0 ? null : FriendImpl.toPerson(object);
                } catch (Exception e) {
                    listener.result(null, e.getMessage());
                    return;
                }
                if (DBCache.watchChildren == null)
                    DBCache.watchChildren = new HashMap<>();
                // A later answer for the same imei replaces the earlier entry.
                DBCache.watchChildren.put(imei, child);
                if (person != null) {
                    final LongSparseArray<PersonData> persons = new LongSparseArray<>();
                    persons.put(person.uid, person);
                    FriendImpl.putPersons(persons);
                    // Only the database write moves to DBThread; the cache update above happens
                    // directly in this callback.
                    DBThread.SEXEC.execute(new Runnable() {
                        @Override
                        public void run() {
                            new PersonDBImpl(context).replace(persons);
                        }
                    });
                }
                DBCacheChange.dataChange(9);
                listener.result(child, null);
            }
        });
    }
}
