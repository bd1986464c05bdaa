/*
 * Fetches closeness values for a class over TCP and returns them as a map from member uid to
 * value. The short overload fills in the signed-in user's uid. The listener is called once per
 * reply. It gets null when the request fails or the reply is not a JSON array. If an entry fails
 * to parse, the loop stops and the listener gets the entries read so far. If building the request
 * throws, the listener is not called.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 班级成员与某位老师的亲密度（百分比），请求20/160 {class_id, uid}，回复[{uid, closeness}]
 */
public class Closeness {

    public interface onClosenessListener {
        void result(LongSparseArray<Integer> closenesses);
    }

    public static void getCloseness(Context context, int classId, onClosenessListener listener) {
        getCloseness(context, classId, listener, BaseData.getInstance(context).uid);
    }

    public static void getCloseness(Context context, int classId, final onClosenessListener listener, long uid) {
        try {
            JSONObject json = new JSONObject().put("class_id", classId).put("uid", uid);
            HostImpl.getHostInterface(context).startTcp(context, 20, 160, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Stays null unless the call succeeded and the content parsed as a JSON array.
                    LongSparseArray<Integer> sparse = null;
                    if (result.isSuccessed()) {
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            sparse = new LongSparseArray<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                // A missing uid throws and ends the loop with earlier entries
                                // kept; a missing closeness becomes 0.
                                sparse.put(o.getLong("uid"), o.optInt("closeness"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Called on failure too, with null, so callers must check before reading.
                    if (listener != null)
                        listener.result(sparse);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
