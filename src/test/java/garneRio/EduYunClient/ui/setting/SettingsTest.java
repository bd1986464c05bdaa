/*
 * Checks the settings screens against the test backend as user 10003: the push and privacy
 * switches, the display config page, account safety (WeChat unbinding, phone change, both password
 * screens), clearing local data with logout, and setting a payment password. Tests that need a
 * full session log in first through Net_login on a host activity and wait until its flags fill.
 * Dialog choices are found by searching the latest dialog's view tree for a TextView with the
 * exact label. Each action that reaches the server is followed by an await on client state or on
 * the store, and clicks on rows that share the double-click guard are spaced 250 ms apart.
 */
package garneRio.EduYunClient.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.net.NetLoginTest;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.password.PayPasswordActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        BaseData.getInstance(RuntimeEnvironment.getApplication()).setUid(10003);
        // bPush is static and so outlives a test; resetting it to null lets the await below tell
        // when this test's answer has arrived.
        NewMessagActivity.bPush = null;
    }

    /** Every screen asks 17,1 on resume: let the answers run while this test's application lives. */
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void pushAndPrivacySwitchesAreKeptByTheServer() throws Exception {
        // Seeding getting as 0 on the server means the push switch should load unchecked.
        backend.store().user(10003).put("getting", 0);
        NewMessagActivity msg = Robolectric.buildActivity(NewMessagActivity.class).setup().get();
        Switch push = msg.findViewById(R.id.setting_new_msg_switch_button);
        // bPush leaves null only once the screen has read the server's value, so the checks below
        // see the loaded state.
        TestBackend.await(() -> NewMessagActivity.bPush != null);
        assertFalse(push.isChecked());
        // The voice switch stays disabled while push is off and is enabled again once push is
        // turned on.
        assertFalse(msg.findViewById(R.id.setting_voice_switch_button).isEnabled());
        push.setChecked(true);
        // The await unboxes bPush, which is non-null by now, and turns true once the server has
        // accepted the change.
        TestBackend.await(() -> NewMessagActivity.bPush);
        assertEquals(1, backend.store().user(10003).getInt("getting"));
        assertTrue(msg.findViewById(R.id.setting_voice_switch_button).isEnabled());

        NotDisturbActivity privacy = Robolectric.buildActivity(NotDisturbActivity.class).setup().get();
        ((Switch) privacy.findViewById(R.id.setting_open_tel_phone_contact_button)).setChecked(true);
        // each switch sends its own request: wait for this answer, or the later wait for 0 may pass before it comes
        TestBackend.await(() -> BaseData.getInstance(privacy).is_tel_published == 1);
        ((Switch) privacy.findViewById(R.id.setting_receiver_message_button)).setChecked(true);
        TestBackend.await(() -> BaseData.getInstance(privacy).is_receive_stranger == 1);
        assertEquals(1, backend.store().user(10003).getInt("is_receive_stranger"));
        ((Switch) privacy.findViewById(R.id.setting_open_tel_phone_contact_button)).setChecked(false);
        TestBackend.await(() -> BaseData.getInstance(privacy).is_tel_published == 0);
        // The server column is tel_published while the client field is is_tel_published; both are
        // checked for the same switch.
        assertEquals(0, backend.store().user(10003).getInt("tel_published"));
    }

    @Test
    public void theConfigPageListsTheDisplay() {
        AppConfigActivity config = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        // The config page lists display metrics; the densityDpi entry is enough to show it was
        // filled in.
        assertTrue(((TextView) config.findViewById(R.id.tv_appconfig)).getText().toString().contains("densityDpi="));
    }

    private static void login(String account) throws Exception {
        NetLoginTest.Host host = Robolectric.buildActivity(NetLoginTest.Host.class).setup().get();
        // The password is sent as its MD5, and each account used here logs in with the same
        // password.
        new Net_login(host).beginLogin(account, EduYunClientApp.MD5Encrypt("123456"));
        // Host records the login result in flags, so a non-empty set means the login answer has
        // been handled.
        TestBackend.await(() -> !host.flags.isEmpty());
    }

    private static View item(String text) {
        // Only the most recent dialog is searched, so a choice must be looked up right after its
        // dialog opens.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search in child order for a TextView whose text equals the label exactly; the
     * first match wins and null means no such view.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A screen's rows share one listener, which drops a second click within 200 ms (UnDoubleClickListener). */
    private static void click(View row) throws InterruptedException {
        Thread.sleep(250);
        row.performClick();
    }

    @Test
    public void accountSafetyUnbindsWeChatAndOffersThePhoneChange() throws Exception {
        login("13800000003");
        // left by the WeChat sign-in (WXEntryActivity) that bound the account
        FrameSharePreferenceUtil.saveObjectToSp(RuntimeEnvironment.getApplication(), "weixin_login", "weixin_info",
                new WeiXinInfoEntity(new JSONObject().put("openid", "wx_openid_parent")));
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_safe_layout).performClick();
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Only the middle four digits are masked; the first three and the last four stay readable.
        assertEquals("138****0003", ((TextView) safe.findViewById(R.id.setting_user_phone)).getText().toString());
        safe.findViewById(R.id.modify_tel).performClick();
        assertEquals(ResetphoneActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
        // While WeChat is bound, clicking this row asks for confirmation before unbinding.
        click(safe.findViewById(R.id.rl_weixin));
        item("确定").performClick();
        TextView state = safe.findViewById(R.id.tv_weixin_state);
        TestBackend.await(() -> "未绑定".equals(state.getText().toString()));
        // Unbinding keeps the wechat_users row and sets its uid to 0.
        assertEquals(0, backend.store().find("wechat_users", "openid", "wx_openid_parent").getLong("uid"));
        click(safe.findViewById(R.id.rl_weixin));
        // Once unbound, the same row starts a WeChat sign-in, and without the WeChat app installed
        // the screen only shows this toast.
        assertEquals("未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localDataIsClearedAndTheUserLogsOut() throws Exception {
        login("13800000003");
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_clear_data).performClick();
        item("清除本地数据").performClick();
        TestBackend.await(() -> "本地数据已清除".equals(ShadowToast.getTextOfLatestToast()));
        click(settings.findViewById(R.id.setting_exit_button));
        item("退出登录").performClick();
        // The class is compared by its name as a string instead of through a class literal.
        assertEquals("garneRio.EduYunClient.ui.login.LoginActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears both the login status and the saved password, and the settings screen
        // finishes.
        assertFalse(EduYunClientApp.getInstance(settings).getLoginStatus());
        assertEquals("", BaseData.getInstance(settings).getPwd());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void bothPasswordScreensMaskOnlyTheMiddleOfTheNumber() throws Exception {
        // In 13880008000 the middle digits 8000 equal the last four, so masking by text
        // replacement would hide both; masking by position gives 138****8000, as asserted.
        backend.store().update("users", "uid", 10003, new JSONObject().put("account", "13880008000"));
        login("13880008000");
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        // Both password rows share one listener, so each click goes through the spaced helper.
        click(safe.findViewById(R.id.modify_pwd));
        PasswordActivity login = Robolectric.buildActivity(PasswordActivity.class, shadowOf(safe).getNextStartedActivity()).setup().get();
        assertEquals("138****8000", ((TextView) login.findViewById(R.id.tel_edit)).getText().toString());
        click(safe.findViewById(R.id.modify_pwd_pay));
        PayPasswordActivity pay = Robolectric.buildActivity(PayPasswordActivity.class, shadowOf(safe).getNextStartedActivity()).setup().get();
        assertEquals("138****8000", ((TextView) pay.findViewById(R.id.tel_edit)).getText().toString());
    }

    @Test
    public void aPaymentPasswordIsSetAfterTheSmsCode() throws Exception {
        login("13800000003");
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        // The first click on the screen's rows needs no delay because nothing has been clicked
        // within the guard's window.
        safe.findViewById(R.id.modify_pwd_pay).performClick();
        PayPasswordActivity pay = Robolectric.buildActivity(PayPasswordActivity.class, shadowOf(safe).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.code_button).performClick();
        // The success toast means the backend has stored the code that is read back on the next
        // line.
        TestBackend.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) pay.findViewById(R.id.code_edit)).setText(backend.store().find("sms_codes", "tel", "13800000003").getString("code"));
        click(pay.findViewById(R.id.next));
        TestBackend.await(() -> pay.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);
        ((EditText) pay.findViewById(R.id.first_password)).setText("135792");
        ((EditText) pay.findViewById(R.id.second_password)).setText("135790");
        click(pay.findViewById(R.id.finish));
        // Mismatched passwords are refused locally, so the toast is checked with no await.
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.second_password)).setText("135792");
        click(pay.findViewById(R.id.finish));
        TestBackend.await(pay::isFinishing);
        // The payment password is stored as EduYunClientApp.MD5Encrypt of the digits.
        assertEquals(EduYunClientApp.MD5Encrypt("135792"), backend.store().user(10003).getString("pay_password_md5"));
    }
}
