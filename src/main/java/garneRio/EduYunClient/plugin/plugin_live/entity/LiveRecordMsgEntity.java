/*
 * Holds one chat message from a replay. It is built only from a server JSON object, because it has
 * no empty constructor. A missing key becomes 0 or an empty string.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import org.json.JSONObject;

/**
 * 直播回放中的一条聊天：videotime 为它在视频中的时刻（秒）
 */
public class LiveRecordMsgEntity {
    public long uid;
    public String nick_name;
    public String content;
    public long videotime;

    public LiveRecordMsgEntity(JSONObject o) {
        uid = o.optLong("uid");
        nick_name = o.optString("nick_name");
        content = o.optString("content");
        videotime = o.optLong("videotime");
    }
}
