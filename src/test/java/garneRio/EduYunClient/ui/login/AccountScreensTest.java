/*
 * Drives the account screens under Robolectric against the test backend, which is started before
 * every test, by typing into fields and clicking buttons as a user would. Each test checks its
 * result on both sides: on the client through the latest toast or the next screen started, and on
 * the server through rows in the backend's store (users, sms_codes, wechat_users). SMS codes are
 * never predicted. A test waits until the backend has stored a code for the number, then reads it
 * back from the store and types it in. Clicks are spaced out so the screens' double-click guard
 * keeps them, and asynchronous answers are awaited with TestBackend.await before any assertion.
 */
package garneRio.EduYunClient.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import backend.Store;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.register.RegisterActivity;
import garneRio.EduYunClient.wxapi.WXEntryActivity;

/** The account screens: log in, register and complete the profile, reset the password, WeChat login and binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Handle on the running backend; its store is where the tests read codes, users and WeChat
     * bindings.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    /**
     * setText replaces the field's content and fires its text watchers but no editor action; a
     * view id that is not an EditText fails the cast with ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A click after the screens' double-click guard (200 ms) has passed. */
    private static void click(Activity a, int id) throws InterruptedException {
        // 250 ms leaves a 50 ms margin over the 200 ms guard; two clicks inside the guard would
        // drop the second, and the test would then wait for a result that never comes.
        Thread.sleep(250);
        a.findViewById(id).performClick();
    }

    @Test
    public void logsInWithPhoneAndPasswordAndShowsARefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.Login_username, "13800000003");
        // Only the username is filled in, and the assertion follows with no await, so this refusal
        // comes from the screen's own check before any answer is awaited.
        click(login, R.id.Login_loginbutton);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.Login_password, "654321");
        click(login, R.id.Login_loginbutton);
        // The loading flag clears once the backend's answer to the wrong password has been
        // handled, so the toast read next is that answer and not the earlier refusal.
        TestBackend.await(() -> !login.isloading());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        type(login, R.id.Login_password, "123456");
        click(login, R.id.Login_loginbutton);
        assertEquals(HomeFragmentActivity.class.getName(), TestBackend.nextScreen(login).getComponent().getClassName());
    }

    @Test
    public void registersWithACodeThenCompletesTheProfile() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_phone, "13900000009");
        click(register, R.id.register_next_step);
        // The backend generates the code, so the test polls sms_codes until a row for this number
        // appears instead of guessing its value.
        TestBackend.await(() -> backend.store().find("sms_codes", "tel", "13900000009") != null);
        type(register, R.id.please_enter_checkcode, backend.store().find("sms_codes", "tel", "13900000009").getString("code"));
        type(register, R.id.setting_password, "a1b2c3d4");
        type(register, R.id.please_confrim, "a1b2c3d4");
        click(register, R.id.regester_img_check);
        click(register, R.id.register_complete);
        Intent perfect = TestBackend.nextScreen(register);
        assertEquals(PerfectInfoActivity.class.getName(), perfect.getComponent().getClassName());
        JSONObject user = backend.store().find("users", "account", "13900000009");
        // The store keeps Store.md5 of the password rather than the text itself, so the check
        // compares hashes.
        assertEquals(Store.md5("a1b2c3d4"), user.getString("password_md5"));

        // The profile screen is built from the very Intent that registration started, so any
        // extras it put there reach it.
        PerfectInfoActivity info = Robolectric.buildActivity(PerfectInfoActivity.class, perfect).setup().get();
        // Waits for the screen's own initial loading to finish before the form is filled in.
        TestBackend.await(() -> !info.isloading());
        type(info, R.id.perfect_real_name, "周新");
        click(info, R.id.perfect_submit);
        assertEquals(HomeFragmentActivity.class.getName(), TestBackend.nextScreen(info).getComponent().getClassName());
        // The profile is looked up by the uid of the user row that registration just created.
        assertEquals("周新", backend.store().user(user.getLong("uid")).getString("real_name"));
    }

    @Test
    public void aMistypedNumberCanBeCorrectedOnceTheCodeCountdownEnds() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_phone, "13900000008");
        click(register, R.id.register_next_step);
        EditText phone = register.findViewById(R.id.register_phone);
        // The phone field is disabled once the code request has started, which begins the
        // countdown the test then runs out.
        TestBackend.await(() -> !phone.isEnabled());
        // Advances the main looper by 61 seconds of virtual time, so the countdown ends without
        // any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(phone.isEnabled());
    }

    @Test
    public void resetsTheLoginPassword() throws Exception {
        PasswordActivity reset = Robolectric.buildActivity(PasswordActivity.class,
                new Intent().putExtra("isLogonUI", true)).setup().get();
        type(reset, R.id.tel_edit, "13800000001");
        click(reset, R.id.code_button);
        TestBackend.await(() -> backend.store().find("sms_codes", "tel", "13800000001") != null);
        type(reset, R.id.code_edit, backend.store().find("sms_codes", "tel", "13800000001").getString("code"));
        click(reset, R.id.next);
        // The new-password fields are shown only after the backend accepts the code, so typing
        // into them earlier would test nothing.
        TestBackend.await(() -> reset.findViewById(R.id.password_layout).isShown());
        type(reset, R.id.first_password, "q1w2e3r4");
        type(reset, R.id.second_password, "q1w2e3r4");
        click(reset, R.id.finish);
        // The finish click gives no direct sign to check, so the test polls user 10001's stored
        // hash; equalsIgnoreCase tolerates a difference in hex letter case between it and
        // Store.md5.
        TestBackend.await(() -> Store.md5("q1w2e3r4").equalsIgnoreCase(backend.store().user(10001).getString("password_md5")));
    }

    /**
     * Plays the part of the WeChat SDK: it hands the callback screen a successful auth response
     * carrying the given code, and returns whichever screen the callback opens next.
     */
    private static Intent weChatAnswers(String code) throws Exception {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
        return TestBackend.nextScreen(entry);
    }

    @Test
    public void weChatLogsABoundUserIn() throws Exception {
        // With wxcode_parent the callback goes straight to the home screen, which is the path for
        // a WeChat account already bound to a user.
        assertEquals(HomeFragmentActivity.class.getName(), weChatAnswers("wxcode_parent").getComponent().getClassName());
    }

    @Test
    public void aFailedWeChatAnswerClosesTheCallbackWithAMessage() throws Exception {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        // No code is set; a failing errCode on its own must close the callback and show the
        // failure toast.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatBindsANewWeChatToAnExistingNumber() throws Exception {
        // With wxcode_new there is no bound user, so the callback opens the binding screen instead
        // of the home screen.
        Intent binding = weChatAnswers("wxcode_new");
        assertEquals(BindingAccountActivity.class.getName(), binding.getComponent().getClassName());
        BindingAccountActivity bind = Robolectric.buildActivity(BindingAccountActivity.class, binding).setup().get();
        type(bind, R.id.et_number, "13800000001");
        click(bind, R.id.btn_next);
        Intent verifying = TestBackend.nextScreen(bind);
        assertEquals(VerifyPhoneActivity.class.getName(), verifying.getComponent().getClassName());
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, verifying).setup().get();
        // No number is typed here: the verify screen sends the code to the number carried in the
        // Intent from the binding screen.
        click(verify, R.id.register_next_step);
        TestBackend.await(() -> backend.store().find("sms_codes", "tel", "13800000001") != null);
        type(verify, R.id.please_enter_checkcode, backend.store().find("sms_codes", "tel", "13800000001").getString("code"));
        click(verify, R.id.btn_next);
        assertEquals(HomeFragmentActivity.class.getName(), TestBackend.nextScreen(verify).getComponent().getClassName());
        // After binding, the wechat_users row for the new openid points at uid 10001, the owner of
        // 13800000001, as the password reset test also relies on.
        assertEquals(10001L, backend.store().find("wechat_users", "openid", "wx_openid_new").getLong("uid"));
    }
}
