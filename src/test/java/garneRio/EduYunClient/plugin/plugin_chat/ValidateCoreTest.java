/*
 * Follows a friend request from sending to acceptance. 10003 sends it from the add-friend screen.
 * The asked account then logs in, and its home screen posts notification 1000 for the pending
 * request; tapping it leads to the validation list. openFromNotice and agree are public static and
 * use no state of this class. agree binds the first row by hand, presses agree, and waits for the
 * status text to change. The test then checks the row title, that the backend friends row for
 * 10003 has friend set to 1, and that a single chat with 10003 is started.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ValidateCoreActivity;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.user.HeaddfriendActivity;

@RunWith(RobolectricTestRunner.class)
public class ValidateCoreTest extends ClassTestBase {

    /** The account logs in; the home screen's notice of a pending request, tapped, opens the validation screen. */
    public static ValidateCoreActivity openFromNotice(String account) throws Exception {
        // HsTests.login takes an account string rather than a uid.
        HsTests.login(account);
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ShadowNotificationManager notes = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is polled because it may be posted after setup returns.
        TestBackend.await(() -> notes.getNotification(1000) != null);
        // Sending the content intent and reading the next started screen from home shows where the
        // tap leads. The validation screen is then built from that same intent.
        notes.getNotification(1000).contentIntent.send();
        Intent open = TestBackend.nextScreen(home);
        assertEquals(ValidateCoreActivity.class.getName(), open.getComponent().getClassName());
        ValidateCoreActivity screen = Robolectric.buildActivity(ValidateCoreActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.validate_core_recyclerView);
        // Returns only once the list holds exactly one row.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        return screen;
    }

    /** The first row, agreed to. */
    public static RecyclerView.ViewHolder agree(ValidateCoreActivity screen) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.validate_core_recyclerView);
        // The row is built and bound through the adapter directly, as in the record screen tests,
        // so no layout pass is needed.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.view_chatlist_agree).performClick();
        TextView status = (TextView) row.itemView.findViewById(R.id.view_chatlist_status);
        // Waits for the row's status text to change rather than asserting right after the click.
        TestBackend.await(() -> "已同意".equals(status.getText().toString()));
        return row;
    }

    @Test
    public void aFriendRequestReachesThePersonAskedWhoAgrees() throws Exception {
        login(10003, 1);
        // heuid is passed as a long (10001L) because Intent extras are typed by their value's
        // class.
        HeaddfriendActivity ask = Robolectric.buildActivity(HeaddfriendActivity.class, new Intent().putExtra("heuid", 10001L)).setup().get();
        ((EditText) ask.findViewById(R.id.add_friend_content)).setText("我是小明爸爸");
        click(ask.findViewById(R.id.he_add_friend_text));
        // Waits until the backend has stored the request before switching to the asked account.
        TestBackend.await(() -> !backend.store().rows("friend_applies").isEmpty());

        ValidateCoreActivity screen = openFromNotice("13800000001");
        RecyclerView.ViewHolder row = agree(screen);
        assertTrue(((TextView) row.itemView.findViewById(R.id.title)).getText().toString().contains("张伟"));
        assertEquals(1, backend.store().find("friends", "uid", 10003).getInt("friend"));
        // Agreeing also starts a chat with the requester, whose uid arrives as uid_target in the
        // IntentData extra.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(10003, ((ActivityChatIntentDataForSingle) chat.getSerializableExtra("IntentData")).uid_target);
    }
}
