package garneRio.EduYunClient.plugin.plugin_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ValidateCoreActivity;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.receiver.MsgNotifyClickReceiver;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;

@RunWith(RobolectricTestRunner.class)
public class ValidateCoreTest extends ClassTestBase {

    @Test
    public void aFriendRequestIsListedAndAgreedTo() throws Exception {
        login(10001, 0);
        backend.store().insert("friend_applies", new JSONObject().put("id", 7).put("uid_from", 10003).put("uid_to", 10001)
                .put("message", "我是小明爸爸").put("status", 0).put("create_date", "2026-12-01 08:00:00"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new MsgNotifyClickReceiver(home).onReceive(home, new Intent(MsgNotifyClickReceiver.NOTIFY_VALIDATE_INTENT_FLAGS));
        ValidateCoreActivity screen = next(home, ValidateCoreActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.validate_core_recyclerView);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertTrue(((TextView) row.itemView.findViewById(R.id.title)).getText().toString().contains("张伟"));
        row.itemView.findViewById(R.id.view_chatlist_agree).performClick();
        TextView status = (TextView) row.itemView.findViewById(R.id.view_chatlist_status);
        TestBackend.await(() -> "已同意".equals(status.getText().toString()));
        assertEquals(1, backend.store().find("friend_applies", "id", 7).getInt("status"));
        assertEquals(1, backend.store().find("friends", "uid", 10003).getInt("friend"));
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(10003, ((ActivityChatIntentDataForSingle) chat.getSerializableExtra("IntentData")).uid_target);
    }
}
