/*
 * Tests Net_login.beginLogin against the stub backend. Host is a bare activity that records each
 * onLoginListener callback as a flag and a message. Each test logs in with an account and the MD5
 * of a password and waits for the first callback. On success (flag 0) it checks BaseData, the
 * login status, the stored token and the kept identities; on refusal (flag 2 or 4) it checks that
 * nothing was kept.
 */
package garneRio.EduYunClient.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.ui.validate.ValidatecodeActivity;

@RunWith(RobolectricTestRunner.class)
public class NetLoginTest {
    /** A screen that logs in, as LoginActivity does. */
    public static class Host extends Activity implements Net_login.onLoginListener {
        /**
         * Filled in callback order, with flags and messages at the same index, so get(0) is the
         * first result of the login.
         */
        public final List<Integer> flags = new ArrayList<>();
        public final List<String> messages = new ArrayList<>();

        @Override
        public void logon(int flag, String msg) {
            flags.add(flag);
            messages.add(msg);
        }
    }

    private Host host;
    private EduYunClientApp app;

    @Before
    public void setUp() {
        TestBackend.start();
        // A static, so a value left by an earlier test in the same JVM would otherwise carry over
        // into this login.
        ValidatecodeActivity.currentTcp = null;
        app = (EduYunClientApp) RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void parentWithTheRightPasswordIsLoggedInWithHisChildsIdentity() throws Exception {
        // The password is sent as the MD5 of the plain text, as in the login screen.
        new Net_login(host).beginLogin("13800000003", EduYunClientApp.MD5Encrypt("123456"));
        TestBackend.await(() -> !host.flags.isEmpty());
        assertEquals(0, (int) host.flags.get(0));
        BaseData data = BaseData.getInstance(app);
        assertEquals(10003, data.uid);
        assertEquals("张伟", data.realName);
        assertTrue(data.hasData());
        assertTrue(app.getLoginStatus());
        // Success leaves a token stored for later requests; the refusal tests assert that none is
        // stored.
        assertTrue(TcpClient.hasToken(app));
        IdentityBean identity = data.getIdentity();
        assertEquals(10003, identity.uid);
        assertEquals(1, identity.user_type);
        assertEquals(1, identity.school_id);
        assertEquals(1, identity.class_id);
        // The parent's identity carries his child (uid 10004) and the child's name.
        assertEquals(10004, identity.uid_child);
        assertEquals("张小明", identity.child_name);
        // Waits for a no-op submitted to the identity executor, so the query below runs after the
        // identity rows written by the login.
        IdentityBeanDB.IDENTITY_SEXEC.submit(() -> null).get();
        List<IdentityBean> kept = IdentityBeanDB.getInstance(app).rawQuery("select * from IdentityBean where uid = ?",
                new String[]{"10003"});
        // Two identity rows are kept for the parent, the first of them for the child 10004.
        assertEquals(2, kept.size());
        assertEquals(10004, kept.get(0).uid_child);
    }

    @Test
    public void wrongPasswordIsRefusedByTheBackendAndNothingIsKept() throws Exception {
        new Net_login(host).beginLogin("13800000003", EduYunClientApp.MD5Encrypt("654321"));
        TestBackend.await(() -> !host.flags.isEmpty());
        assertEquals(2, (int) host.flags.get(0));
        assertEquals("密码错误", host.messages.get(0));
        // uid stays 0 after a refused login, the same as when no user has logged in.
        assertEquals(0, BaseData.getInstance(app).uid);
        assertFalse(app.getLoginStatus());
        assertFalse(TcpClient.hasToken(app));
    }

    @Test
    public void passwordThatIsTheAccountItselfIsTooSimple() throws Exception {
        // Starts another backend and points the app at it, then sets user 10004's password to the
        // MD5 of the account's own phone number.
        TestBackend.start().store().update("users", "uid", 10004,
                new org.json.JSONObject().put("password_md5", EduYunClientApp.MD5Encrypt("13800000004")));
        // Logs in by uid with that password, which the backend answers with flag 4 and a "too
        // simple" message.
        new Net_login(host).beginLogin("10004", EduYunClientApp.MD5Encrypt("13800000004"));
        TestBackend.await(() -> !host.flags.isEmpty());
        assertEquals(4, (int) host.flags.get(0));
        assertTrue(host.messages.get(0).contains("密码过于简单"));
        assertFalse(app.getLoginStatus());
    }
}
