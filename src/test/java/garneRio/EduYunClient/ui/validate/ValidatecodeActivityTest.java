/*
 * Drives the login flow against the in-process TestBackend. It makes three wrong-password logins
 * through Net_login, then a correct one that opens ValidatecodeActivity, with the pending
 * TcpClient held in the static currentTcp. The expected code is read from the backend's guard
 * record for this device. A wrong code must keep the login pending; the right one must deliver a
 * fourth flag to host and close the screen. setUp clears currentTcp because it is static and would
 * otherwise carry over from an earlier test.
 */
package garneRio.EduYunClient.ui.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.FunctionLogin;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetLoginTest;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.impl.HostImpl;

@RunWith(RobolectricTestRunner.class)
public class ValidatecodeActivityTest {
    private Backend backend;
    private EduYunClientApp app;
    /**
     * Each finished login attempt adds one entry to host.flags, which the awaits below count.
     */
    private NetLoginTest.Host host;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        ValidatecodeActivity.currentTcp = null;
        app = (EduYunClientApp) RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(NetLoginTest.Host.class).setup().get();
        // The code screen's intent is started from host, so shadowOf(host) can pick it up below.
        HostImpl.getHostInterface(app).setTopActivity(host);
    }

    /**
     * Always the same account; the password is MD5-hashed as the app sends it. "000000" fails and
     * "123456" succeeds for this account in the backend data.
     */
    private void login(String password) {
        new Net_login(host).beginLogin("13800000003", EduYunClientApp.MD5Encrypt(password));
    }

    @Test
    public void afterThreeWrongPasswordsTheLoginWaitsForTheCodeAndGoesOnOnceItIsRight() throws Exception {
        for (int i = 1; i <= 3; i++) {
            login("000000");
            final int n = i;
            // n is a final copy because the lambda cannot capture the loop variable i. Waiting for
            // size n lets each wrong attempt finish before the next one starts.
            TestBackend.await(() -> host.flags.size() == n);
        }
        login("123456");
        // The fourth login adds no flag; it stops with currentTcp set, which shows the code screen
        // was requested.
        TestBackend.await(() -> ValidatecodeActivity.currentTcp != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ValidatecodeActivity.class.getName(), intent.getComponent().getClassName());
        ValidatecodeActivity screen = Robolectric.buildActivity(ValidatecodeActivity.class, intent).setup().get();
        JSONObject guard = FunctionLogin.guard(backend.store(), TcpClient.getDeviceId(app));
        ImageView image = (ImageView) screen.findViewById(R.id.validatecode_image);
        // Polls until the image is drawn and the guard record holds a non-empty code.
        TestBackend.await(() -> image.getDrawable() != null && !guard.optString("code").isEmpty());

        String code = guard.optString("code");
        EditText input = (EditText) screen.findViewById(R.id.validatecode_input);
        TextView error = (TextView) screen.findViewById(R.id.validatecode_error);
        // Picks a value that cannot match: "1111" when the code is "0000", otherwise "0000".
        input.setText(code.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.validatecode_confirm).performClick();
        // A wrong code must only show the error text: the login stays pending (currentTcp set) and
        // host still has three flags.
        TestBackend.await(() -> "验证码错误".contentEquals(error.getText()) && !guard.optString("code").isEmpty());
        assertNotNull(ValidatecodeActivity.currentTcp);
        assertEquals(3, host.flags.size());

        Thread.sleep(250);// past the double-click guard
        // Reads the code again instead of reusing code, in case the wrong entry replaced it.
        input.setText(guard.optString("code"));
        screen.findViewById(R.id.validatecode_confirm).performClick();
        TestBackend.await(() -> host.flags.size() == 4);
        // Flag 0 marks the successful login, 10003 is this account's uid, and currentTcp is
        // cleared once the screen finishes.
        assertEquals(0, (int) host.flags.get(3));
        assertEquals(10003, BaseData.getInstance(app).uid);
        assertTrue(screen.isFinishing());
        assertNull(ValidatecodeActivity.currentTcp);
    }
}
