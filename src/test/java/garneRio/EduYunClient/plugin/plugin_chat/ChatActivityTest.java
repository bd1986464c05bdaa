/*
 * Exercises the chat screen end to end against TestBackend and the in-process TestXmpp server. It
 * covers one-to-one, class and family chats, message order, unknown message kinds, the message
 * tab, notices, video upload, forwarding, reconnects, offline delivery, blocking and network
 * calls. Several users share one app, so helpers switch BaseData's uid to bring a second user
 * online, keep that user's connection as peer, and switch back before opening a chat. Most chats
 * are opened the way a tapped notification opens them, through MsgNotifyClickReceiver. Rows are
 * read by binding the RecyclerView adapter directly, and delivery is proved from each user's own
 * ChatDBImpl store.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.ttd.chatdemo.MyExtensionElement;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.TestXmpp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.SendMessageUtil;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.receiver.MsgNotifyClickReceiver;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ClassTestBase {
    /**
     * Connection of user 10002, set by online() and used to send replies into the open chat.
     */
    private XMPPConnection peer;

    @After
    public void tearDown() {
        // Clearing the class-level listener keeps one test's ChatActivity from receiving the next
        // test's state changes.
        SendMessageUtil.setMsgStateChangeListener(null);//ChatActivity never takes its listener back
    }

    /** Logs 10001 in with its classes; the peer (10002, in class 1 too) is online as well. */
    private void online() throws Exception {
        TestXmpp.start();
        login(10001, 0);
        syncClasses();
        ChatUtils.clearOccasionMessage();
        // The peer connects first under its own uid; the uid is then set back, so the second wait
        // is for 10001's connection.
        BaseData.getInstance(app).setUid(10002);
        TestBackend.await(() -> ChatUtils.getXMPPConnection(app, null) != null);
        peer = ChatUtils.getXMPPConnection(app, null);
        BaseData.getInstance(app).setUid(10001);
        TestBackend.await(() -> ChatUtils.getXMPPConnection(app, null) != null);
    }

    /** The notification broadcast as the home screen's MsgNotifyClickReceiver gets it, and the chat it opens. */
    private ChatActivity openFromNotice(String targetId, ChatTypeUtils.ChatType type) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent carries the target id, chat type and class name that the receiver reads; the
        // receiver then starts the chat from the plain host activity.
        new MsgNotifyClickReceiver(home).onReceive(home, new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS)
                .putExtra("targetId", targetId).putExtra("chat_type", type).putExtra("class_name", "一年级1班"));
        return next(home, ChatActivity.class);
    }

    /**
     * Depth-first search that returns the first view of the given type; a Button must also carry
     * the given label, while other types ignore it.
     */
    private static <T extends View> T find(View v, Class<T> type, String button) {
        // For a non-Button view the instanceof test short-circuits before button.equals, so a null
        // label is never read there.
        if (type.isInstance(v) && (!(v instanceof Button) || button.equals(((Button) v).getText().toString())))
            return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, button);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void type(ChatActivity chat, String text) {
        View box = chat.findViewById(R.id.message_input_box);
        find(box, EditText.class, null).setText(text);
        // The send button is found by its label 发送 inside the input box.
        find(box, Button.class, "发送").performClick();
    }

    private static String row(ChatActivity chat, int position) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatRecyclerView);
        // A fresh holder is created and bound for the position, so the text comes from the
        // adapter's data even if the list never laid out that row.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    private static int rows(ChatActivity chat) {
        // Counts adapter items, not laid-out children.
        return ((RecyclerView) chat.findViewById(R.id.chatRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void aTextTypedToOnePersonArrivesAndTheAnswerIsShown() throws Exception {
        online();
        ChatActivity chat = openFromNotice("10002", ChatTypeUtils.ChatType.SINGLE);
        type(chat, "明天开家长会");
        // The wait reads 10002's database, so it passes only once the peer has received the text.
        TestBackend.await(() -> new ChatDBImpl(app, 10002).getMessages("10001", "10002").size() == 1);
        assertEquals("明天开家长会", row(chat, 0));
        // The reply is addressed to 10001's bare JID on the test server and sent from the peer's
        // connection.
        Message answer = new Message("10001@" + ChatUtils.getXMPPHost(), Message.Type.chat);
        answer.setBody("收到");
        peer.sendPacket(answer);
        // Two rows are expected: the sent text first, then the reply.
        TestBackend.await(() -> rows(chat) == 2);
        assertEquals("收到", row(chat, 1));
    }

    @Test
    public void messagesAMonthApartOpenInTheOrderTheyWereSent() throws Exception {
        TestXmpp.start();
        login(10001, 0);
        String[] texts = {"上个月的消息", "今天的消息"};
        for (int i = 0; i < texts.length; i++) {
            ChatMsgInfo m = new ChatMsgInfo();
            // messageId and send time are set equal. The second message is 1000 + 3,000,000,000
            // ms, about 35 days after the first and above Integer.MAX_VALUE, so ordering is
            // checked with times that do not fit in an int.
            m.messageId = m.sendTimeLong = 1000 + i * 3000000000L;
            m.senderName = "10002";
            m.getterName = "10001";
            m.content = texts[i];
            new ChatDBImpl(app, 10001).insert(m);
        }
        ChatUtils.clearOccasionMessage();
        ChatActivity chat = openFromNotice("10002", ChatTypeUtils.ChatType.SINGLE);
        TestBackend.await(() -> rows(chat) == 2);
        // The older message comes first.
        assertEquals("上个月的消息", row(chat, 0));
    }

    @Test
    public void aMessageOfAKindThisVersionDoesNotKnowGetsARowAndTheChatGoesOn() throws Exception {
        online();
        ChatActivity chat = openFromNotice("10002", ChatTypeUtils.ChatType.SINGLE);
        Message unknown = new Message("10001@" + ChatUtils.getXMPPHost(), Message.Type.chat);
        unknown.setBody("新版本的消息");
        // The extension carries a message-type value of 8, which the test uses as a kind the
        // screen does not know.
        unknown.addExtension(new MyExtensionElement("cg_cmd_msg_type", "8"));
        peer.sendPacket(unknown);
        Message answer = new Message("10001@" + ChatUtils.getXMPPHost(), Message.Type.chat);
        answer.setBody("收到");
        peer.sendPacket(answer);
        TestBackend.await(() -> rows(chat) == 2);
        // Binding the unknown row must not throw; its text is not checked.
        row(chat, 0);
        // The ordinary reply that follows still gets its own row.
        assertEquals("收到", row(chat, 1));
    }

    @Test
    public void aChatTheUserStartedIsListedUnderThePeerAndOpensIt() throws Exception {
        online();
        // Sending a text creates the conversation that the home message tab then lists.
        type(openFromNotice("10002", ChatTypeUtils.ChatType.SINGLE), "明天开家长会");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        home.findViewById(R.id.home_tab_message).performClick();
        ListView list = (ListView) home.findViewById(R.id.home_msg_list);
        TestBackend.await(() -> list.getCount() == 1);
        // A single-chat row's text begins with the peer's user name and a newline.
        assertTrue(list.getItemAtPosition(0).toString().startsWith(DBCacheImpl.getUserName(10002) + "\n"));
        shadowOf(list).performItemClick(0);
        // Tapping the row opens ChatActivity with single-chat intent data aimed at the peer.
        ActivityChatIntentDataForSingle data = (ActivityChatIntentDataForSingle) next(home, ChatActivity.class).getIntent().getSerializableExtra("IntentData");
        assertEquals(10002, data.uid_target);
    }

    @Test
    public void aMessageToSomeoneOnTheHomeScreenIsListedAndNotifiedAndTheNoticeOpensItsChat() throws Exception {
        TestXmpp.start();
        login(10001, 0);
        ChatUtils.clearOccasionMessage();
        TestBackend.await(() -> ChatUtils.getXMPPConnection(app, null) != null);
        // This connection belongs to 10001 and is kept for sending after the app switches to
        // another user.
        XMPPConnection wang = ChatUtils.getXMPPConnection(app, null);
        HsTests.login("13800000003");//张伟 logs in and stays on the home screen
        // The home screen stays open on its message tab while the message arrives.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        home.findViewById(R.id.home_tab_message).performClick();
        Message msg = new Message("10003@" + ChatUtils.getXMPPHost(), Message.Type.chat);
        msg.setBody("今天放学早");
        wang.sendPacket(msg);
        ListView list = (ListView) home.findViewById(R.id.home_msg_list);
        // The row ends with the unread count in parentheses, then a newline and the body: "
        // (1)\n今天放学早".
        TestBackend.await(() -> list.getCount() > 0 && list.getItemAtPosition(0).toString().endsWith(" (1)\n今天放学早"));
        ShadowNotificationManager notes = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification id is the hashCode of the sender's uid string, and its text is the
        // message body.
        assertEquals("今天放学早", notes.getNotification("10001".hashCode()).extras.getCharSequence("android.text").toString());
        while (TestBackend.started(home) != null) ;
        // The empty loop before this drains activities already started from home, so nextScreen
        // below returns the one the notice's PendingIntent starts.
        notes.getNotification("10001".hashCode()).contentIntent.send();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, TestBackend.nextScreen(home)).setup().get();
        TestBackend.await(() -> rows(chat) == 1);
        assertEquals("今天放学早", row(chat, 0));
        // Opening the chat clears the unread count from the list row.
        TestBackend.await(() -> !list.getItemAtPosition(0).toString().contains(" (1)"));
    }

    @Test
    public void theMessageTabNamesTheFamilyAndTheGroupRows() throws Exception {
        login(10003, 1);
        groupImpl.requestCircles(app, null);
        groupImpl.requestGroups(app, null);
        // Circles and groups are requested first so the tab can show names instead of ids; the
        // test waits for both counters in DBCache.dataInit to reach 2.
        TestBackend.await(() -> DBCache.dataInit.data_circle == 2 && DBCache.dataInit.data_group == 2);
        String[][] msgs = {{"2001", "10004", "爸爸早点回家"}, {"1001", "10001", "明天开家长会"}};
        for (int i = 0; i < msgs.length; i++) {
            ChatMsgInfo m = new ChatMsgInfo();
            // Send times of 1000 and 1001 make the class group's message the newer one.
            m.messageId = m.sendTimeLong = 1000 + i;
            m.groupName = msgs[i][0];
            m.senderName = msgs[i][1];
            m.getterName = "10003";
            m.content = msgs[i][2];
            new ChatDBImpl(app, 10003).insert(m);
        }
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        home.findViewById(R.id.home_tab_message).performClick();
        ListView list = (ListView) home.findViewById(R.id.home_msg_list);
        // Newer first: the class group row with one unread message, then the family row.
        assertEquals("一年级家校群 (1)\n明天开家长会", list.getItemAtPosition(0).toString());
        assertEquals("张家 (1)\n爸爸早点回家", list.getItemAtPosition(1).toString());
    }

    /** uid, online and in its family circle 张家's room, opens the family chat from its notice. */
    private ChatActivity familyChat(long uid) throws Exception {
        BaseData.getInstance(app).setUid(uid);
        // The uid is set in both BaseData and DBCache.dataInit. data_circle is reset to 0 so the
        // wait below needs a fresh circle load for this uid, instead of passing on the previous
        // user's value.
        DBCache.dataInit.uid = uid;
        DBCache.dataInit.data_circle = 0;
        groupImpl.requestCircles(app, (success, message) -> { });
        TestBackend.await(() -> DBCache.dataInit.data_circle == 2);
        TestBackend.await(() -> ChatUtils.getXMPPConnection(app, null) != null);
        // The family circle is opened by its id, 2001, with the FAMILY chat type.
        return openFromNotice("2001", ChatTypeUtils.ChatType.FAMILY);
    }

    @Test
    public void theFamilyChatGoesBothWays() throws Exception {
        TestXmpp.start();
        login(10004, 2);
        ChatUtils.clearOccasionMessage();
        // The 10004 chat is opened first and kept; opening the 10003 chat afterwards leaves the
        // current uid at 10003.
        ChatActivity son = familyChat(10004);
        type(familyChat(10003), "晚上吃饺子");
        // The text from 10003 reaches 10004's copy of group 2001.
        TestBackend.await(() -> new ChatDBImpl(app, 10004).getGroupMessages("2001").size() == 1);
        assertEquals("晚上吃饺子", new ChatDBImpl(app, 10004).getGroupMessages("2001").get(0).content);
        // The uid goes back to 10004 so the reply in the kept chat is sent as 10004.
        BaseData.getInstance(app).setUid(10004);
        type(son, "好的爸爸");
        // 10003's copy must hold the reply with bSelf false, so it came in from another member and
        // is not 10003's own send.
        TestBackend.await(() -> new ChatDBImpl(app, 10003).getGroupMessages("2001").stream().anyMatch(m -> !m.bSelf && m.content.equals("好的爸爸")));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        online();
        ChatActivity chat = openFromNotice("10002", ChatTypeUtils.ChatType.SINGLE);
        // Whitespace-only text counts as empty.
        type(chat, "  ");
        TestBackend.await(() -> true);
        assertEquals(0, rows(chat));
        // Nothing is stored either, not just nothing shown.
        assertEquals(0, new ChatDBImpl(app, 10001).getMessages("10002", "10001").size());
    }

    @Test
    public void aRecordedVideoIsUploadedAndReachesThePeer() throws Exception {
        online();
        // Camera and audio permissions are granted up front so the recorder can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = openFromNotice("10002", ChatTypeUtils.ChatType.SINGLE);
        find(chat.findViewById(R.id.message_input_box), Button.class, "视频").performClick();
        MediaRecorderActivity recorder = next(chat, MediaRecorderActivity.class);
        recorder.findViewById(R.id.record_controller).performClick();
        // The shadow clock is moved 4 seconds so the recording has a length when it is completed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        recorder.findViewById(R.id.record_complete).performClick();
        // Idling the main looper lets the recorder post its result before that result is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent video = shadowOf(recorder).getResultIntent();
        // A 64x48 frame is registered for the video path so a first-frame preview can be made from
        // it.
        ShadowMediaMetadataRetriever.addFrame(video.getStringExtra("videoPath"), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The result is delivered to the chat as the recorder's reply.
        shadowOf(chat).receiveResult(new Intent(chat, MediaRecorderActivity.class), Activity.RESULT_OK, video);
        TestBackend.await(() -> new ChatDBImpl(app, 10002).getMessages("10001", "10002").size() == 1);
        ChatMsgInfo got = new ChatDBImpl(app, 10002).getMessages("10001", "10002").get(0);
        String oss = backend.address() + "/oss/";
        // The received video carries message type 4.
        assertEquals(4, got.messageType);
        // The video is uploaded under the backend's /oss/ address in VideoResources with a .cv
        // ending, and both the video and its preview must exist in the backend's object store.
        assertTrue(got.content.startsWith(oss + "VideoResources/") && got.content.endsWith(".cv"));
        assertEquals(OSSUtil.getVideoFirstFrameUrl(got.content), got.preview);
        assertTrue(backend.store().objects().containsKey(got.content.substring(oss.length())));
        assertTrue(backend.store().objects().containsKey(got.preview.substring(oss.length())));
        // The test waits for the sender's copy to reach status 2 before checking that the row's
        // progress view is gone.
        TestBackend.await(() -> new ChatDBImpl(app, 10001).getMessages("10002", "10001").get(0).status == 2);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatRecyclerView);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.chat_video_progress).getVisibility());
    }

    @Test
    public void aClassChatReachesTheRoomAndShowsWhatOthersSay() throws Exception {
        online();
        // Class 1 is opened as a class chat; 10002 is in it too.
        ChatActivity chat = openFromNotice("1", ChatTypeUtils.ChatType.CLASS);
        type(chat, "请带好作业");
        TestBackend.await(() -> new ChatDBImpl(app, 10002).getGroupMessages("1").size() == 1);
        // The peer answers into the class room, whose JID is the class id followed by the
        // conference prefix and the host.
        Message answer = new Message("1@conference." + ChatUtils.getXMPPHost(), Message.Type.groupchat);
        answer.setBody("好的");
        peer.sendPacket(answer);
        TestBackend.await(() -> rows(chat) == 2);
        assertEquals("好的", row(chat, 1));
    }

    @Test
    public void aLongPressedTextIsForwardedToAClass() throws Exception {
        online();
        ChatActivity chat = openFromNotice("10002", ChatTypeUtils.ChatType.SINGLE);
        type(chat, "周五放假");
        TestBackend.await(() -> rows(chat) == 1);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatRecyclerView);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        // A long press on the text opens a popup menu whose first entry is forward.
        row.itemView.findViewById(R.id.tv_chatcontent).performLongClick();
        ViewGroup menu = (ViewGroup) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();//转发
        ContactsActivity contacts = next(chat, ContactsActivity.class);
        click(contacts.findViewById(R.id.item_select_class));
        ContactsClassActivity classes = next(contacts, ContactsClassActivity.class);
        RecyclerView classList = (RecyclerView) classes.findViewById(R.id.classRecyclerView);
        // The first class row is built and bound by hand, then clicked, which sends the text to
        // class 1.
        RecyclerView.ViewHolder first = classList.getAdapter().createViewHolder(classList, 0);
        classList.getAdapter().bindViewHolder(first, 0);
        click(first.itemView);
        TestBackend.await(() -> new ChatDBImpl(app, 10002).getGroupMessages("1").size() == 1);
        assertEquals("周五放假", new ChatDBImpl(app, 10002).getGroupMessages("1").get(0).content);
    }

    @Test
    public void aNoticeOfAGoneGroupOpensNothing() throws Exception {
        login(10001, 0);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // No chat type is given and group 9 is not in the logged-in user's data, so the receiver
        // shows a disbanded toast and starts nothing.
        new MsgNotifyClickReceiver(home).onReceive(home, new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS).putExtra("targetId", "9"));
        assertEquals("该群组或班级已被解散", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aTextTypedWhileTheChatServerConnectsIsSent() throws Exception {
        online();
        ChatActivity chat = openFromNotice("10002", ChatTypeUtils.ChatType.SINGLE);
        // The connection is dropped right before typing, and the text must still arrive once the
        // connection is made again.
        ChatUtils.getXMPPConnection(app, null).disconnect();//typed while the connection is made again
        type(chat, "马上到");
        TestBackend.await(() -> new ChatDBImpl(app, 10002).getMessages("10001", "10002").size() == 1);
    }

    @Test
    public void aTextToSomeoneOfflineReachesHimWhenHeLogsIn() throws Exception {
        TestXmpp.start();
        login(10001, 0);
        ChatUtils.clearOccasionMessage();
        ChatActivity chat = openFromNotice("10002", ChatTypeUtils.ChatType.SINGLE);
        type(chat, "请回电话");
        // The sender's copy reaches status 2 while 10002 is not connected.
        TestBackend.await(() -> new ChatDBImpl(app, 10001).getMessages("10002", "10001").get(0).status == 2);
        // Logging in as 10002 afterwards must deliver the stored text into the chat that opens.
        login(10002, 0);
        ChatActivity his = openFromNotice("10001", ChatTypeUtils.ChatType.SINGLE);
        TestBackend.await(() -> rows(his) == 1);
        assertEquals("请回电话", row(his, 0));
    }

    @Test
    public void aBlockedStrangersChatOffersUnblockAndANetworkCall() throws Exception {
        login(10003, 1);
        // The friends row marks 10001 as no friend of 10003 with messages not allowed; the
        // returned JSONObject is kept so the store's change can be read from it.
        JSONObject row = backend.store().insert("friends", new JSONObject().put("uid", 10003).put("friend_uid", 10001).put("friend", 0).put("message_allowed", 0));
        ChatActivity chat = openFromNotice("10001", ChatTypeUtils.ChatType.SINGLE);
        TextView block = (TextView) chat.findViewById(R.id.chat_forbid_message);
        TestBackend.await(() -> "取消屏蔽".equals(block.getText().toString()));
        click(block);
        TestBackend.await(() -> "屏蔽消息".equals(block.getText().toString()));
        // Unblocking writes message_allowed = 1 back into that same row.
        assertEquals(1, row.getInt("message_allowed"));
        chat.findViewById(R.id.call).performClick();
        // The call popup offers a network call option.
        assertEquals(View.VISIBLE, shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.callnet).getVisibility());
    }

    @Test
    public void aNetworkCallFromAChatRingsIsAnsweredAndHungUp() throws Exception {
        login(10003, 1);
        ChatActivity chat = openFromNotice("10001", ChatTypeUtils.ChatType.SINGLE);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View block = chat.findViewById(R.id.layout_stranger_parent_setting);
        TestBackend.await(() -> block.getVisibility() == View.VISIBLE);//20,50 answers after 7,79, asked first
        chat.findViewById(R.id.call).performClick();
        // Picking the network call starts AVChatActivity.
        click(shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.callnet));
        AVChatActivity call = next(chat, AVChatActivity.class);
        // The audio chatting layout becoming visible marks the call as answered.
        TestBackend.await(() -> call.findViewById(R.id.id_layout_audio_chatting).getVisibility() == View.VISIBLE);
        click(call.findViewById(R.id.img_chatting_hangUp));
        // Hanging up leaves one calls row with status 0 targeted at 10001, and the call screen
        // finishes.
        TestBackend.await(() -> backend.store().rows("calls").size() == 1 && backend.store().rows("calls").get(0).getInt("status") == 0);
        assertEquals(10001, backend.store().rows("calls").get(0).getLong("uid_target"));
        assertEquals(true, call.isFinishing());
    }
}
