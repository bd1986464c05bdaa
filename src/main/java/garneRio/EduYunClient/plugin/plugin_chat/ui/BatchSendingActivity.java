/*
 * Sends one typed text to several contacts picked in other screens, one single-chat XMPP message
 * each, and records every message in the local chat history before opening a summary. The
 * recipient set is rebuilt from ContactsSelectedUtils.selectedData each time it is needed. When no
 * XMPP connection is ready, the send waits: mPending is set, and mHandler finishes the job once
 * the connection callback arrives. After sending, the selection and text are cleared, and the
 * recipients and failure count go to BatchSendingStateDetailActivity.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 群发助手: one text sent as a single chat to every contact chosen in the contact screens
 * (ContactsSelectedUtils), each kept in the history with msgResource 1; then the state detail.
 */
public class BatchSendingActivity extends BaseTitleActivity {
    private EditText mEdit;
    /**
     * True only while a send is waiting for the connection callback; it keeps other callbacks from
     * triggering a send.
     */
    private boolean mPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_sending);
        mEdit = (EditText) findViewById(R.id.batch_sending_edit);
        findViewById(R.id.batch_sending_send).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void onResume() {
        // The count is recomputed on each resume so that changes made in the contact screens show
        // up.
        super.onResume();
        ((TextView) findViewById(R.id.batch_sending_count)).setText("发送给" + recipients().size() + "人");
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("群发助手");
    }

    /**
     * Builds the recipients keyed by uid. This drops duplicates, skips null entries and the
     * current user, and keeps iteration order. For example, selections with uids 5, 7 and 5 and an
     * own uid of 7 give one entry, for uid 5.
     */
    private Map<Long, PersonData> recipients() {
        Map<Long, PersonData> map = new LinkedHashMap<>();
        for (PersonData p : ContactsSelectedUtils.selectedData.values())
            if (p != null && p.uid != BaseData.getInstance(this).uid)
                map.put(p.uid, p);
        return map;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Checks run in order: blank text first, then no recipients. Only after both pass
                // is a connection requested.
                if (mEdit.getText().toString().trim().isEmpty()) {
                    showMessage("请输入群发内容");
                } else if (recipients().isEmpty()) {
                    showMessage("请选择联系人");
                } else {
                    // mHandler is passed in; its MSG_XMPP messages are what resume a pending send.
                    XMPPConnection connection = ChatUtils.getXMPPConnection(BatchSendingActivity.this, mHandler);
                    if (connection != null) {
                        send(connection);
                    } else {
                        mPending = true;
                        showLoad();
                    }
                }
            }
        };
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores other messages, and any callback that arrives when nothing is waiting.
            if (msg.what != ChatUtils.MSG_XMPP || !mPending)
                return;
            // Cleared before sending so that a second callback cannot resend the batch.
            mPending = false;
            dismissLoad();
            XMPPConnection connection = ChatUtils.getXMPPConnection(BatchSendingActivity.this, null);
            // Only arg1 equal to 6 together with a returned connection sends the batch. Any other
            // outcome shows the not-connected message and drops the pending send.
            if (msg.arg1 == 6 && connection != null)
                send(connection);
            else
                showMessage("聊天服务器未连接");
        }
    };

    /**
     * Each recipient gets its own packet and history row. A NotConnectedException marks just that
     * one as status 3 and counts it, and the loop goes on to the rest.
     */
    private void send(XMPPConnection connection) {
        String content = mEdit.getText().toString().trim();
        long me = BaseData.getInstance(this).uid;
        ChatDBImpl db = new ChatDBImpl(this, me);
        ArrayList<PersonData> contacts = new ArrayList<>(recipients().values());
        int failed = 0;
        for (PersonData p : contacts) {
            ChatMsgInfo info = new ChatMsgInfo();
            // The id is the send time times 100 plus the recipient index mod 100. At time 1000 ms,
            // the fourth recipient (index 3) gets 100003.
            info.messageId = System.currentTimeMillis() * 100 + contacts.indexOf(p) % 100;
            info.bSelf = true;
            info.content = content;
            // getterName holds the own uid and senderName the other side, the same way
            // SendMessageUtil.begin fills an outgoing message.
            info.getterName = String.valueOf(me);
            info.senderName = String.valueOf(p.uid);
            info.msgResource = 1;
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(
                    p.uid + "@" + ChatUtils.getXMPPHost(), org.jivesoftware.smack.packet.Message.Type.chat);
            message.setBody(content);
            // The packet id is taken before sending so the stored row matches the sent packet.
            info.packetId = message.getPacketID();
            try {
                connection.sendPacket(message);
                info.status = 2;
            } catch (SmackException.NotConnectedException e) {
                info.status = 3;
                failed++;
            }
            // Inserted whether or not sending worked, so failed messages stay in the history.
            db.insert(info);
        }
        // The selection is cleared so the next batch starts empty. contacts was copied out first,
        // so the summary still gets the full list.
        ContactsSelectedUtils.clear();
        mEdit.setText("");
        Intent intent = new Intent(this, BatchSendingStateDetailActivity.class);
        intent.putExtra("contacts", contacts).putExtra("content", content).putExtra("failed", failed);
        startActivity(intent);
        // This screen finishes, so going back from the summary skips it.
        finish();
    }
}
