/*
 * Loads the school-live personal-centre figures and stores them with the host rather than
 * returning them. getPersonalCenter sends an empty request under main command 27. On success the
 * parsed result goes to the host's setSchoolLivePersonal, and the listener is told only that the
 * call finished, along with a message.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

public class PersonalCenterResult {
    public int fans_count;//粉丝数
    public int concern_count;//关注数
    public int audio_count;//点赞数
    public int anchor_room_id;//主播房间id
    public int apply_status;//申请主播状态
    public int my_gain;//我的分成
    public String mall_web;//商城地址
    public String protocol;//协议

    /**
     * The constructor is private, so instances come only from the reply parsing below; a null
     * object leaves every count at 0 and both strings null.
     */
    private PersonalCenterResult(JSONObject obj) {
        if (obj == null) return;
        fans_count = obj.optInt("fans_count");
        concern_count = obj.optInt("concern_count");
        audio_count = obj.optInt("audio_count");
        anchor_room_id = obj.optInt("anchor_room_id");
        apply_status = obj.optInt("apply_status");
        my_gain = obj.optInt("my_gain");
        // The isNull checks leave mall_web and protocol null when the key is absent or holds JSON
        // null, rather than taking the substitute text optString would give.
        if (!obj.isNull("mall_web")) {
            mall_web = obj.optString("mall_web");
        }
        if (!obj.isNull("protocol")) {
            protocol = obj.optString("protocol");
        }
    }

    public static void getPersonalCenter(Activity context, final onRequestListener listener) {
        JSONObject out = new JSONObject();
        HostImpl.getHostInterface(context).startTcp(context, 27, Sub_SchoolLive.PERSONAL_CENTER, out.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        PersonalCenterResult liveResult = new PersonalCenterResult(new JSONObject(result.getContent()));
                        HostImpl.getHostInterface(context).setSchoolLivePersonal(liveResult);
                        // The listener receives true in every branch; a null message marks
                        // success, "json" marks a parse failure, and any other text is the failed
                        // result's content.
                        if (listener != null) {
                            listener.onResult(true, null);
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onResult(true, "json");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(true, result.getContent());
                    }
                }
            }
        });
    }
}
