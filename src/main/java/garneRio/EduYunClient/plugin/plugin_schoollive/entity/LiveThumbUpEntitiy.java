/*
 * Sends a like count for a live and reports back how many were taken. An entity is built only when
 * the reply JSON is non-null, and a null listener is allowed.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Likes given to a live (27/THUMB_UP): count is how many of them were taken, which the screens
 * subtract from the likes still to upload.
 */
public class LiveThumbUpEntitiy {
    public int res;
    /**
     * Reads 0 when the reply has no count. For example, with 10 likes pending and a count of 7,
     * the screens keep 3 to upload.
     */
    public int count;

    public static void setLiveThumbUp(Context context, int live_id, int count, final OnNetRequestListener<LiveThumbUpEntitiy> listener) {
        SchoolLiveNetUtils.request(context, Sub_SchoolLive.THUMB_UP, SchoolLiveNetUtils.json("live_id", live_id, "count", count), new SchoolLiveNetUtils.Reply() {
            @Override
            public void onReply(JSONObject json, String message) {
                LiveThumbUpEntitiy entity = null;
                if (json != null) {
                    entity = new LiveThumbUpEntitiy();
                    entity.res = json.optInt("res");
                    entity.count = json.optInt("count");
                }
                // With no listener the reply is simply dropped.
                if (listener != null)
                    listener.onRequest(entity, message);
            }
        });
    }
}
