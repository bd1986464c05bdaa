package garneRio.EduYunClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.Backend;
import garneRio.EduYunClient.net.IPUtil;

/**
 * The program's start, not a test: plays the host's part. It starts the stub backend (and the
 * XMPP server), creates the app from its manifest (EduYunClientApp) and opens the launcher
 * LoadingActivity, then follows every screen that the app opens and prints it (class, title,
 * visible texts). With -Dstart.account=<phone> it types that seed account (password
 * -Dstart.password, default 123456) into the login screen. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("start.port", 8090));
        System.setProperty(IPUtil.SERVER_SETTING, backend.address());
        TestXmpp.start();
        // the user grants the permissions that the screens ask for at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        String account = System.getProperty("start.account", "");
        Activity activity = open(Robolectric.buildActivity(garneRio.EduYunClient.LoadingActivity.class));
        for (int step = 0; step < 12 && activity != null; step++) {
            if (activity instanceof garneRio.EduYunClient.ui.login.LoginActivity && !account.isEmpty()) {
                ((EditText) activity.findViewById(R.id.Login_username)).setText(account);
                ((EditText) activity.findViewById(R.id.Login_password)).setText(System.getProperty("start.password", "123456"));
                activity.findViewById(R.id.Login_loginbutton).performClick();
                account = "";
            }
            Intent next = waitForNext(activity);
            if (next == null)
                break;
            activity = open(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
        }
    }

    private static Activity open(ActivityController<? extends Activity> controller) {
        Activity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + activity.getClass().getName() + " | " + activity.getTitle() + " |" + texts);
        return activity;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Lets the app run (its timers and the server's answers) until it opens another screen. */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null)
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                return next;
            Thread.sleep(50);
        }
        return null;
    }
}
