/*
 * Tests bulk sending from one account to several contacts over the TestXmpp chat server, plus the
 * empty-text check. The sender and both receivers share one app. The test brings each receiver
 * online by switching BaseData's uid and waiting for its connection, then switches back to the
 * sender before sending. Delivery is proved from each receiver's own ChatDBImpl store, and the
 * result screen is built from the intent the send step starts.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.TestXmpp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingStateDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;

@RunWith(RobolectricTestRunner.class)
public class BatchSendingTest extends ClassTestBase {

    /**
     * Logs in as 10001 and opens the screen for school 1.
     */
    private BatchSendingActivity open() throws Exception {
        login(10001, 0);
        ActivityBatchSendingIntentData data = new ActivityBatchSendingIntentData();
        data.school_id = 1;
        return Robolectric.buildActivity(BatchSendingActivity.class, new Intent().putExtra("IntentData", data)).setup().get();
    }

    /**
     * After the uid switch, the wait polls getXMPPConnection and ends once it returns a connection
     * for the new current user.
     */
    private void connect(long uid) throws Exception {
        BaseData.getInstance(app).setUid(uid);
        TestBackend.await(() -> ChatUtils.getXMPPConnection(app, null) != null);
    }

    @Test
    public void oneTextReachesEveryChosenContact() throws Exception {
        TestXmpp.start();
        BatchSendingActivity screen = open();
        connect(10002);
        connect(10003);
        // Switches back to the sender so the send step runs as 10001.
        BaseData.getInstance(app).setUid(10001);
        for (long uid : new long[]{10002, 10003}) {
            PersonData p = new PersonData();
            p.uid = uid;
            p.real_name = uid == 10002 ? "李强" : "张伟";
            // The chosen contacts go straight into the static selectedData map, keyed by uid as a
            // string.
            ContactsSelectedUtils.selectedData.put(String.valueOf(uid), p);
        }
        ((EditText) screen.findViewById(R.id.batch_sending_edit)).setText("周五放假");
        click(screen.findViewById(R.id.batch_sending_send));
        // Each receiver keeps its messages in its own database, so the wait checks both 10002's
        // copy and 10003's copy.
        TestBackend.await(() -> new ChatDBImpl(app, 10002).getMessages("10001", "10002").size() == 1
                && new ChatDBImpl(app, 10003).getMessages("10001", "10003").size() == 1);
        assertEquals("周五放假", new ChatDBImpl(app, 10003).getMessages("10001", "10003").get(0).content);
        // The sender's own copy of the message to 10002 has msgResource 1.
        assertEquals(1, new ChatDBImpl(app, 10001).getMessages("10002", "10001").get(0).msgResource);
        BatchSendingStateDetailActivity detail = next(screen, BatchSendingStateDetailActivity.class);
        // The detail screen reports two recipients and, once the names load, shows both names run
        // together.
        assertEquals("已发送给2人", ((TextView) detail.findViewById(R.id.batch_detail_state)).getText().toString());
        TextView chips = (TextView) detail.findViewById(R.id.batch_detail_contacts);
        TestBackend.await(() -> "李强张伟".equals(chips.getText().toString()));
    }

    @Test
    public void anEmptyTextIsNotSent() throws Exception {
        BatchSendingActivity screen = open();
        click(screen.findViewById(R.id.batch_sending_send));
        // An empty edit box stops the send with a toast before any chat server is needed; this
        // test starts none.
        assertEquals("请输入群发内容", ShadowToast.getTextOfLatestToast());
    }
}
