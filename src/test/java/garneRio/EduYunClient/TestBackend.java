package garneRio.EduYunClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;
import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.net.TcpClient;

/**
 * Starts the stub backend in the test JVM, points the app's server setting at it, and waits for
 * answers that arrive on the main looper.
 */
public class TestBackend {

    public static Backend start() {
        // answers to an earlier test's requests may still reach the main looper: let them run now
        try {
            Thread.sleep(200);
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                    && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof TcpClient); )
                Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable stale) {
            stale.printStackTrace();
        }
        Backend backend = Backend.start(0);
        System.setProperty(IPUtil.SERVER_SETTING, backend.address());
        IPUtil.clearIP();
        backend.store().reset();
        return backend;
    }

    /** Lets the answers to this test's requests run while its application lives (for an @After). */
    public static void settle() throws Exception {
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof TcpClient));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (10 s at most).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /**
     * The next screen that the activity starts, letting the app's timers run; permission requests
     * (no component) are passed over.
     */
    public static Intent nextScreen(Activity a) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (found[0] = started(a)) != null;
        });
        return found[0];
    }

    /** The next screen that the activity has started, passing over permission requests (no component); null for none. */
    public static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && i.getComponent() == null)
            i = shadowOf(a).getNextStartedActivity();
        return i;
    }
}
