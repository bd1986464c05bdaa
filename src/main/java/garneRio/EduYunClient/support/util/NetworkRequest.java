package garneRio.EduYunClient.support.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Requests of the chat and class screens: a class, circle or group looked up by id (a scanned or
 * shared QR code, an invite), and the read mark of a single chat.
 */
public class NetworkRequest {

    /**
     * A looked-up class or group with the user's place in it.
     */
    public static class ScanChatroomQrcodeBean {
        public BaseClass baseClass;
        public int flag;// 1 the user is a member, 0 not (may apply)
        public int user_identity;// 1 owner, 2 admin, 3 member
        public int validate_type;// 0 joins at once, 1 needs the owner's approval
        public int is_full;
        public int is_validated;// the user's application waits for approval
    }

    public interface onScanChatroomQrcodeListener {
        /**
         * bean is null when the request failed (success false, message tells why) or when the
         * class or group does not exist or is dissolved (success true).
         */
        void result(ScanChatroomQrcodeBean bean, String message, boolean success);
    }

    /**
     * Looks up class, circle or group classId (20,45); isFromShare when the id came with a shared
     * link or an invite.
     */
    public static void scanChatroomQrcode(Context context, long classId, boolean isFromShare,
                                          final onScanChatroomQrcodeListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", classId);
            json.put("uid", BaseData.getInstance(context).uid);
            json.put("is_share", isFromShare ? 1 : 0);
            HostImpl.getHostInterface(context).startTcp(context, 20, 45, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.result(null, result.getContent(), false);
                        return;
                    }
                    try {
                        JSONObject reply = new JSONObject(result.getContent());
                        JSONObject info = reply.optJSONObject("class_info");
                        if (info == null) {
                            listener.result(null, "", true);
                            return;
                        }
                        ScanChatroomQrcodeBean bean = new ScanChatroomQrcodeBean();
                        bean.baseClass = new BaseClass(info);
                        bean.flag = reply.optInt("flag");
                        bean.user_identity = reply.optInt("user_identity");
                        bean.validate_type = reply.optInt("validate_type");
                        bean.is_full = reply.optInt("is_full");
                        bean.is_validated = reply.optInt("is_validated");
                        listener.result(bean, "", true);
                    } catch (JSONException e) {
                        listener.result(null, "数据异常", false);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * (Re)connects the current user to the chat server; handler hears when it is ready.
     */
    public static void connectChatServer(Context context, android.os.Handler handler) {
        garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils.getXMPPConnection(context, handler);
    }

    /**
     * Marks the single-chat messages that uid_target sent to uid as read (12,1).
     */
    public static void ChangeMSGStatus(Context context, long uid, long uid_target) {
        HostImpl.getHostInterface(context).startTcp(context, 12, 1,
                "{\"uid\":" + uid + ",\"uid_target\":" + uid_target + "}", null);
    }
}
