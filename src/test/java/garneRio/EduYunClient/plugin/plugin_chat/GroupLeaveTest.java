/*
 * Both tests log in and reset the matching DBCache.dataInit flag to 0. They wait for it to reach 2
 * after the fetch, so the local caches are filled first. Each then starts the settings screen from
 * an intent like the one the chat's settings button sends, clicks the leave entry, and confirms
 * through the latest dialog. Success is checked three ways: the toast, the members array in the
 * backend store, and removal of the local cache entry for the group or circle.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_chat.ui.GroupSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfOtherActivity;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;

/** A member (not the owner) leaves a group and a family from their chats' settings screens. */
@RunWith(RobolectricTestRunner.class)
public class GroupLeaveTest extends ClassTestBase {

    /**
     * optJSONArray returns null when the row has no members field, so a missing field would fail
     * at the later toString call.
     */
    private static JSONArray members(JSONObject row) {
        return row.optJSONArray("members");
    }

    /**
     * Presses confirm on the most recently shown dialog, which the leave buttons open.
     */
    private static void confirm() throws Exception {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm));
    }

    @Test
    public void aMemberLeavesTheGroupAndItIsGoneFromTheContacts() throws Exception {
        login(10003, 1);
        DBCache.dataInit.data_group = 0;
        groupImpl.requestGroups(app, (success, message) -> { });
        TestBackend.await(() -> DBCache.dataInit.data_group == 2);
        ActivityClassSettingIntentData data = new ActivityClassSettingIntentData();//as the group chat's settings button
        data.classID = 1001;
        // identityType comes from the cache just filled, so it must be read after the wait.
        data.identityType = DBCacheImpl.getGroupUserData(1001).user_identity;
        data.groupType = 2;
        GroupSettingActivity screen = Robolectric.buildActivity(GroupSettingActivity.class,
                new Intent().putExtra("IntentData", data)).setup().get();
        click(screen.findViewById(R.id.setting_class_exit));
        confirm();
        TestBackend.await(() -> "退出群组成功".equals(ShadowToast.getTextOfLatestToast()));
        // After 10003 leaves, only 10001 remains in group 1001. Comparing strings also checks the
        // order.
        assertEquals("[10001]", members(backend.store().find("groups", "class_id", 1001)).toString());
        assertNull(DBCache.groupUserArray.get(1001));
        // The screen finishes itself once the leave succeeds.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFamilyMemberLeavesTheFamily() throws Exception {
        login(10004, 2);
        DBCache.dataInit.data_circle = 0;
        groupImpl.requestCircles(app, (success, message) -> { });
        TestBackend.await(() -> DBCache.dataInit.data_circle == 2);
        ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
        data.classID = 2001;
        data.identityType = 3;
        SettingOfOtherActivity screen = Robolectric.buildActivity(SettingOfOtherActivity.class,
                new Intent().putExtra("IntentData", data)).setup().get();
        click(screen.findViewById(R.id.leave_family_layout));
        confirm();
        TestBackend.await(() -> "退出成功！".equals(ShadowToast.getTextOfLatestToast()));
        // 10004 is removed, and 10003 and 10006 stay, in that order.
        assertEquals("[10003,10006]", members(backend.store().find("circles", "class_id", 2001)).toString());
        assertNull(DBCache.circleUserArray.get(2001));
    }
}
