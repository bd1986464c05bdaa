/*
 * Builds XMPP packets for outgoing chat messages and reports each one's progress. Every send
 * starts in begin, which fills a new ChatMsgInfo or reuses a resent one. Text and shares go
 * straight to deliver; images and voice go through upload first, which swaps the local file for
 * the uploaded URL; video is handed to Chat_Upload_nonblocking. Each progress step goes through
 * state. state gives it to the one registered listener or, with none set, writes the local
 * history, and in both cases broadcasts ACTION_NEW_MSG.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ttd.chatdemo.MyExtensionElement;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;
import garneRio.EduYunClient.support.util.StrangerChatUtil;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.xmpp.XmppUtils;

/**
 * Sends the chat screen's messages over XMPP: to target@host (chat) or to
 * target@conference.host (groupchat). A new message is reported with state 0, then 2 (sent) or 3
 * (failed); a resent one (msgInfo given) with 1, then 2 or 3. Without a listener the local history
 * is written here.
 */
public class SendMessageUtil {
    /**
     * One static listener for the whole app. Setting it to null sends state changes back to the
     * database path in state.
     */
    private static OnSendMsgStateChangeListener stateListener;

    public interface OnSendMsgStateChangeListener {
        void onStateChange(int state, ChatMsgInfo msgInfo);
    }

    public static void setMsgStateChangeListener(OnSendMsgStateChangeListener listener) {
        stateListener = listener;
    }

    public static void sendTextMessage(Context context, String content, String target, boolean isGroup,
                                       boolean getClassInfo, ChatMsgInfo msgInfo, boolean isOccasion) {
        // Only the application context is passed on, because upload and connection callbacks run
        // later than this call.
        Context app = context.getApplicationContext();
        ChatMsgInfo info = begin(app, msgInfo, target, isGroup, 0);
        // A resent message keeps its stored content; the content argument is used only for a new
        // one.
        if (msgInfo == null)
            info.content = content;
        // 0 reports a new message, which the database path inserts; 1 reports a resend, which it
        // updates.
        state(app, msgInfo == null ? 0 : 1, info);
        deliver(app, info, target, isGroup, isOccasion);
    }

    /** The picture is compressed (pictureSize picks the compression), put under ChatResources/, then sent. */
    public static void sendImageMessage(Context context, String path, String target, boolean isGroup, boolean getClassInfo,
                                        ChatMsgInfo msgInfo, boolean isOccasion, int pictureSize) {
        ChatMsgInfo info = begin(context.getApplicationContext(), msgInfo, target, isGroup, 1);
        // Only a new message takes the given path; a resend uploads its stored file_local again.
        if (msgInfo == null)
            info.file_local = path;
        upload(context.getApplicationContext(), info, msgInfo == null, target, isGroup, isOccasion, new ChatDownloadFileTask(context.getApplicationContext(), pictureSize));
    }

    public static void sendVoiceMessage(Context context, String path, long audioLength, String target, boolean isGroup,
                                        boolean getClassInfo, ChatMsgInfo msgInfo, boolean isOccasion) {
        ChatMsgInfo info = begin(context.getApplicationContext(), msgInfo, target, isGroup, 2);
        if (msgInfo == null) {
            info.file_local = path;
            info.audioLength = String.valueOf(audioLength);
        }
        ChatDownloadFileTask task = new ChatDownloadFileTask(context.getApplicationContext(), 0);
        task.setUploadPath(true);
        upload(context.getApplicationContext(), info, msgInfo == null, target, isGroup, isOccasion, task);
    }

    /** Video: first frame, then the file go to VideoResources/ (Chat_Upload_nonblocking), which sends it. */
    public static void sendVideoMessage(Context context, String path, String preview, String target, boolean isGroup,
                                        boolean getClassInfo, ChatMsgInfo msgInfo, boolean isOccasion) {
        Context app = context.getApplicationContext();
        ChatMsgInfo info = begin(app, msgInfo, target, isGroup, 4);
        if (msgInfo == null) {
            info.file_local = path;
            info.preview = preview == null ? "" : preview;
        }
        // After this first state, the message is handed to Chat_Upload_nonblocking.uploadvideo.
        state(app, msgInfo == null ? 0 : 1, info);
        Chat_Upload_nonblocking.uploadvideo(app, info, isOccasion);
    }

    /** A share goes as type 9 (web share): the title as body, id and image as attachment and preview. */
    public static void sendShareMessageInfo(Context context, ConsultingShareInfo shareInfo, String target, boolean isGroup,
                                            boolean getClassInfo, ChatMsgInfo msgInfo, boolean isOccasion) {
        Context app = context.getApplicationContext();
        ChatMsgInfo info = begin(app, msgInfo, target, isGroup, 9);
        state(app, msgInfo == null ? 0 : 1, info);
        deliver(app, info, target, isGroup, isOccasion);
    }

    /**
     * A new message gets the same clock value as its id and send time. getterName is the own uid,
     * senderName is the target, and groupName is the target only for group chats. New and resent
     * messages both get status 1 before any state is reported.
     */
    private static ChatMsgInfo begin(Context app, ChatMsgInfo msgInfo, String target, boolean isGroup, int type) {
        ChatMsgInfo info = msgInfo != null ? msgInfo : new ChatMsgInfo();
        if (msgInfo == null) {
            info.messageId = System.currentTimeMillis();
            info.sendTimeLong = info.messageId;
            info.bSelf = true;
            info.messageType = type;
            info.getterName = String.valueOf(BaseData.getInstance(app).uid);
            info.senderName = target;
            info.groupName = isGroup ? target : "";
        }
        info.status = 1;
        return info;
    }

    private static void upload(final Context app, final ChatMsgInfo info, boolean isNew, final String target, final boolean isGroup,
                               final boolean isOccasion, ChatDownloadFileTask task) {
        // The start state is reported before the upload begins, so the message already reaches the
        // history or the listener if the upload then fails.
        state(app, isNew ? 0 : 1, info);
        task.setTaskListener(new ChatDownloadFileTask.TaskListener() {
            @Override
            public void progress(int percent, long currentSize, long totalSize) {
            }

            @Override
            public void result(String url) {
                // A URL that is null, empty, or ends with / or with the text null counts as a
                // failed upload. The message goes to status 3 and no packet is sent.
                if (url == null || url.isEmpty() || url.endsWith("/") || url.endsWith("null")) {
                    info.status = 3;
                    state(app, 3, info);
                } else {
                    // The uploaded URL replaces content, which deliver then sends as the
                    // attachment.
                    info.content = url;
                    deliver(app, info, target, isGroup, isOccasion);
                }
            }
        });
        // The upload is given the local file path.
        task.execute(info.file_local);
    }

    private static void deliver(Context app, ChatMsgInfo info, String target, boolean isGroup, boolean isOccasion) {
        Message message = new Message(isGroup ? target + "@conference." + ChatUtils.getXMPPHost()
                : target + "@" + ChatUtils.getXMPPHost(), isGroup ? Message.Type.groupchat : Message.Type.chat);
        // Only single chats flagged as occasion carry tempchat and the user element. They also
        // carry identity teacher when StrangerChatUtil.isNoForbidUser approves the target; a
        // target that is not a number skips only that last element.
        if (!isGroup && isOccasion) {
            message.addExtension(new MyExtensionElement("tempchat", "1"));
            message.addExtension(XmppUtils.createUserExtensionElement(app));
            try {
                if (StrangerChatUtil.isNoForbidUser(Long.parseLong(target)))
                    message.addExtension(new MyExtensionElement("identity", "teacher"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Text (type 0) is a bare body. Every other type also carries its type and an attachment:
        // shares send shareId, the others send content. A preview is added only for shares with a
        // non-empty shareImg.
        if (info.messageType != 0) {
            message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(info.messageType)));
            String content = info.messageType == 9 ? info.shareId : info.content;
            message.addExtension(new MyExtensionElement("cg_cmd_attachment_content", content));
            if (info.messageType == 9 && !info.shareImg.isEmpty())
                message.addExtension(new MyExtensionElement("cg_cmd_attachment_preview", info.shareImg));
        }
        // Shares put their title in the body; every other type repeats content.
        message.setBody(info.messageType == 9 ? info.shareTitle : info.content);
        // The packet id is stored on the message before sending, so state writes it into the
        // history.
        info.packetId = message.getPacketID();
        // The handler is the retry path. When the connection code reports arg1 6, it calls deliver
        // again, which builds a new packet; any other report marks the message failed.
        XMPPConnection connection = ChatUtils.getXMPPConnection(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.arg1 == 6)
                    deliver(app, info, target, isGroup, isOccasion);
                else
                    state(app, info.status = 3, info);
            }
        });
        if (connection == null)
            return;//sent, or marked failed, when the connection is made
        // Starts as failed, so only a send that returns normally moves it to 2.
        int state = 3;
        try {
            // The from address is set to the connection's own user.
            message.setFrom(connection.getUser());
            connection.sendPacket(message);
            state = 2;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        info.status = state;
        state(app, state, info);
    }

    /**
     * With a listener registered, the listener alone handles the state and nothing is written
     * here. Otherwise state 0 inserts the row, and every other state updates only status, packetId
     * and content. The broadcast is sent in both cases.
     */
    private static void state(Context context, int state, ChatMsgInfo info) {
        if (stateListener != null) {
            stateListener.onStateChange(state, info);
        } else {
            ChatDBImpl db = new ChatDBImpl(context, BaseData.getInstance(context).uid);
            if (state == 0)
                db.insert(info);
            else
                db.update(info, new String[]{"status", "packetId", "content"});
        }
        context.sendBroadcast(new Intent(ReceiveMessageUtil.ACTION_NEW_MSG));
    }
}
