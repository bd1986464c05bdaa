package garneRio.EduYunClient.avchat;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Tells the server about a call so that it can push it to the peer's devices (a VoLTE-style ring
 * while the peer's app is not running), and that the call is closed: 25,220 and 25,221.
 */
public class PushVolteEntity {
    public static final int SUB_PUSH_VOLTE = 220;
    public static final int SUB_CLOSE_VOLTE = 221;

    public static void pushVolte(Context context, long chatId, String accid, long targetUid, int chatType) {
        send(context, SUB_PUSH_VOLTE, chatId, accid, targetUid, chatType);
    }

    public static void closeVolte(Context context, long chatId, long targetUid, int chatType) {
        send(context, SUB_CLOSE_VOLTE, chatId, null, targetUid, chatType);
    }

    private static void send(Context context, int sub, long chatId, String accid, long targetUid, int chatType) {
        try {
            JSONObject json = new JSONObject().put("chat_id", chatId).put("uid_target", targetUid).put("chat_type", chatType);
            if (accid != null)
                json.put("accid", accid);
            HostImpl.getHostInterface(context).startTcp(context, 25, sub, json.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
