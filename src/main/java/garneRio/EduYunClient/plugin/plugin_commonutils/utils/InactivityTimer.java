/*
 * Posts activity.finish on the main looper DELAY_MS (5 × 60 × 1000 = 300000 ms) after the last
 * onActivity or onResume call; onPause and shutdown cancel the pending finish.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan while it is shown.
 */
public class InactivityTimer {
    private static final long DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(final Activity activity) {
        finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    public void onActivity() {
        // Removing before posting keeps a single pending finish, so each call restarts the full
        // five minutes instead of adding a second timer.
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, DELAY_MS);
    }

    public void onResume() {
        onActivity();
    }

    public void onPause() {
        handler.removeCallbacks(finish);
    }

    public void shutdown() {
        onPause();
    }
}
