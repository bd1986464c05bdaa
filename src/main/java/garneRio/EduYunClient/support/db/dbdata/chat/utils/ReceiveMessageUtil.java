/*
 * Turns each chat or room Message that reaches a connection into a stored ChatMsgInfo. listen
 * attaches a Message-only PacketListener, and receive filters the message, fills the record from
 * body and extensions, inserts it, then posts to the main thread to append it to the cached list
 * and call every registered listener. Listener registration shares one list guarded by its own
 * monitor, and newId hands out unique, increasing ids that also serve as receive times.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ttd.chatdemo.MyExtensionElement;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.data.ReceiveMessageListenerData;

/**
 * The receiving side: each chat or room message that reaches a user's connection is stored as a
 * ChatMsgInfo in that user's ChatDBImpl, added to the open chat list, broadcast as
 * garneRio.EduYunClient.Action.NewMsg and handed to the registered listeners on the main thread.
 */
public class ReceiveMessageUtil {
    /**
     * Broadcast after each stored message and by MessageUtil after read marks change.
     */
    public static final String ACTION_NEW_MSG = "garneRio.EduYunClient.Action.NewMsg";
    /**
     * Guarded by its own monitor; dispatch copies it first, so a listener may add or remove itself
     * from inside its callback.
     */
    private static final List<ReceiveMessageListenerData> listeners = new ArrayList<>();
    /**
     * Last id handed out by newId; only read and written inside that synchronized method.
     */
    private static long lastId;

    /**
     * sendReceipt is passed as false by receive, and isStrangers is true only for a temp chat from
     * a non-friend.
     */
    public interface OnReceiveMessageListener {
        void onReceiveMessage(ChatMsgInfo msgInfo, boolean sendReceipt, boolean isStrangers);
    }

    /**
     * Null and already-present entries (by equals) are ignored.
     */
    public static void addMsgReceiveListener(ReceiveMessageListenerData data) {
        synchronized (listeners) {
            if (data != null && !listeners.contains(data))
                listeners.add(data);
        }
    }

    public static void removeMsgReceiveListener(ReceiveMessageListenerData data) {
        synchronized (listeners) {
            listeners.remove(data);
        }
    }

    /**
     * The type filter passes only Message packets, which makes the cast in processPacket valid.
     */
    static void listen(final Context context, XMPPConnection connection, final long uid) {
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                receive(context, uid, (Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
    }

    /**
     * Current time in ms, bumped past the previous id when needed: two messages in the same ms
     * 1000 get 1000 and 1001, and a clock moved back still yields lastId + 1.
     */
    private static synchronized long newId() {
        lastId = Math.max(System.currentTimeMillis(), lastId + 1);
        return lastId;
    }

    /** Stores and announces one message received by user uid; returns it, or null when skipped. */
    public static ChatMsgInfo receive(Context context, long uid, Message message) {
        // Messages with no body or sender, or of any type other than chat and groupchat, are
        // neither stored nor announced.
        if (message.getBody() == null || message.getFrom() == null
                || (message.getType() != Message.Type.chat && message.getType() != Message.Type.groupchat))
            return null;
        ChatMsgInfo info = new ChatMsgInfo();
        String from = message.getFrom();
        if (message.getType() == Message.Type.groupchat) {
            info.groupName = StringUtils.parseName(from);
            info.senderName = StringUtils.parseResource(from);
            if (TextUtils.isEmpty(info.senderName) || info.senderName.equals(String.valueOf(uid)))
                return null;//房间回显自己的消息
        } else {
            info.senderName = StringUtils.parseName(from);
        }
        info.getterName = String.valueOf(uid);
        // A missing, empty or non-numeric type extension gives type 0, plain text.
        String type = MyExtensionElement.getContent(message.getExtensions(), "cg_cmd_msg_type");
        try {
            info.messageType = TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type);
        } catch (NumberFormatException e) {
            info.messageType = 0;
        }
        if (info.messageType == 11)
            return null;//直播间消息 (XmppIMUtils)
        // The cg_cmd_attachment_content extension is preferred, with attachment as the fallback.
        String attachment = MyExtensionElement.getContent(message.getExtensions(), "cg_cmd_attachment_content");
        if (attachment == null)
            attachment = MyExtensionElement.getContent(message.getExtensions(), "attachment");
        // The attachment replaces the body only for non-zero types; type 0 always keeps the body.
        info.content = info.messageType != 0 && attachment != null ? attachment : message.getBody();
        String preview = MyExtensionElement.getContent(message.getExtensions(), "cg_cmd_attachment_preview");
        info.preview = preview == null ? "" : preview;
        info.packetId = message.getPacketID();
        info.messageId = newId();
        // The receive time is the id itself, so sorting by either gives the same order.
        info.sendTimeLong = info.messageId;
        info.status = 2;
        // The chat key is the room name for room messages and the sender uid otherwise; it picks
        // both the cached list and the read check.
        String id = TextUtils.isEmpty(info.groupName) ? info.senderName : info.groupName;
        // A message arriving in the chat on screen is stored already read.
        info.isRead = ChatUtils.isChatOpen(id) ? 1 : 0;
        // The row is inserted before any UI work, so it is stored even when the user is no longer
        // current.
        new ChatDBImpl(context, uid).insert(info);
        // A stranger is only a one-to-one message carrying the tempchat extension from a sender
        // isFriend does not confirm.
        final boolean stranger = TextUtils.isEmpty(info.groupName)
                && MyExtensionElement.getContent(message.getExtensions(), "tempchat") != null && !isFriend(info.senderName);
        final ChatMsgInfo received = info;
        // Checked against the logged-in user now; a connection of another uid still stores the
        // message but skips the main-thread update.
        final boolean current = BaseData.getInstance(context).uid == uid;
        final String key = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!current)
                    return;
                // List and listener updates run on the main thread, where the chat screen reads
                // the list.
                List<ChatMsgInfo> list = ChatUtils.cachedList(key, !TextUtils.isEmpty(received.groupName));
                boolean loaded = false;//a chat opened since it was stored has read it from the history
                // Scans by messageId so a list loaded from the database after the insert does not
                // get the message twice.
                for (int i = 0; list != null && i < list.size(); i++)
                    loaded |= list.get(i).messageId == received.messageId;
                // With no cached list for this chat, nothing is appended; it is read from the
                // database when the chat opens.
                if (list != null && !loaded)
                    list.add(received);
                List<ReceiveMessageListenerData> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (ReceiveMessageListenerData data : copy)
                    if (data.listener != null)
                        data.listener.onReceiveMessage(received, false, stranger);
            }
        });
        // Sent from the receiving thread, so receivers may see it before the posted runnable has
        // run.
        context.sendBroadcast(new Intent(ACTION_NEW_MSG));
        return info;
    }

    /**
     * A non-numeric id or any error from the lookup counts as not a friend.
     */
    private static boolean isFriend(String uid) {
        try {
            return DBCacheImpl.isFriend(Long.parseLong(uid));
        } catch (Exception e) {
            return false;
        }
    }
}
