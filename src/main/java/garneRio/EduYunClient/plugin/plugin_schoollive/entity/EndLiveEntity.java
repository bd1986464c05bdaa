/*
 * Tells the server that a live session has ended and returns the session summary. endLive sends
 * only live_id, under main command 27 and the end-live subcommand. The reply handler ignores null
 * results and replies tagged with any other command pair, then builds an EndLiveEntity from the
 * JSON body. On res 1 the statistics come from the server, while live_id, title and cover are
 * copied from the caller's arguments; on any other res only reason is read.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class EndLiveEntity implements Serializable {
    public int res;
    public String reason;
    public int live_id;//直播间房间id（整型
    public String title;//直播标题
    public int view_count;//点赞数（直播间总获赞数
    public int score;//直播积分（主播本次直播积分
    public int amazing;//直播甩饼次数（主播本次直播总甩饼次数
    public String time_span;//直播时间长度（后台推流开始到结束的时间长度
    public String cover;//(string)封面
    public String time;//直播时长（主播端计时显示

    public static void endLive(Context context, final int live_id, final String title, final String cover, final OnNetRequestListener<EndLiveEntity> listener) {
        JSONObject out = new JSONObject();
        try {
            out.put("live_id", live_id);
            new TcpClient(context, 27, Sub_SchoolLive.END_LIVE, out.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result is dropped and the listener is not called.
                    if (result == null) {
                        return;
                    }
                    // Both command numbers must match, so only the end-live reply is handled; any
                    // other reply leaves the listener uncalled.
                    if (result.getMaincommond() == 27 && result.getSubcommond() == Sub_SchoolLive.END_LIVE) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject response = new JSONObject(result.getContent());
                                EndLiveEntity endLiveEntity = new EndLiveEntity();
                                endLiveEntity.res = response.optInt("res");
                                if (endLiveEntity.res == 1) {
                                    endLiveEntity.view_count = response.optInt("view_count");
                                    endLiveEntity.score = response.optInt("score");
                                    endLiveEntity.amazing = response.optInt("amazing");
                                    endLiveEntity.time_span = response.optString("time_span");
                                    // These three values are echoed from the endLive arguments,
                                    // not read from the reply, so the summary shows exactly what
                                    // the caller passed in.
                                    endLiveEntity.live_id = live_id;
                                    endLiveEntity.title = title;
                                    endLiveEntity.cover = cover;
                                } else {
                                    endLiveEntity.reason = response.optString("reason");
                                }
                                if (listener != null) {
                                    // On success reason is never assigned, so the second argument
                                    // is null; on a res other than 1 it carries the server's
                                    // reason along with the entity.
                                    listener.onRequest(endLiveEntity, endLiveEntity.reason);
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
                }
            }).start();
        } catch (JSONException e) {
            // If building the request JSON fails, nothing is sent and the listener is never
            // called.
            e.printStackTrace();
        }
    }
}
