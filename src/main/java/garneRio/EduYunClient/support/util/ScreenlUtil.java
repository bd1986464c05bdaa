/*
 * Reads display metrics from the context's resources and looks up the status bar and navigation
 * bar heights by name among the platform's dimens, giving 0 when the device defines no such dimen.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;

public class ScreenlUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Resource id 0 means the name is unknown; getDimensionPixelSize rounds the size to whole
     * pixels.
     */
    private static int systemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }
}
