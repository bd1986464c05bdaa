/*
 * Exercises family circle 2001: the owner's settings, a refused do-not-disturb, the members list,
 * and that settings opened from the family chat lead to the owner or member screen. open()
 * rewrites the circle's members on the backend and resets DBCache.dataInit.data_circle to 0. It
 * then waits for that flag to reach 2 after requestCircles, so the local cache reflects the new
 * members before the screen starts with classID 2001 and groupType 1. Backend chat_modes rows are
 * keyed as uid:circle, for example 10003:2001.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.CircleMembersActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfHostActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfOtherActivity;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class FamilySettingTest extends ClassTestBase {

    /** The family owner 10003 opens the settings of circle 2001 (with 10004), as the family chat does. */
    private SettingOfHostActivity open(long... members) throws Exception {
        login(10003, 1);
        // Members are set before the fetch so the cached circle matches the varargs given.
        backend.store().update("circles", "class_id", 2001, new JSONObject().put("members", new JSONArray(members)));
        // Reset so the wait below can succeed only after this fetch has set the flag again.
        DBCache.dataInit.data_circle = 0;
        groupImpl.requestCircles(app, (success, message) -> { });
        TestBackend.await(() -> DBCache.dataInit.data_circle == 2);
        ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
        data.classID = 2001;
        data.groupType = 1;
        return Robolectric.buildActivity(SettingOfHostActivity.class, new Intent().putExtra("IntentData", data)).setup().get();
    }

    @Test
    public void doNotDisturbIsStoredAndTheMembersAreListed() throws Exception {
        SettingOfHostActivity screen = open(10003, 10004);
        click(screen.findViewById(R.id.message_avoid));
        TestBackend.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DBCacheImpl.getCircleUserData(2001).mode_type);
        // The cached circle data and the backend row keyed by uid and circle id must both hold
        // mode_type 1.
        assertEquals(1, backend.store().find("chat_modes", "key", "10003:2001").getInt("mode_type"));
        // Waits until the cache holds both members, so the list opened next has two rows.
        TestBackend.await(() -> DBCacheImpl.getGroupMembers(2001).size() == 2);
        click(screen.findViewById(R.id.family_members_layout));
        CircleMembersActivity members = next(screen, CircleMembersActivity.class);
        // The list is taken as the container's first child rather than looked up by id.
        ListView list = (ListView) ((ViewGroup) members.findViewById(R.id.contact_container)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aRefusalPutsTheSwitchBack() throws Exception {
        SettingOfHostActivity screen = open(10003, 10004);
        // The screen has already loaded, and 10003 is now removed from the backend circle, so the
        // next do-not-disturb request is refused.
        backend.store().update("circles", "class_id", 2001, new JSONObject().put("members", new JSONArray().put(10004)));//left meanwhile
        click(screen.findViewById(R.id.message_avoid));
        TestBackend.await(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the checkbox image is back to the down drawable and the cached
        // mode_type stays 0.
        assertEquals(R.drawable.down, shadowOf(((ImageView) screen.findViewById(R.id.checkbox_img)).getDrawable()).getCreatedFromResId());
        assertEquals(0, DBCacheImpl.getCircleUserData(2001).mode_type);
    }

    @Test
    public void theOwnerAndAMemberOpenTheirOwnSettingsFromTheFamilyChatInTheMessageTab() throws Exception {
        // Index i pairs a uid with the screen it should reach: 10003 logged in as type 1 gets the
        // host screen, 10004 as type 2 gets the other screen.
        Class<?>[] screens = {SettingOfHostActivity.class, SettingOfOtherActivity.class};
        long[] uids = {10003, 10004};
        for (int i = 0; i < uids.length; i++) {
            login(uids[i], i + 1);
            groupImpl.requestCircles(app, (success, message) -> { });
            // No members are rewritten in this test, and three cached members are awaited before
            // the chat is built.
            TestBackend.await(() -> DBCacheImpl.getGroupMembers(2001).size() == 3);
            ChatMsgInfo m = new ChatMsgInfo();
            m.messageId = m.sendTimeLong = 1000;
            m.groupName = "2001";
            // Each message comes from the other uid (index 1 - i) to the logged-in one. Its
            // groupName of 2001 makes the chat opened from the list the family chat.
            m.senderName = String.valueOf(uids[1 - i]);
            m.getterName = String.valueOf(uids[i]);
            m.content = "晚上吃饺子";
            new ChatDBImpl(app, uids[i]).insert(m);
            HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
            home.findViewById(R.id.home_tab_message).performClick();
            // The message tab's first row opens the chat. Its settings button must then start the
            // screen matching this uid's role.
            shadowOf((ListView) home.findViewById(R.id.home_msg_list)).performItemClick(0);
            ChatActivity chat = next(home, ChatActivity.class);
            click(chat.findViewById(R.id.setting));
            assertEquals(screens[i].getName(), TestBackend.started(chat).getComponent().getClassName());
        }
    }
}
