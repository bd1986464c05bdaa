package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * The host's services for the screens: requests to the server, messages, and the stack of live
 * activities with the one on top.
 */
public class HostInterfaceImpl {
    private final EduYunClientApp mApp;
    private Activity mTopActivity;

    public HostInterfaceImpl(EduYunClientApp app) {
        mApp = app;
    }

    public void startTcp(Context context, int main, int sub, String json, Object extend, onTcpListener listener) {
        new TcpClient(context, main, sub, json, extend, listener).start();
    }

    public void startTcp(Context context, int main, int sub, String json, onTcpListener listener) {
        startTcp(context, main, sub, json, null, listener);
    }

    public void startTcp(int main, int sub, String json, Object extend, onTcpListener listener) {
        startTcp(mApp, main, sub, json, extend, listener);
    }

    public void startTcp(int main, int sub, String json, onTcpListener listener) {
        startTcp(mApp, main, sub, json, null, listener);
    }

    public void showMessage(String message) {
        mApp.showMessage(message);
    }

    public void activityCreate(Activity activity) {
        synchronized (mApp.mAppActivities) {
            mApp.mAppActivities.add(activity);
        }
    }

    public void activityDestroy(Activity activity) {
        synchronized (mApp.mAppActivities) {
            mApp.mAppActivities.remove(activity);
        }
        if (mTopActivity == activity)
            mTopActivity = null;
    }

    public List<Activity> getActivities() {
        return mApp.mAppActivities;
    }

    public void setTopActivity(Activity activity) {
        mTopActivity = activity;
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    public boolean isTopActivity(Activity activity) {
        return activity != null && activity == mTopActivity;
    }
}
