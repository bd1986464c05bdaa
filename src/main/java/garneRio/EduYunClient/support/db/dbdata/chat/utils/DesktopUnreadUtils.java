/*
 * Finds the app's launcher activity and broadcasts BADGE_COUNT_UPDATE naming it; when the package
 * has no launch intent or component, nothing is sent.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count on the launcher icon through the launchers' badge broadcast.
 */
public class DesktopUnreadUtils {

    public static void sendBadgeNumber(Context context, int number) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null || intent.getComponent() == null)
            return;
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are sent as 0, so -3 yields a badge count of 0.
        badge.putExtra("badge_count", Math.max(number, 0));
        badge.putExtra("badge_count_package_name", context.getPackageName());
        badge.putExtra("badge_count_class_name", intent.getComponent().getClassName());
        context.sendBroadcast(badge);
    }
}
