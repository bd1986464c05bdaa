/*
 * Sends a gift over a TcpClient request and turns the reply into a SendGiftEntity. The outgoing
 * JSON carries gift_id, the anchor's uid and live_id. The callback passes either null with the
 * transport's text, or the parsed entity with its reason as the message.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Sends a gift to a live's anchor (27/SEND_GIFT). res 1: sent, with the sender's remaining points
 * and the live's new score; res -1: not enough points; otherwise reason says why.
 */
public class SendGiftEntity {
    public int res;
    public String reason;
    public int remain_socre;
    public int score;

    public static void sendGift(Context context, int gift_id, long anchor_uid, int live_id, final OnNetRequestListener<SendGiftEntity> listener) {
        try {
            JSONObject out = new JSONObject().put("gift_id", gift_id).put("uid", anchor_uid).put("live_id", live_id);
            new TcpClient(context, 27, Sub_SchoolLive.SEND_GIFT, out.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // When the request fails, its content becomes the message and no entity is
                    // built.
                    if (!result.isSuccessed()) {
                        listener.onRequest(null, result.getContent());
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        SendGiftEntity entity = new SendGiftEntity();
                        entity.res = json.optInt("res");
                        // isNull is true both for an absent key and for a JSON null, and either
                        // case leaves reason null. A reply without a reason therefore gives the
                        // listener a null message.
                        entity.reason = json.isNull("reason") ? null : json.optString("reason");
                        entity.remain_socre = json.optInt("remain_socre");
                        entity.score = json.optInt("score");
                        listener.onRequest(entity, entity.reason);
                    } catch (JSONException e) {
                        // Content that is not a JSON object ends with a fixed failure message and
                        // no entity.
                        listener.onRequest(null, "送礼失败");
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
