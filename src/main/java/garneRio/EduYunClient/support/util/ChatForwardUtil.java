/*
 * Forwards chat messages in two stages. forwardMessage packs text, image or video data into an
 * ActivityChatIntentDataForForward and opens ContactsActivity to pick a recipient.
 * sendForwardMessage later sends that data to the chosen user or group. Each send path appends a
 * new ChatMsgInfo to the recipient's in-memory list and inserts it with status 1. It then sends
 * over XMPP and records status 2 on success, or 3 on failure or when no connection exists, and
 * ends with a NewMsg broadcast.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ttd.chatdemo.MyExtensionElement;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.xmpp.XmppUtils;

public class ChatForwardUtil {
    /**
     * Only types 0, 1, 2 and 4 are copied; any other type leaves content, messageType and
     * lacalPath unset before the picker starts. Types 1 and 4 also carry the local file path.
     */
    public static void forwardMessage(Activity title,
                                      String content,String lacalPath,int type){
        ActivityChatIntentDataForForward activityChatIntentDataForForward=new ActivityChatIntentDataForForward();
        switch (type){
            case 0:
                activityChatIntentDataForForward.content=content;
                activityChatIntentDataForForward.messageType=0;
                break;
            case 2:
                activityChatIntentDataForForward.content=content;
                activityChatIntentDataForForward.messageType=2;
                break;
            case 1:
                activityChatIntentDataForForward.content=content;
                activityChatIntentDataForForward.messageType=1;
                activityChatIntentDataForForward.lacalPath=lacalPath;
                break;
            case 4:
                activityChatIntentDataForForward.content=content;
                activityChatIntentDataForForward.lacalPath=lacalPath;
                activityChatIntentDataForForward.messageType=4;
                break;
        }
        // The caller's class is recorded in the data, which travels to ContactsActivity under the
        // "IntentData" key.
        activityChatIntentDataForForward.activity=title.getClass();
        Intent intent=new Intent(title, ContactsActivity.class);
        intent.putExtra("IntentData",activityChatIntentDataForForward);
        title.startActivity(intent);
    }
    /**
     * Does the same packing as the overload above, but reads the fields from a stored ChatMsgInfo.
     */
    public static void forwardMessage(Activity title, ChatMsgInfo chatMsgInfo){
        ActivityChatIntentDataForForward activityChatIntentDataForForward=new ActivityChatIntentDataForForward();
        switch (chatMsgInfo.messageType){
            case 0:
                activityChatIntentDataForForward.content=chatMsgInfo.content;
                activityChatIntentDataForForward.messageType=0;
                break;
            case 2:
                activityChatIntentDataForForward.content=chatMsgInfo.content;
                activityChatIntentDataForForward.messageType=2;
                break;
            case 1:
                activityChatIntentDataForForward.content=chatMsgInfo.content;
                activityChatIntentDataForForward.lacalPath=chatMsgInfo.file_local;
                activityChatIntentDataForForward.messageType=1;
                break;
            case 4:
                activityChatIntentDataForForward.content=chatMsgInfo.content;
                // A video with no local file gets the path FileCacheUtil.getDownloadFilePath gives
                // for its content, so the forward still carries a path.
                if(TextUtils.isEmpty(chatMsgInfo.file_local)){
                    activityChatIntentDataForForward.lacalPath= FileCacheUtil.getDownloadFilePath(title,chatMsgInfo.content);
                }else {
                    activityChatIntentDataForForward.lacalPath=chatMsgInfo.file_local;
                }
                activityChatIntentDataForForward.messageType=4;
                break;
        }
        activityChatIntentDataForForward.activity=title.getClass();
        Intent intent=new Intent(title, ContactsActivity.class);
        intent.putExtra("IntentData",activityChatIntentDataForForward);
        title.startActivity(intent);
    }

    /**
     * Dispatches on the stored type to the text, image or video sender. The sent notice through
     * the host interface comes after the switch.
     */
    public static void sendForwardMessage(Context context, ActivityChatIntentDataForForward in, String getterName, boolean bGroup) {
        switch (in.messageType) {
            case 0:
                sendFrowardTextMessage(context, in.content, getterName, bGroup);
                break;
            case 1:
                sendForwardImageMessage(context, in.content, in.lacalPath, getterName, bGroup);
                break;
            case 4:
                sendForwardVideoMessage(context, in.content, in.lacalPath, getterName, bGroup);
                break;
        }
        HostImpl.getHostInterface(context).showMessage("已发送");
    }

    private static void sendFrowardTextMessage(Context context, String content, String getterName, boolean bGroup) {
        // The connection is fetched before any storage work. A null result is handled only after
        // the message is saved, by marking it failed and asking NetworkRequest to reconnect.
        XMPPConnection xmppConnection = ChatUtils.getXMPPConnection(context, new Handler());
        String jid;
        if (bGroup) {
            jid = getterName + "@conference." + ChatUtils.getXMPPHost();
        } else {
            jid = getterName + "@" + ChatUtils.getXMPPHost();
        }

        // The recipient's cached list is reused if one exists. Otherwise this empty list is
        // registered through setMessageListForUser, and the new message is appended to whichever
        // list was chosen.
        List<ChatMsgInfo> list = new ArrayList<>();
        if (bGroup) {
            if (ChatUtils.getMessageGroupListForUser(context, getterName) == null) {
                ChatUtils.setMessageListForUser(getterName, list);
            } else {
                list = ChatUtils.getMessageGroupListForUser(context, getterName);
            }
        } else {
            if (ChatUtils.getMessageListForUser(context, getterName) == null) {
                ChatUtils.setMessageListForUser(getterName, list);
            } else {
                list = ChatUtils.getMessageListForUser(context, getterName);
            }
        }
        ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
        // getterName receives the current user's uid and senderName receives the forward target,
        // while bSelf is set true.
        chatMsgInfo.getterName = "" + BaseData.getInstance(context).uid;
        chatMsgInfo.senderName = getterName;
        if (bGroup) {
            chatMsgInfo.groupName = getterName;
        }
        chatMsgInfo.bSelf = true;
        chatMsgInfo.status = 1;
        chatMsgInfo.messageType = 0;
        chatMsgInfo.content = content;
        // The current time in milliseconds serves as the local message id.
        chatMsgInfo.messageId = System.currentTimeMillis();
        list.add(chatMsgInfo);
        // The message is saved with status 1 and broadcast before the send is tried, so it is
        // stored even if sending fails.
        new ChatDBImpl(context, BaseData.getInstance(context).uid).insert(chatMsgInfo);
        sendUpdateBroadcast(context);
        if (xmppConnection != null) {
            Message message = null;
            if (!bGroup) {
                message = new Message(jid, Message.Type.chat);
                PersonData personData = new PersonDBImpl(context).get(Long.parseLong(getterName));
                // A recipient with no PersonData row, or whose isService is not 1, gets the
                // tempchat and user extensions. It also gets the identity extension when
                // StrangerChatUtil.isNoForbidUser accepts the id. Long.parseLong requires a
                // numeric getterName for one-to-one sends, or it throws NumberFormatException.
                if (personData == null || personData.isService != 1) {
                    message.addExtension(new MyExtensionElement("tempchat", "1"));
                    message.addExtension(XmppUtils.createUserExtensionElement(context));
                    if (StrangerChatUtil.isNoForbidUser(Long.parseLong(getterName)))
                        message.addExtension(new MyExtensionElement("identity", "teacher"));
                }
            } else {
                // Group messages are plain groupchat packets and carry none of the one-to-one
                // extensions.
                message = new Message(jid, Message.Type.groupchat);
            }
            message.setFrom(xmppConnection.getUser());
            message.setBody(content);//发送内容
            try {
                // Status 2 is written only after sendPacket returns. A NotConnectedException
                // writes status 3 instead, and it is the only exception caught.
                xmppConnection.sendPacket(message);
                chatMsgInfo.status = 2;
                new ChatDBImpl(context, BaseData.getInstance(context).uid).update(chatMsgInfo, new String[]{"status"});
            } catch (SmackException.NotConnectedException e) {
                chatMsgInfo.status = 3;
                new ChatDBImpl(context, BaseData.getInstance(context).uid).update(chatMsgInfo, new String[]{"status"});
                e.printStackTrace();
            }
        } else {
            // With no connection, a reconnect is requested and the message is marked 3 at once; it
            // is not resent here.
            NetworkRequest.connectChatServer(context, new Handler());
            chatMsgInfo.status = 3;
            new ChatDBImpl(context, BaseData.getInstance(context).uid).update(chatMsgInfo, new String[]{"status"});
        }
        sendUpdateBroadcast(context);
    }

    /**
     * Follows the text sender's steps, except that the body is the word "image", the image
     * reference travels in the attachment extension, and the packet id is saved with the status.
     * No broadcast is sent between the insert and the send.
     */
    private static void sendForwardImageMessage(Context context, String content, String lacalPath, String getterName, boolean bGroup) {
        XMPPConnection xmppConnection = ChatUtils.getXMPPConnection(context, new Handler());
        String jid;
        if (bGroup) {
            jid = getterName + "@conference." + ChatUtils.getXMPPHost();
        } else {
            jid = getterName + "@" + ChatUtils.getXMPPHost();
        }

        List<ChatMsgInfo> list = new ArrayList<>();
        if (bGroup) {
            if (ChatUtils.getMessageGroupListForUser(context, getterName) == null) {
                ChatUtils.setMessageListForUser(getterName, list);
            } else {
                list = ChatUtils.getMessageGroupListForUser(context, getterName);
            }
        } else {
            if (ChatUtils.getMessageListForUser(context, getterName) == null) {
                ChatUtils.setMessageListForUser(getterName, list);
            } else {
                list = ChatUtils.getMessageListForUser(context, getterName);
            }
        }
        ChatMsgInfo info = new ChatMsgInfo();
        info.bSelf = true;
        info.messageType = 1;
        info.content = content;
        info.file_local = lacalPath;
        info.getterName = "" + BaseData.getInstance(context).uid;
        info.senderName = getterName;
        info.status = 1;
        info.messageId = System.currentTimeMillis();
        if (bGroup) info.groupName = getterName;
        list.add(info);
        new ChatDBImpl(context, BaseData.getInstance(context).uid).insert(info);

        if (xmppConnection != null) {
            Message message = null;
            if (!bGroup) {
                message = new Message(jid, Message.Type.chat);
                PersonData personData = new PersonDBImpl(context).get(Long.parseLong(getterName));
                if (personData == null || personData.isService != 1) {
                    message.addExtension(new MyExtensionElement("tempchat", "1"));
                    message.addExtension(XmppUtils.createUserExtensionElement(context));
                    if (StrangerChatUtil.isNoForbidUser(Long.parseLong(getterName)))
                        message.addExtension(new MyExtensionElement("identity", "teacher"));
                }
            } else {
                message = new Message(jid, Message.Type.groupchat);
            }
            message.setFrom(xmppConnection.getUser());
            message.setBody("image");//发送内容
            // cg_cmd_msg_type carries the message type, here 1, which matches info.messageType.
            message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(1)));
            message.addExtension(new MyExtensionElement("attachment", info.content));
            try {
                xmppConnection.sendPacket(message);
                info.status = 2;
                // The packet id is stored on both outcomes. The no-connection branch writes only
                // status, since no packet was built.
                info.packetId = message.getPacketID();
                new ChatDBImpl(context, BaseData.getInstance(context).uid).update(info, new String[]{"status", "packetId"});
            } catch (SmackException.NotConnectedException e) {
                info.status = 3;
                info.packetId = message.getPacketID();
                new ChatDBImpl(context, BaseData.getInstance(context).uid).update(info, new String[]{"status", "packetId"});
                e.printStackTrace();
            }
        } else {
            NetworkRequest.connectChatServer(context, new Handler());
            info.status = 3;
            new ChatDBImpl(context, BaseData.getInstance(context).uid).update(info, new String[]{"status"});
        }
        sendUpdateBroadcast(context);
    }

    /**
     * Video forwards follow the same steps. The body holds a fixed notice asking the reader to
     * upgrade, while the video reference and its first-frame preview URL travel as extensions.
     */
    private static void sendForwardVideoMessage(Context context, String content, String lacalPath, String getterName, boolean bGroup) {
        XMPPConnection xmppConnection = ChatUtils.getXMPPConnection(context, new Handler());
        String jid;
        if (bGroup) {
            jid = getterName + "@conference." + ChatUtils.getXMPPHost();
        } else {
            jid = getterName + "@" + ChatUtils.getXMPPHost();
        }

        List<ChatMsgInfo> list = new ArrayList<>();
        if (bGroup) {
            if (ChatUtils.getMessageGroupListForUser(context, getterName) == null) {
                ChatUtils.setMessageListForUser(getterName, list);
            } else {
                list = ChatUtils.getMessageGroupListForUser(context, getterName);
            }
        } else {
            if (ChatUtils.getMessageListForUser(context, getterName) == null) {
                ChatUtils.setMessageListForUser(getterName, list);
            } else {
                list = ChatUtils.getMessageListForUser(context, getterName);
            }
        }
        ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
        chatMsgInfo.getterName = "" + BaseData.getInstance(context).uid;
        chatMsgInfo.senderName = getterName;
        if (bGroup) {
            chatMsgInfo.groupName = getterName;
        }
        chatMsgInfo.bSelf = true;
        chatMsgInfo.status = 1;
        chatMsgInfo.messageType = 4;
        chatMsgInfo.content = "您当前版本过低，请升级新版本后查看";
        chatMsgInfo.messageId = System.currentTimeMillis();
        chatMsgInfo.content = content;
        chatMsgInfo.file_local = lacalPath;
        list.add(chatMsgInfo);
        new ChatDBImpl(context, BaseData.getInstance(context).uid).insert(chatMsgInfo);
        if (xmppConnection != null) {
            Message message = null;
            if (!bGroup) {
                message = new Message(jid, Message.Type.chat);
                PersonData personData = new PersonDBImpl(context).get(Long.parseLong(getterName));
                if (personData == null || personData.isService != 1) {
                    message.addExtension(new MyExtensionElement("tempchat", "1"));
                    message.addExtension(XmppUtils.createUserExtensionElement(context));
                    if (StrangerChatUtil.isNoForbidUser(Long.parseLong(getterName)))
                        message.addExtension(new MyExtensionElement("identity", "teacher"));
                }
            } else {
                message = new Message(jid, Message.Type.groupchat);
            }
            message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(4)));
            message.addExtension(new MyExtensionElement("cg_cmd_attachment_content", chatMsgInfo.content));
            // OSSUtil derives the preview URL from the same content value that is sent as
            // cg_cmd_attachment_content.
            message.addExtension(new MyExtensionElement("cg_cmd_attachment_preview", OSSUtil.getVideoFirstFrameUrl(chatMsgInfo.content)));
            message.setFrom(xmppConnection.getUser());
            message.setBody("您当前版本过低，请升级新版本后查看");//发送内容
            try {
                xmppConnection.sendPacket(message);
                chatMsgInfo.status = 2;
                new ChatDBImpl(context, BaseData.getInstance(context).uid).update(chatMsgInfo, new String[]{"status"});
            } catch (SmackException.NotConnectedException e) {
                chatMsgInfo.status = 3;
                new ChatDBImpl(context, BaseData.getInstance(context).uid).update(chatMsgInfo, new String[]{"status"});
                e.printStackTrace();
            }
        } else {
            NetworkRequest.connectChatServer(context, new Handler());
            chatMsgInfo.status = 3;
            new ChatDBImpl(context, BaseData.getInstance(context).uid).update(chatMsgInfo, new String[]{"status"});
        }
        sendUpdateBroadcast(context);
    }

    /**
     * Sends a broadcast with action garneRio.EduYunClient.Action.NewMsg. Each send path calls it
     * at the end, and the text path also calls it right after the insert.
     */
    private static void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("garneRio.EduYunClient.Action.NewMsg");
        context.sendBroadcast(intent);
    }
}
