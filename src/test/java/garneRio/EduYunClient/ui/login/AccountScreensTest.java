package garneRio.EduYunClient.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.register.RegisterActivity;

/** The account screens: log in, register and complete the profile, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Intent next(Activity a) throws Exception {
        Intent[] found = new Intent[1];
        TestBackend.await(() -> (found[0] = shadowOf(a).getNextStartedActivity()) != null && found[0].getComponent() != null || (found[0] != null && System.out.printf("skip %s%n", found[0]) == null));
        return found[0];
    }

    @Test
    public void logsInWithPhoneAndPasswordAndShowsARefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.Login_username, "13800000003");
        login.findViewById(R.id.Login_loginbutton).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.Login_password, "654321");
        login.findViewById(R.id.Login_loginbutton).performClick();
        TestBackend.await(() -> !login.isloading());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码"));

        type(login, R.id.Login_password, "123456");
        login.findViewById(R.id.Login_loginbutton).performClick();
        assertEquals(HomeFragmentActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void registersWithACodeThenCompletesTheProfile() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_phone, "13900000009");
        register.findViewById(R.id.register_next_step).performClick();
        TestBackend.await(() -> backend.store().find("sms_codes", "tel", "13900000009") != null);
        type(register, R.id.please_enter_checkcode, backend.store().find("sms_codes", "tel", "13900000009").getString("code"));
        type(register, R.id.setting_password, "a1b2c3d4");
        type(register, R.id.please_confrim, "a1b2c3d4");
        register.findViewById(R.id.regester_img_check).performClick();
        register.findViewById(R.id.register_complete).performClick();
        Intent perfect = next(register);
        assertEquals(PerfectInfoActivity.class.getName(), perfect.getComponent().getClassName());
        JSONObject user = backend.store().find("users", "account", "13900000009");
        assertEquals(Store.md5("a1b2c3d4"), user.getString("password_md5"));

        PerfectInfoActivity info = Robolectric.buildActivity(PerfectInfoActivity.class, perfect).setup().get();
        TestBackend.await(() -> !info.isloading());
        type(info, R.id.perfect_real_name, "周新");
        info.findViewById(R.id.perfect_submit).performClick();
        assertEquals(HomeFragmentActivity.class.getName(), next(info).getComponent().getClassName());
        assertEquals("周新", backend.store().user(user.getLong("uid")).getString("real_name"));
    }

    @Test
    public void resetsTheLoginPassword() throws Exception {
        PasswordActivity reset = Robolectric.buildActivity(PasswordActivity.class,
                new Intent().putExtra("isLogonUI", true)).setup().get();
        type(reset, R.id.tel_edit, "13800000001");
        reset.findViewById(R.id.code_button).performClick();
        TestBackend.await(() -> backend.store().find("sms_codes", "tel", "13800000001") != null);
        type(reset, R.id.code_edit, backend.store().find("sms_codes", "tel", "13800000001").getString("code"));
        reset.findViewById(R.id.next).performClick();
        TestBackend.await(() -> reset.findViewById(R.id.password_layout).isShown());
        type(reset, R.id.first_password, "q1w2e3r4");
        type(reset, R.id.second_password, "q1w2e3r4");
        reset.findViewById(R.id.finish).performClick();
        TestBackend.await(() -> Store.md5("q1w2e3r4").equalsIgnoreCase(backend.store().user(10001).getString("password_md5")));
    }
}
