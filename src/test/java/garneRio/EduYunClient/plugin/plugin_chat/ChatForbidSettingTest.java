/*
 * Tests the class-wide mute switch on the chat forbid screen for class 1. A head teacher (uid
 * 10002, user type 0) turns it on. This must set is_gag to 1 on the backend's class row and store
 * one system notice in the local group history. A parent (10003, type 1) must instead get the
 * refusal toast, the switch must go back to unchecked, and is_gag must stay 0.
 */
package garneRio.EduYunClient.plugin.plugin_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatForbidSettingActivity;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;

@RunWith(RobolectricTestRunner.class)
public class ChatForbidSettingTest extends ClassTestBase {

    /**
     * Logs in, starts the screen with class id 1 as IntentData, and waits until isloading reports
     * false, so that clicks act on loaded state.
     */
    private ChatForbidSettingActivity open(long uid, int userType) throws Exception {
        login(uid, userType);
        ChatForbidSettingActivity screen = Robolectric.buildActivity(ChatForbidSettingActivity.class,
                new Intent().putExtra("IntentData", 1)).setup().get();
        TestBackend.await(() -> !screen.isloading());
        return screen;
    }

    @Test
    public void theHeadTeacherMutesTheClassAndAMuteNoticeIsStored() throws Exception {
        ChatForbidSettingActivity screen = open(10002, 0);
        TestBackend.await(() -> screen.findViewById(R.id.class_setting_forbid_switch_layout).isEnabled());
        Switch forbid = (Switch) screen.findViewById(R.id.class_setting_forbid_switch);
        forbid.performClick();
        // The backend update and the local notice are polled together because the test cannot rely
        // on either arriving first.
        TestBackend.await(() -> backend.store().find("classes", "class_id", 1).optInt("is_gag") == 1
                && new ChatDBImpl(app, 10002).getGroupMessages("1").size() == 1);
        ChatMsgInfo notice = new ChatDBImpl(app, 10002).getGroupMessages("1").get(0);
        assertEquals("你开启了全员禁言", notice.content);
        assertEquals(1, notice.isSystem);
        assertTrue(forbid.isChecked());
    }

    @Test
    public void aParentIsRefusedAndTheSwitchGoesBack() throws Exception {
        Switch forbid = (Switch) open(10003, 1).findViewById(R.id.class_setting_forbid_switch);
        forbid.performClick();
        // The toast is awaited before the switch is checked, so the assertion runs after the
        // refusal has been handled.
        TestBackend.await(() -> "只有群主和管理员可以设置禁言".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forbid.isChecked());
        assertEquals(0, backend.store().find("classes", "class_id", 1).optInt("is_gag"));
    }
}
