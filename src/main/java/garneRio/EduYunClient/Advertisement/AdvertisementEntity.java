/*
 * Asks the server for the start screen's advert and, once a reply succeeds and parses, builds a
 * new entity and swaps it into the app object before calling the listener. A failed request or
 * unreadable JSON calls nothing and leaves the previous advert in place.
 */
package garneRio.EduYunClient.Advertisement;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * The start screen's advert (7,260): its picture, the page a tap opens, and whether a tap opens it
 * (oper_type 0). update() keeps it in EduYunClientApp.entity.
 */
public class AdvertisementEntity {
    public String image_url = "";
    public String web_url = "";
    public int oper_type;

    public interface OnUpdateListener {
        void result();
    }

    public static void update(Context context, final OnUpdateListener listener) {
        final EduYunClientApp app = EduYunClientApp.getInstance(context);
        HostImpl.getHostInterface(context).startTcp(context, 7, 260, "{}", new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                // A failed request returns without calling the listener, so app.entity keeps
                // whatever it held before.
                if (!result.isSuccessed())
                    return;
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    AdvertisementEntity entity = new AdvertisementEntity();
                    // optString and optInt give "" and 0 for missing keys, so a reply without
                    // oper_type reads as 0.
                    entity.image_url = json.optString("image_url");
                    entity.web_url = json.optString("web_url");
                    entity.oper_type = json.optInt("oper_type");
                    // The whole entity is replaced before the listener runs, so the listener reads
                    // the new values.
                    app.entity = entity;
                    listener.result();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
