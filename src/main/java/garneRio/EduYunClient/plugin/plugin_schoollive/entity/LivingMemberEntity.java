/*
 * Turns a live room's viewer list into LivingMemberEntity objects. getLivingMember sends live_id
 * through SchoolLiveNetUtils.request, and the reply callback builds one entity per element of the
 * reply's list array before it hands the result to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.inf.onNetRequestListListener;

/**
 * A viewer in a live room, from 27/LIVING_MEMBER or from an IM enter notice.
 */
public class LivingMemberEntity {
    public long uid;
    public String nick_name;
    public String img_thumbnail;

    /**
     * Every field is read with opt*, so a missing key gives 0 for uid and an empty string for the
     * text fields instead of throwing.
     */
    public LivingMemberEntity(JSONObject json) {
        uid = json.optLong("uid");
        nick_name = json.optString("nick_name");
        img_thumbnail = json.optString("img_thumbnail");
    }

    public static void getLivingMember(Context context, int live_id, final onNetRequestListListener<LivingMemberEntity> listener) {
        SchoolLiveNetUtils.request(context, Sub_SchoolLive.LIVING_MEMBER, SchoolLiveNetUtils.json("live_id", live_id), new SchoolLiveNetUtils.Reply() {
            @Override
            public void onReply(JSONObject json, String message) {
                // A null reply is the failure case: the listener gets a null list, a count of 0
                // and the message as the reason.
                if (json == null) {
                    listener.onNetRequestList(null, 0, message);
                    return;
                }
                List<LivingMemberEntity> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("list");
                // A reply without a list array gives an empty list, not a failure, and the count
                // passed on is always the list size.
                for (int i = 0; array != null && i < array.length(); i++)
                    list.add(new LivingMemberEntity(array.optJSONObject(i)));
                listener.onNetRequestList(list, list.size(), null);
            }
        });
    }
}
