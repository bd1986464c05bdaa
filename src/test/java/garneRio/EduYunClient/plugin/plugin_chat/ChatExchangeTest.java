/*
 * Drives chat messaging end to end against the test backend and the test XMPP server. A text sent
 * by one logged-in uid must land in the other uid's local chat database. An upload of a message
 * with no file must be reported through the upload listener and must leave the stored row at
 * status 3. setUp starts both servers before it reads the application context, then registers the
 * listener; the listener's result callbacks fill a list that the tests poll. Each uid's history is
 * read back through a ChatDBImpl built for that uid.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.TestXmpp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.utils.Chat_Upload_nonblocking;
import garneRio.EduYunClient.plugin.plugin_chat.utils.SendMessageUtil;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;

@RunWith(RobolectricTestRunner.class)
public class ChatExchangeTest {
    private Context app;
    /**
     * Each upload outcome reported to this instance's listener is added here. Tests wait for a
     * specific value rather than a count, so earlier outcomes do not disturb them.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final Chat_Upload_nonblocking.ChatUploadListener listener = new Chat_Upload_nonblocking.ChatUploadListener() {
        public void progress(ChatMsgInfo msg, long currentSize, long totalSize) {
        }

        public void result(ChatMsgInfo msg, boolean success) {
            results.add(success);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestXmpp.start();
        app = RuntimeEnvironment.getApplication();
        // The listener is registered on the static upload class, so outcomes of uploads started
        // anywhere reach this list.
        Chat_Upload_nonblocking.addUploadListener(listener);
    }

    /**
     * Sets the current uid, then waits until ChatUtils returns a connection. When a test calls
     * this twice, the uid given last is the current one.
     */
    private void login(long uid) throws Exception {
        BaseData.getInstance(app).setUid(uid);
        TestBackend.await(() -> ChatUtils.getXMPPConnection(app, null) != null);
    }

    /**
     * Builds a message of type 4 with the peer as senderName and the current uid as getterName,
     * the same order the reads use (peer, then own uid). It is stored before being returned, so
     * the upload works on an existing row. System.nanoTime keeps messageIds distinct across calls.
     */
    private ChatMsgInfo videoTo(String peer, String file) {
        ChatMsgInfo msg = new ChatMsgInfo();
        msg.bSelf = true;
        msg.senderName = peer;
        msg.getterName = String.valueOf(BaseData.getInstance(app).uid);
        msg.messageType = 4;
        msg.status = 1;
        msg.content = "视频";
        msg.file_local = file;
        msg.messageId = System.nanoTime();
        new ChatDBImpl(app, BaseData.getInstance(app).uid).insert(msg);
        return msg;
    }

    @Test
    public void aTextGoesOverTheChatServerIntoTheOtherUsersHistory() throws Exception {
        // 10002 connects first, then 10001 becomes the current uid and is the sender.
        login(10002);
        login(10001);
        SendMessageUtil.sendTextMessage(app, "明天开家长会", "10002", false, true, null, true);
        // Polls 10002's own database, with the peer first and the owner second, until delivery has
        // stored a row.
        TestBackend.await(() -> !new ChatDBImpl(app, 10002).getMessages("10001", "10002").isEmpty());
        ChatMsgInfo got = new ChatDBImpl(app, 10002).getMessages("10001", "10002").get(0);
        // The receiver's copy is unread, the sender's copy reaches status 2, and both copies share
        // one packetId, which ties the two sides together.
        assertFalse(got.bSelf);
        assertEquals("明天开家长会", got.content);
        assertEquals(0, got.isRead);
        ChatMsgInfo sent = new ChatDBImpl(app, 10001).getMessages("10002", "10001").get(0);
        assertTrue(sent.bSelf);
        assertEquals(2, sent.status);
        assertEquals(sent.packetId, got.packetId);
    }

    @Test
    public void aVideoWithoutItsFileIsMarkedFailed() throws Exception {
        login(10001);
        ChatMsgInfo msg = videoTo("10002", "");
        // With an empty file_local there is nothing to upload, so the listener must receive false
        // and the stored row must move to status 3.
        Chat_Upload_nonblocking.upload(app, "VideoResources/", "none.mp4", msg, false);
        TestBackend.await(() -> results.contains(false));
        assertEquals(3, new ChatDBImpl(app, 10001).getMessages("10002", "10001").get(0).status);
    }
}
