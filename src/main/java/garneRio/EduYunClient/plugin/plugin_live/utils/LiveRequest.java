package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * A live request (main command 25 unless given) sent with the user's uid and the given key/value
 * pairs; the listener gets the reply's text, or the failure is shown as a message.
 */
public class LiveRequest {
    public interface Listener {
        void onReply(String content);
    }

    public static void post(final Context context, int main, int sub, Listener listener, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(context).uid);
            for (int i = 0; i + 1 < keyValues.length; i += 2)
                json.put((String) keyValues[i], keyValues[i + 1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Listener l = listener;
        HostImpl.getHostInterface(context).startTcp(context, main, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                if (result.isSuccessed())
                    l.onReply(result.getContent());
                else
                    HostImpl.getHostInterface(context).showMessage(result.getContent());
            }
        });
    }

    public static void post(Context context, int sub, Listener listener, Object... keyValues) {
        post(context, 25, sub, listener, keyValues);
    }

    /** The reply as an object ({} when it isn't one). */
    public static JSONObject object(String content) {
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
