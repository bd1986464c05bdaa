/*
 * Parses report reasons from the server and keeps the list of a successful fetch in a static field
 * for the rest of the process. requestAccusationTypes fetches with no listener or loader, only to
 * fill the cache. getAccusationTypes answers from the cache when it is filled and fetches
 * otherwise. Reads and writes of the cache are synchronized on the class. A failed fetch leaves
 * the cache unset, so the next call tries again.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.Loading;

/**
 * A reason a live or a viewer can be reported for, read with 27/ACCUSATION_TYPES. The list is
 * fetched once per run (the live home screen asks for it early) and kept.
 */
public class AccusationType {
    public int type_id;
    public String name;

    /**
     * Stays null until a reply has been fully parsed.
     */
    private static List<AccusationType> sTypes;

    public interface onAccusationTypeListener {
        /** list is null when the fetch failed; message then tells why. */
        void onAccusationType(List<AccusationType> list, String message);
    }

    public AccusationType(JSONObject json) {
        type_id = json.optInt("type_id");
        name = json.optString("name");
    }

    public static void requestAccusationTypes(Context context) {
        request(context, null, null);
    }

    public static void getAccusationTypes(Activity activity, onAccusationTypeListener listener, Loading.LoadUtil loading) {
        List<AccusationType> types;
        synchronized (AccusationType.class) {
            // The reference is read under the lock, and the listener is then called outside it.
            types = sTypes;
        }
        // On a cache hit the listener is called at once on the calling thread, with a null
        // message.
        if (types != null)
            listener.onAccusationType(types, null);
        else
            request(activity, listener, loading);
    }

    private static void request(Context context, final onAccusationTypeListener listener, final Loading.LoadUtil loading) {
        // The task is 0 when there is no loader, and dismissLoad is called only when a loader was
        // given.
        final int task = loading == null ? 0 : loading.showLoad();
        new TcpClient(context, 27, Sub_SchoolLive.ACCUSATION_TYPES, "{}", new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (loading != null)
                    loading.dismissLoad(task);
                List<AccusationType> list = null;
                // The message starts as the raw reply content and stays that way unless parsing
                // fails.
                String message = result.getContent();
                if (result.isSuccessed()) {
                    try {
                        JSONArray array = new JSONObject(result.getContent()).getJSONArray("list");
                        list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++)
                            list.add(new AccusationType(array.getJSONObject(i)));
                        // The cache is set only after every item has parsed, so a JSON error never
                        // stores a partial list.
                        synchronized (AccusationType.class) {
                            sTypes = list;
                        }
                    } catch (JSONException e) {
                        message = "举报类型获取失败";
                    }
                }
                // The listener is null when called through requestAccusationTypes, so the result
                // only fills the cache.
                if (listener != null)
                    listener.onAccusationType(list, message);
            }
        }).start();
    }
}
