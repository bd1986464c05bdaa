/*
 * Asks the server, under main command 27 and the create-video-name subcommand, for the details
 * needed to start a stream, and returns them as one entity. create_video sends an empty JSON
 * object. The reply handler parses the JSON body into a new entity and reports it through the
 * listener. If the request fails or the body is not JSON, it reports null with an error text
 * instead.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class CreateVideoNameEntity implements Serializable {
    public int res;
    public String reason;
    public String name;//推流名称
    public String cover;//封面
    public String protocol;//推流协议
    public String convention;//推流连接

    /**
     * The entity is passed on with a null error whenever the body parses, whatever res holds, so
     * callers must check res and reason themselves.
     */
    public static void create_video(Activity activity, OnNetRequestListener<CreateVideoNameEntity> listener) {
        JSONObject out = new JSONObject();
        new TcpClient(activity, 27, Sub_SchoolLive.CREATE_VEDIO_NAME, out.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject response = new JSONObject(result.getContent());
                        CreateVideoNameEntity entity = new CreateVideoNameEntity();
                        // optInt and optString fill missing keys with 0 and an empty string
                        // instead of throwing; only parsing the body itself can raise
                        // JSONException.
                        entity.res = response.optInt("res");
                        entity.reason = response.optString("reason");
                        entity.name = response.optString("name");
                        entity.cover = response.optString("cover");
                        entity.protocol = response.optString("protocol");
                        entity.convention = response.optString("convention");
                        if (listener != null) {
                            listener.onRequest(entity, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onRequest(null, e.getMessage());
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }
        }).start();
    }

}
