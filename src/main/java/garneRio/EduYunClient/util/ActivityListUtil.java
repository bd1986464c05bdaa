package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Works on the stack of live activities that the host keeps.
 */
public class ActivityListUtil {
    /**
     * The login screen, named so that this class needs no part of the login module.
     */
    public static final String LOGIN_ACTIVITY = "garneRio.EduYunClient.ui.login.LoginActivity";

    private static List<Activity> activities(Context context) {
        return new ArrayList<>(HostImpl.getHostInterface(context).getActivities());
    }

    public static boolean isActivityExists(Context context, Class<?> cls) {
        for (Activity activity : activities(context))
            if (activity.getClass() == cls && !activity.isFinishing())
                return true;
        return false;
    }

    public static void finishActivity(Context context, Class<?> cls) {
        for (Activity activity : activities(context))
            if (activity.getClass() == cls)
                activity.finish();
    }

    /**
     * Goes back to the newest screen of this class, closing every screen above it.
     */
    public static void BackActivity(Activity current, Class<?> cls) {
        List<Activity> list = activities(current);
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (activity.getClass() == cls)
                return;
            activity.finish();
        }
    }

    /**
     * Closes every screen and opens the login screen.
     */
    public static void goLoginActivity(Context context) {
        goLogin(context, new Intent());
    }

    /**
     * The account was logged in elsewhere or its token has run out: every screen closes and the
     * login screen opens, told why.
     */
    public static void RepeatLogon(Context context) {
        goLogin(context, new Intent().putExtra("repeat", true));
    }

    private static void goLogin(Context context, Intent intent) {
        for (Activity activity : activities(context))
            activity.finish();
        intent.setClassName(context.getPackageName(), LOGIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}
