/*
 * Sends requests through HostImpl's startTcp to the stub backend and records each TcpResult,
 * together with whether it was delivered on the main looper. send() blocks through
 * TestBackend.await until the first result arrives. The tests cover an answered request (7,70), a
 * refused one (7,9999), and a request carrying a token the backend never issued, which logs the
 * app out and opens the login screen.
 */
package garneRio.EduYunClient.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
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
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.ActivityListUtil;

@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {
    private Activity activity;
    /**
     * Shared with onMainThread by index: entry i of each list belongs to the i-th answer.
     */
    private final List<TcpResult> results = new ArrayList<>();
    private final List<Boolean> onMainThread = new ArrayList<>();

    @Before
    public void setUp() {
        TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void send(int main, int sub, JSONObject context) throws Exception {
        // "extend" is given to the request and comes back unchanged in the result's getExtend.
        HostImpl.getHostInterface(activity).startTcp(activity, main, sub, context.toString(), "extend", new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                // Recorded in the listener itself, so that the main-thread check covers where the
                // answer was actually delivered.
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                results.add(result);
            }
        });
        TestBackend.await(() -> !results.isEmpty());
    }

    @Test
    public void requestReachesTheBackendAndItsAnswerComesBackOnTheMainThread() throws Exception {
        // Device lookup 7,70 for an IMEI, on behalf of user 10003.
        send(7, 70, new JSONObject().put("imei", "868000000000002").put("uid", 10003));
        TcpResult result = results.get(0);
        assertTrue(result.isSuccessed());
        assertTrue(onMainThread.get(0));
        assertEquals(70, result.getSubcommond());
        assertEquals("extend", result.getExtend());
        JSONObject device = new JSONObject(result.getContent()).getJSONObject("scan_terminal_result");
        assertEquals("868000000000002", device.getString("product_num"));
        // The looked-up device is reported as not bound.
        assertEquals(0, device.getInt("isbind"));
    }

    @Test
    public void requestTheBackendRefusesReachesTheListenerAsAFailure() throws Exception {
        // A sub-command the backend does not handle: the listener still gets a result, marked as
        // failed and carrying MESSAGE_PROMPT.
        send(7, 9999, new JSONObject());
        assertFalse(results.get(0).isSuccessed());
        assertEquals(TcpClient.MESSAGE_PROMPT, results.get(0).getContent());
    }

    @Test
    public void tokenTheBackendDidNotIssueLogsTheUserOut() throws Exception {
        EduYunClientApp app = (EduYunClientApp) RuntimeEnvironment.getApplication();
        app.setLoginStatus(true);
        // A logged-in state with a token of the app's own that the backend has not issued.
        TcpClient.saveToken(app, "not-issued");
        // This overload takes no activity and a null listener, so the result is only seen through
        // its side effects on the app.
        HostImpl.getHostInterface(app).startTcp(7, 70, new JSONObject().put("imei", "1").toString(), null);
        // Waits for the logout's start of the login screen on the application, without taking it
        // off the queue.
        TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(TcpClient.hasToken(app));
        assertFalse(app.getLoginStatus());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityListUtil.LOGIN_ACTIVITY, login.getComponent().getClassName());
        // The login screen is opened with the "repeat" extra set to true.
        assertTrue(login.getBooleanExtra("repeat", false));
        // The request's answer never reaches the results list: the logout path is the only
        // outcome.
        assertTrue(results.isEmpty());
    }
}
