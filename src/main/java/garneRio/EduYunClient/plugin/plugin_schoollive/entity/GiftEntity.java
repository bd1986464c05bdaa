/*
 * Requests the gift catalogue, the user's remaining points and the top-up page, then builds a
 * GiftEntity from the reply. The listener gets either the entity with a null message, or null with
 * a message. For a failed result that message is the reply content. For malformed JSON it is the
 * fixed text "礼物数据错误".
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The live gifts on offer, the user's remaining points and the top-up page: 27/GET_GIFT.
 */
public class GiftEntity {
    /**
     * Starts empty, so a reply without "list" gives an empty catalogue.
     */
    public List<Gift> giftList = new ArrayList<>();
    public int remain_socre;
    public String charge_web;

    public static class Gift {
        public int gift_id;
        public String name;
        public String pic;
        public int score;

        Gift(JSONObject json) {
            gift_id = json.optInt("gift_id");
            name = json.optString("name");
            pic = json.optString("pic");
            score = json.optInt("score");
        }
    }

    public static void getGift(Context context, final OnNetRequestListener<GiftEntity> listener) {
        new TcpClient(context, 27, Sub_SchoolLive.GET_GIFT, "{}", new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onRequest(null, result.getContent());
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    GiftEntity entity = new GiftEntity();
                    JSONArray list = json.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++)
                        entity.giftList.add(new Gift(list.getJSONObject(i)));
                    // The key is read exactly as spelled in the reply, and is 0 when absent.
                    entity.remain_socre = json.optInt("remain_socre");
                    String web = json.optString("charge_web");
                    // the server names its top-up page by path; it lives on the one server setting
                    entity.charge_web = TextUtils.isEmpty(web) || web.contains("://") ? web : IPUtil.getServer() + web;
                    listener.onRequest(entity, null);
                } catch (JSONException e) {
                    listener.onRequest(null, "礼物数据错误");
                }
            }
        }).start();
    }
}
