package garneRio.EduYunClient.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        BaseData.getInstance(RuntimeEnvironment.getApplication()).setUid(10003);
        NewMessagActivity.bPush = null;
    }

    @Test
    public void pushAndPrivacySwitchesAreKeptByTheServer() throws Exception {
        backend.store().user(10003).put("getting", 0);
        NewMessagActivity msg = Robolectric.buildActivity(NewMessagActivity.class).setup().get();
        Switch push = msg.findViewById(R.id.setting_new_msg_switch_button);
        TestBackend.await(() -> NewMessagActivity.bPush != null);
        assertFalse(push.isChecked());
        assertFalse(msg.findViewById(R.id.setting_voice_switch_button).isEnabled());
        push.setChecked(true);
        TestBackend.await(() -> NewMessagActivity.bPush);
        assertEquals(1, backend.store().user(10003).getInt("getting"));
        assertTrue(msg.findViewById(R.id.setting_voice_switch_button).isEnabled());

        NotDisturbActivity privacy = Robolectric.buildActivity(NotDisturbActivity.class).setup().get();
        ((Switch) privacy.findViewById(R.id.setting_open_tel_phone_contact_button)).setChecked(true);
        ((Switch) privacy.findViewById(R.id.setting_receiver_message_button)).setChecked(true);
        TestBackend.await(() -> BaseData.getInstance(privacy).is_receive_stranger == 1);
        assertEquals(1, backend.store().user(10003).getInt("is_receive_stranger"));
        ((Switch) privacy.findViewById(R.id.setting_open_tel_phone_contact_button)).setChecked(false);
        TestBackend.await(() -> BaseData.getInstance(privacy).is_tel_published == 0);
        assertEquals(0, backend.store().user(10003).getInt("tel_published"));
    }

    @Test
    public void theConfigPageListsTheDisplay() {
        AppConfigActivity config = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        assertTrue(((TextView) config.findViewById(R.id.tv_appconfig)).getText().toString().contains("densityDpi="));
    }
}
