/*
 * Manages chat messages for one live room over XMPP, kept as one app-cached instance per user id.
 * enterRoom stores the live id, room id and listener, may register the live over TCP, and starts a
 * SendMsgThread. sendMessage queues text into sendMsgs, and that thread drains the queue into the
 * room's groupchat, reconnecting and retrying as needed. Incoming packets arrive through
 * handleMsg, which forwards plain room messages or extension ("ext") messages to the listener.
 * leaveRoom reverses enterRoom: it stops the thread, drops the listener and sends the TCP quit.
 */
package garneRio.EduYunClient.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ttd.chatdemo.MyExtensionElement;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

//im聊天管理器:在线直播间聊天室消息管理器
public class XmppIMUtils {
    private static final String XMPP_IM_MESSAGE_EXT = "ext"; //扩展消息内容

    /**
     * Only one instance lives in the app cache. When the requested uid differs from the cached
     * one, the old instance is released so its room and thread stop before a new one replaces it.
     */
    public static XmppIMUtils getInstance(Context context, long uid) {
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object object = app.getAppCache(XmppIMUtils.class);
        XmppIMUtils xmppIMUtils;
        if (object instanceof XmppIMUtils) {
            xmppIMUtils = (XmppIMUtils) object;
            if (xmppIMUtils.mUID != uid) {
                xmppIMUtils.release();
                xmppIMUtils = new XmppIMUtils(context, uid);
                app.setAppCache(xmppIMUtils);
            }
        } else {
            xmppIMUtils = new XmppIMUtils(context, uid);
            app.setAppCache(xmppIMUtils);
        }
        return xmppIMUtils;
    }
    private Context mContext;
    private BaseData baseData;
    private long mUID;
    private XmppIMUtils(Context context, long uid) {
        mContext = context;
        mUID = uid;
        baseData = BaseData.getInstance(context);
    }

    public void release() {
        // Drops queued messages so they are not sent to a later room.
        sendMsgs.clear();
        leaveRoom();
    }

    /**
     * Claims every packet whose messageType is 11, even one dropped for a room mismatch, and
     * returns false for any other type so the caller can handle it.
     */
    public boolean handleMsg(@NonNull ChatMsgInfo chatmsg, org.jivesoftware.smack.packet.Message message) {
        if (chatmsg.messageType == 11) {
            String defineMsg = getIMext(message);
            if (TextUtils.isEmpty(defineMsg)) {
                // A plain message is delivered only when its groupName equals the current room id
                // as text; for example, room 1001 accepts groupName "1001".
                if(!TextUtils.isEmpty(chatmsg.groupName) && chatmsg.groupName.equals(String.valueOf(mRoomId)))
                    handleReceiveMessage(chatmsg, message);
            } else
                handleReceiveDefineMessage(new ExtMesBean(defineMsg));
            return true;
        } else
            return false;
    }

    private onIMReceiveMessageListener mMessageListener;
    private void handleReceiveMessage(ChatMsgInfo chatmsg, org.jivesoftware.smack.packet.Message message) {
        // Nothing is delivered outside a live (mLiveId 0) or without a listener, which leaveRoom
        // clears.
        if (mLiveId != 0 && mMessageListener != null) {
            IMSendUserBean imSendUserBean = new IMSendUserBean();
            MyExtensionElement userExtensionElement = XmppUtils.getMyExtensionElement(message.getExtensions(), "user");
            try {
                // If senderName is not numeric, the uid keeps the bean's default and the message
                // is still delivered.
                imSendUserBean.uid = Long.parseLong(chatmsg.senderName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (userExtensionElement != null) {
                imSendUserBean.nick_name = userExtensionElement.getAttrValue("nick_name");
                imSendUserBean.avatar_thumb = userExtensionElement.getAttrValue("avatar_thumb");
            }
            mMessageListener.onIMReceiveMessage(chatmsg, imSendUserBean);
        }
    }

    private void handleReceiveDefineMessage(ExtMesBean defineMsg) {
        if (mLiveId != 0 && mMessageListener != null) {
            mMessageListener.onIMReceiveDefineMessage(defineMsg);
        }
    }

    private static String getIMext(org.jivesoftware.smack.packet.Message message) {
        return MyExtensionElement.getContent(message.getExtensions(), XMPP_IM_MESSAGE_EXT);
    }

    public void sendMessage(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        // Without a network the user is told sending failed, but the message is still queued and
        // the thread will retry it.
        if (!TcpClient.isNetConnected(mContext))
            showMessage("消息发送失败");
        sendMsgs.add(msg);
        // Wakes the send thread if it is waiting, so the message goes out without waiting out the
        // 2-second timeout.
        synchronized (sendMsgLock) {
            sendMsgLock.notifyAll();
        }
    }

    private int mLiveId;
    private long mRoomId;
    private boolean onLineCourse = false; //是否上课
    public void enterRoom(final int liveid, final long roomid, onIMReceiveMessageListener listener, final boolean onlineCourse) {
        mInRoom.set(true);
        mLiveId = liveid;
        mRoomId = roomid;
        mMessageListener = listener;
        onLineCourse = onlineCourse;
        if (onLineCourse)
            enterLive(liveid, true);
        //开始消息发送线程
        if (sendMsgThread != null) {
            sendMsgThread.interrupt();
        }
        sendMsgThread = new SendMsgThread();
        sendMsgThread.start();
    }

    public void leaveRoom() {
        mInRoom.set(false);
        mMessageListener = null;
        // Must run before mLiveId is reset, because quitLive skips a live id of 0.
        quitLive(mLiveId,true);
        mLiveId = 0;
        if (sendMsgThread != null){
            sendMsgThread.interrupt();
            sendMsgThread = null;
        }
    }

    private void enterLive(final int liveid, final boolean _continue) {
        if (!onLineCourse)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id",liveid);
            // Sends the live id as JSON over TCP (25, 71). A missing or non-positive "res", or a
            // transport failure, triggers exactly one retry, since the retry passes _continue
            // false.
            HostImpl.getHostInterface(mContext).startTcp(25, 71, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            if (jsonObject.optInt("res") <= 0) {
                                if (_continue)
                                    enterLive(liveid, false);
                                if(EduYunClientApp.getInstance(context).isDebug())
                                    showMessage(jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (_continue)
                            enterLive(liveid, false);
                        if(EduYunClientApp.getInstance(context).isDebug())
                            showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of enterLive using request (25, 72), with one retry on failure. It sends nothing when
     * not in a course or when no live was entered.
     */
    private void quitLive(final int liveid, final boolean _continue) { //上课时候才需要发送
        if (!onLineCourse || liveid == 0)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id",liveid);
            HostImpl.getHostInterface(mContext).startTcp(25, 72, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            if (jsonObject.optInt("res") <= 0) {
                                if (_continue)
                                    quitLive(liveid, false);
                                if(EduYunClientApp.getInstance(context).isDebug())
                                    showMessage(jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (_continue)
                            quitLive(liveid, false);
                        if(EduYunClientApp.getInstance(context).isDebug())
                            showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //=========================发送消息线程===========================
    private final Object sendMsgLock = new Object();
    /**
     * Filled by callers on any thread and drained only by SendMsgThread, hence a concurrent queue.
     */
    private final ConcurrentLinkedQueue<String> sendMsgs = new ConcurrentLinkedQueue<>();

    /**
     * Read by the send thread on each outer pass. Once it is false, the thread exits.
     */
    private final AtomicBoolean mInRoom = new AtomicBoolean(false);
    private SendMsgThread sendMsgThread;

    private class SendMsgThread extends Thread{
        private XMPPConnection mXmpp;
        private String mXmppHost;
        private String currentSendMsg = null;
        /**
         * Creates the connection lazily and caches it on the thread. It returns false while
         * ChatUtils cannot provide one, and a later pass tries again.
         */
        private boolean checkXmppInstance(){
            if (mXmpp == null) {
                mXmpp = ChatUtils.getXMPPConnection(mContext,msgHandler);
                return mXmpp != null;
            } else
                return true;
        }
        private void checkXmppHost(){
            if (TextUtils.isEmpty(mXmppHost) && mXmpp != null)
                mXmppHost = ChatUtils.getXMPPHost();
        }
        /**
         * Reconnects a dropped connection by connecting, logging in with the uid as user name, and
         * announcing available presence. Any failure returns false so the message is kept for
         * retry.
         */
        private boolean checkXmppConnect(){
            if (mXmpp != null){
                if(mXmpp.isConnected()) {
                    return true;
                } else {
                    try {
                        mXmpp.connect(); //断开时候重新连接
                        mXmpp.login(String.valueOf(mUID), ChatUtils.getXMPPPassword(), "");
                        Presence connected = new Presence(Presence.Type.available);
                        mXmpp.sendPacket(connected);
                        return true;
                    } catch (XMPPException | SmackException | IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else
                return false;
        }
        private String getTargetName(){
            return  mRoomId + "@" + "conference" + "." + mXmppHost ;
        }
        /**
         *
         * @param msg 待发送的消息
         * @return 返回null表示发送成功或消息为空，返回非空表示发送失败 需要重新发送的消息
         */
        private String sendXmppMsg(String msg){
            if (TextUtils.isEmpty(msg))
                return null;
            org.jivesoftware.smack.packet.Message xmppMsg = new org.jivesoftware.smack.packet.Message(getTargetName(),
                    org.jivesoftware.smack.packet.Message.Type.groupchat);
            xmppMsg.addExtension(new MyExtensionElement("cg_cmd_msg_type",
                    String.valueOf(11)));
            xmppMsg.setFrom(mXmpp.getUser());
            xmppMsg.setBody(msg);
            xmppMsg.addExtension(XmppUtils.createUserExtensionElement(baseData));
            try {
                mXmpp.sendPacket(xmppMsg);
                return null;
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                return msg;
            }
        }

        @Override
        public void run() {
            checkXmppInstance();
            while (!interrupted()){
                if(!mInRoom.get())
                    return;
                while (true){
                    // A message that failed to send stays in currentSendMsg and is retried before
                    // anything new is taken from the queue, so order is kept.
                    if (TextUtils.isEmpty(currentSendMsg))//发送队列空才需要取值
                        currentSendMsg = sendMsgs.poll();
                    if (!TextUtils.isEmpty(currentSendMsg) && checkXmppInstance()){ //有消息时检测xmpp状态
                        checkXmppHost(); //检测xmpp host
                        if (checkXmppConnect()){
                            currentSendMsg = sendXmppMsg(currentSendMsg);
                            if (TextUtils.isEmpty(currentSendMsg)){
                                // After a successful send the loop goes straight to the next
                                // message without waiting.
                                continue; //发送成功 继续发送
                            }
                        }
                    }
                    //没有消息或出现异常 需等待
                    synchronized (sendMsgLock){
                        try {
                            // With nothing to send, or after a failure, the thread waits up to 2
                            // seconds or until notified. Breaking out afterwards re-checks the
                            // interrupt and room flags.
                            sendMsgLock.wait(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt during the wait, as from leaveRoom or enterRoom, ends
                            // the thread.
                            return;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handed to ChatUtils with the connection. A MSG_XMPP message with arg1 6 wakes the send
     * thread early.
     */
    private Handler msgHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ChatUtils.MSG_XMPP && msg.arg1 == 6){
                synchronized (sendMsgLock){
                    sendMsgLock.notifyAll();
                }
            }
        }
    };

    private void showMessage(final String msg) {
        Looper mainLooper = Looper.getMainLooper();
        // TCP callbacks and sendMessage may run off the main thread, so the message is posted to
        // the main looper unless it is already there.
        if (Looper.myLooper() == mainLooper)
            EduYunClientApp.getInstance(mContext).showMessage(msg);
        else {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    EduYunClientApp.getInstance(mContext).showMessage(msg);
                }
            });
        }
    }
}
