package garneRio.EduYunClient.util;

import android.app.NotificationManager;
import android.content.Context;

public class NoticeUtils {
    /**
     * Removes every notification the app shows (used when the user logs out).
     */
    public static void cancelNotify(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancelAll();
    }
}
