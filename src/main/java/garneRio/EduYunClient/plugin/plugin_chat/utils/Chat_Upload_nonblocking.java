/*
 * Uploads a chat video to OSS without blocking the caller and then sends an XMPP message that
 * points to it. uploadvideo first uploads a video frame on a new thread and reuses the returned
 * name for the video object. upload then starts an asynchronous put whose progress and outcome go
 * to a static listener list on the main thread. On success, sendVideoMsg sends a chat or group
 * chat message and stores the new status, URL and preview in the chat database. A failed upload or
 * send writes status 3 and reports failure to the listeners.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ttd.chatdemo.MyExtensionElement;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.StrangerChatUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.xmpp.XmppUtils;

public class Chat_Upload_nonblocking {

    /**
     * Shared by all uploads. It is created lazily by addUploadListener and set back to null when
     * the last listener leaves, so every reader checks it for null first.
     */
    private static ArrayList<ChatUploadListener> uploadListeners;

    public static void upload(Context context, String dir, String name, ChatMsgInfo msg, boolean IsOccasion) {
        // Only the success Handler uses this application context. The OSS, database and message
        // code still receive the caller's context.
        final Context mContext = context.getApplicationContext();
        // A missing directory throws an Error instead of marking the message failed, so callers
        // must always pass one; uploadvideo passes VideoResources/.
        if (TextUtils.isEmpty(dir)) {
            Log.e("video test", "Directory can not null");
            throw new Error("Directory can not null");
        }
        //状态异常:文件未就绪
        if (TextUtils.isEmpty(msg.file_local)) {
            // This is the same failure pair used throughout the class: persist status 3, then
            // notify listeners on the main thread.
            setMsgFail(context, msg);
            handlerMsgResult(msg, false);
            return;
        }
        // The object key is dir followed by name. For example, VideoResources/ and n give
        // VideoResources/n, the same pair sendVideoMsg turns into the message URL.
        String objectName = dir + name;
        OSSUtil ossUtil = OSSUtil.getInstance(context);
        PutObjectRequest request = new PutObjectRequest(ossUtil.getOSSBucket(), objectName, msg.file_local);
        final ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        try {
            // If the MD5 cannot be computed, the IOException is only logged and the put goes out
            // without a Content-MD5 value.
            metadata.setContentMD5(BinaryUtil.calculateBase64Md5(msg.file_local));
        } catch (IOException e) {
            Log.e("video test", "IOException");
            e.printStackTrace();
        }
        request.setMetadata(metadata);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Each update is posted to the main looper by handlerMsgProgress before any
                // listener sees it.
                handlerMsgProgress(msg, currentSize, totalSize);
            }
        });
        // asyncPutObject returns at once, and the outcome arrives later in exactly one of the two
        // callbacks below.
        ossUtil.getOSS().asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 上传成功后在主线程中发送视频消息
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting here makes sendVideoMsg, including its packet send and database
                        // update, run on the main thread.
                        sendVideoMsg(context, msg, name, IsOccasion);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                setMsgFail(context, msg);
                handlerMsgResult(msg, false);
            }
        });
    }

    static void uploadvideo(Context context, ChatMsgInfo msg, boolean occasion) {
        //上传缩略图，然后上传视频
        new Thread(new Runnable() {
            @Override
            public void run() {
                // uploadvideoframe hands back the frame's name directly, so it runs on this new
                // thread rather than on the caller's thread; an empty name marks the message
                // failed.
                String vFrameName = OSSUtil.getInstance(context).uploadvideoframe("VideoResources/", msg.file_local);
                if (TextUtils.isEmpty(vFrameName)) {
                    setMsgFail(context, msg);
                    handlerMsgResult(msg, false);
                } else {
                    // The name returned for the frame is reused as the object name for the video
                    // itself.
                    upload(context, "VideoResources/", vFrameName, msg, occasion);
                }
            }
        }).start();
    }

    public static void addUploadListener(ChatUploadListener listener) {
        if (listener == null)
            return;
        if (uploadListeners == null) {
            uploadListeners = new ArrayList<>();
        }
        // Duplicates are ignored, so a listener added twice still gets each event once and is
        // removed with a single call.
        if (!uploadListeners.contains(listener)) {
            uploadListeners.add(listener);
        }
    }

    public static void removeUploadListener(ChatUploadListener listener) {
        if (uploadListeners == null)
            return;
        if (listener != null)
            uploadListeners.remove(listener);
        // Dropping the empty list lets addUploadListener create a fresh one on the next
        // registration.
        if (uploadListeners.size() == 0)
            uploadListeners = null;
    }

    private static void handlerMsgResult(final ChatMsgInfo msg, final boolean succcess) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uploadListeners != null && uploadListeners.size() != 0) {
                    // Iterating over a clone lets a listener remove itself inside result without a
                    // ConcurrentModificationException on the shared list.
                    for (ChatUploadListener listener : (ArrayList<ChatUploadListener>) uploadListeners.clone()) {
                        listener.result(msg, succcess);
                    }
                }
            }
        });
    }

    private static void handlerMsgProgress(final ChatMsgInfo msg, final long currentSize, final long totalSize) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uploadListeners != null && uploadListeners.size() != 0) {
                    for (ChatUploadListener mListener : (ArrayList<ChatUploadListener>) uploadListeners.clone()) {
                        mListener.progress(msg, currentSize, totalSize);
                    }
                }
            }

        });
    }

    private static void setMsgFail(Context context, ChatMsgInfo chatMsg) {
        // Only the status column is written, so the content and preview stay as they were before
        // the upload.
        chatMsg.status = 3;
        ChatDBImpl chatDB = new ChatDBImpl(context, BaseData.getInstance(context).uid);
        chatDB.update(chatMsg, new String[]{"status"});
    }

    private static void sendVideoMsg(final Context context, final ChatMsgInfo msg, String vFilename, boolean IsOccasion) {
        XMPPConnection connection = ChatUtils.getXMPPConnection(context, new Handler());
        String url = OSSUtil.getInstance(context).getOSSUrl("VideoResources/", vFilename);
        Message xmppMsg;
        // An empty groupName means a one-to-one chat addressed to senderName at the XMPP host.
        // Otherwise the message goes to groupName at the host's conference address, for example
        // g@conference. followed by the host.
        if (TextUtils.isEmpty(msg.groupName)) {
            xmppMsg = new Message(msg.senderName + "@" + ChatUtils.getXMPPHost(), Message.Type.chat);
            // Occasion chats carry a tempchat tag and the user extension. They also get an
            // identity of teacher when StrangerChatUtil.isNoForbidUser accepts senderName parsed
            // as a long.
            if (IsOccasion) {
                xmppMsg.addExtension(new MyExtensionElement("tempchat", "1"));
                xmppMsg.addExtension(XmppUtils.createUserExtensionElement(context));
                if (StrangerChatUtil.isNoForbidUser(Long.parseLong(msg.senderName))) {
                    xmppMsg.addExtension(new MyExtensionElement("identity", "teacher"));
                }
            }
        } else {
            xmppMsg = new Message(msg.groupName + "@conference." + ChatUtils.getXMPPHost(), Message.Type.groupchat);
        }
        // The type, URL and preview travel as extensions. The body still holds msg.content from
        // before the upload, because content is replaced by the URL only after sending.
        xmppMsg.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(4)));
        xmppMsg.addExtension(new MyExtensionElement("cg_cmd_attachment_content", url));
        xmppMsg.addExtension(new MyExtensionElement("cg_cmd_attachment_preview", OSSUtil.getVideoFirstFrameUrl(url)));
        xmppMsg.setFrom(connection.getUser());
        xmppMsg.setBody(msg.content);
        // 发送消息
        try {
            connection.sendPacket(xmppMsg);
            // Status 2, the URL and the preview are saved only after sendPacket returns without
            // throwing, so the stored record matches what was sent.
            msg.status = 2;
            // 更新
            msg.content = url;
            msg.preview = OSSUtil.getVideoFirstFrameUrl(url);
            ChatDBImpl chatDB = new ChatDBImpl(context, BaseData.getInstance(context).uid);
            chatDB.update(msg, new String[]{"status", "content", "preview"});
            handlerMsgResult(msg, true);


        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            // Only NotConnectedException is caught here; in that case the message is marked with
            // status 3 and reported as failed.
            msg.status = 3;
            ChatDBImpl chatDB = new ChatDBImpl(context, BaseData.getInstance(context).uid);
            chatDB.update(msg, new String[]{"status"});
            handlerMsgResult(msg, false);
        }
    }

    /**
     * Both callbacks are invoked on the main thread through handlerMsgProgress and
     * handlerMsgResult, with the same ChatMsgInfo object that was uploaded.
     */
    public interface ChatUploadListener {
        void progress(ChatMsgInfo msg, long currentSize, long totalSize);

        void result(ChatMsgInfo msg, boolean success);
    }
}
