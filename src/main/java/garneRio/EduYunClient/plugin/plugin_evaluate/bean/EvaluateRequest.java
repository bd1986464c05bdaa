/*
 * Provides the shared transport for the college-library beans. It sends a JSON body as command 29
 * with the given sub id and delivers the reply as a JSONObject, or null together with a message.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** A 29/sub request of the college library whose answer comes back parsed. */
class EvaluateRequest {
    static void fetch(Context context, int sub, JSONObject json, final OnResultListener<JSONObject> listener) {
        HostImpl.getHostInterface(context).startTcp(context, 29, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // On failure, the reply content is passed as the message.
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    // The reply must be a JSON object. An exception thrown inside the listener
                    // also lands in the catch, so the listener is then called a second time with
                    // null and the parse-error message.
                    listener.onResult(new JSONObject(result.getContent()), null);
                } catch (Exception e) {
                    listener.onResult(null, "数据解析出错");
                }
            }
        });
    }
}
