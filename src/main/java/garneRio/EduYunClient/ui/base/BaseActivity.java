/*
 * Base activity that keeps one loading dialog per task, registers itself with the host interface,
 * and shows an update dialog when version data says one is due. onCreate registers the host, a
 * broadcast receiver for "action.get_newest_version_info" and an identity listener, and onDestroy
 * releases them, so subclasses must call through to both. onResume marks the activity running and
 * on top, then asks UpdateData for fresh version info. The broadcast that follows shows a dialog
 * only in the top activity. Activity results are passed on to the share library, and the
 * install-package permission result goes to UpdateNotification.
 */
package garneRio.EduYunClient.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.socialize.UMShareAPI;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.DesktopUnreadUtils;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.update.UpdateDialog;
import garneRio.EduYunClient.update.UpdateNotification;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.HostInterfaceImpl;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.mall.AliPayActivity;

public abstract class BaseActivity extends PermissionActivity implements Loading.LoadUtil, IdentityBean.onIdentityChangeListener {
    public static final String INTENT_DATA = "IntentData";
    public static final String INTENT_DATA_ANIM = "intent_data_anim";
    public static final String INTENT_DATA_PUSH = "intent_data_push";
    /**
     * This is not final: the static block below replaces the value at class load when the app
     * reports isShanxi.
     */
    public static String IDENTITY_NO_POWER = "无权限查看";


    protected HostInterfaceImpl mHostInterface;

    private Loading mLoading;
    /**
     * Caches one Loading per task id, so showing a task again reuses its dialog; mLoading is the
     * one currently bound.
     */
    private SparseArray<Loading> mLoadingArray;
    /**
     * This is true only between onResume and onPause.
     */
    public boolean isRunning = false;
    /**
     * Matched in onRequestPermissionsResult; it differs from PermissionActivity's own request
     * code, so the two results don't mix.
     */
    public static final int REQUEST_INSTALL_PACKAGES_CODE = 4122;

    protected UnDoubleClickListenerEx mUnDoubleClickListener;

    static {
        if (EduYunClientApp.isShanxi()) {
            IDENTITY_NO_POWER = "请加入班级";
        }
    }

    {
        // Runs before any constructor body, so the cache exists on every instance.
        mLoadingArray = new SparseArray<>();
    }

    @Override
    public int showLoad() {
        // Task 0 is the shared default task.
        return showLoad(0);
    }

    @Override
    public int showLoad(int taskId) {
        // Negative ids fold into task 0, so showLoad(-3) shows and returns task 0.
        if (taskId < 0) {
            taskId = 0;
        }
        if (mLoading != null) {
            // For the same task the dialog is only re-shown if hidden, so dialogs for one task
            // never stack.
            if (mLoading.getTaskId() == taskId) {
                if (!mLoading.isShowing()) {
                    try {
                        mLoading.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return taskId;
            } else
                mLoading.cancel();
        }
        // A different task's dialog was cancelled above; the dialog for this id is taken from the
        // cache, or created and cached, and becomes the current one.
        Loading temp = mLoadingArray.get(taskId,null);
        if (temp == null) {
            mLoading = new LoadingImpl(this, taskId);
            mLoadingArray.put(taskId, mLoading);
        } else {
           mLoading = temp;
        }

        // Failures in show() are logged and swallowed, and the id is still returned as if the
        // dialog were shown.
        try {
            mLoading.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskId;
    }

    @Override
    public void dismissLoad() {
        // Dismisses whichever task's dialog is current, whatever its id.
        if (mLoading != null)
            mLoading.dismiss();
    }

    @Override
    public void dismissLoad(int taskId) {
        // Only the matching task can close the dialog, so a finished task can't hide a dialog that
        // another task has since opened.
        if (mLoading != null && mLoading.getTaskId() == taskId) {
            mLoading.dismiss();
        }
    }


    @Override
    public boolean isloading() {
        return mLoading != null && mLoading.isShowing();
    }

    @Override
    public boolean isloading(int taskId) {
        return mLoading != null && mLoading.getTaskId() == taskId && mLoading.isShowing();
    }

    @Override
    public int getloadingTaskId() {
        // Returns -1 when no dialog is showing; a current dialog that is hidden counts as none.
        if (mLoading != null && mLoading.isShowing()) {
            return mLoading.getTaskId();
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is registered first so that the receiver and later lifecycle calls can use
        // mHostInterface.
        mHostInterface = HostImpl.getHostInterface(this);
        mHostInterface.activityCreate(this);
        // Resets the launcher badge count to 0 whenever one of these activities is created.
        DesktopUnreadUtils.sendBadgeNumber(this, 0);
        // Subclasses supply the listener through getUnDoubleClickListener; by default it is null.
        mUnDoubleClickListener = getUnDoubleClickListener();
        String path = getLocalClassName();
        Log.d(path, "classname");
        baseBroadcastReceiver = getBroadCastReceiver();
        IntentFilter baseIntentFilter = new IntentFilter();
        baseIntentFilter.addAction("action.get_newest_version_info");
        registerReceiver(baseBroadcastReceiver, baseIntentFilter);
        // Shows cached update data at once if it is valid, newer, and not marked as reminded.
        // Unlike needShowUpdate, this skips the notification and mandatory checks.
        if (UpdateData.isValid() && UpdateData.NeedUpdate() &&
                !EduYunClientApp.getInstance(this).isVersionRemind(UpdateData.getInstance().data.version)) {
            showUpdateDialog(UpdateData.getInstance().data);
        }
        // Removed again in onDestroy so BaseData does not keep a reference to a finished activity.
        BaseData.getInstance(this).addOnIdentityChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        // Lets the broadcast receiver tell whether this activity is on top.
        mHostInterface.setTopActivity(this);
        // Web and Alipay activities request version info only when UpdateData says it is needed;
        // every other activity requests it on each resume.
        if (UpdateData.isNeedGetVersionInfo() || (!(this instanceof WebViewActivity) && !(this instanceof AliPayActivity))) {
            UpdateData.RequestGetVersionInfo(this, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    public void showMessage(final String message) {
        EduYunClientApp.getInstance(this).showMessage(message);
    }

    protected BroadcastReceiver baseBroadcastReceiver;

    protected BroadcastReceiver getBroadCastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null or empty actions are ignored.
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "action.get_newest_version_info"://设置版本更新dialog
                        // Each BaseActivity instance registers its own receiver, so only the top
                        // one reacts and a single dialog appears.
                        if (!mHostInterface.isTopActivity(BaseActivity.this)) {
                            return;
                        }
                        // A missing "success" extra counts as success.
                        boolean success = intent.getBooleanExtra("success", true);
                        if (success) {
                            if (needShowUpdate()) {
                                showUpdateDialog(UpdateData.getInstance().data);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    protected boolean needShowUpdate() {
        // The checks run in order: valid data, a newer version, and no update notification already
        // showing. After that, a mandatory update is shown even if the user asked not to be
        // reminded of this version.
        if (!UpdateData.isValid()) {
            return false;
        }
        if (!UpdateData.NeedUpdate()) {
            return false;
        }
        if (UpdateNotification.isShow(this)) {
            return false;
        }
        if (UpdateData.isMandatory()) {
            return true;
        }
        return !EduYunClientApp.getInstance(this).isVersionRemind(UpdateData.getInstance().data.version);
    }

    @Override
    protected void onDestroy() {
        // The listener and host registration are released and the loading and update dialogs
        // dismissed before super.onDestroy.
        BaseData.getInstance(this).removeOnIdentityChangeListener(this);
        mHostInterface.activityDestroy(this);
        dismissLoad();
        if (mUpdateDialog != null) {
            mUpdateDialog.cancel();
        }
        // Unregisters the same instance stored in onCreate; unregisterReceiver throws if the field
        // no longer holds a registered receiver.
        unregisterReceiver(baseBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on after super so the share library receives the results of activities it
        // started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    protected void goLoginActivity() {
        ActivityListUtil.goLoginActivity(this);
    }

    protected void BackActivity(Class<?> cls) {
        ActivityListUtil.BackActivity(this, cls);
    }

    protected void setStatusBarColor() {
        // Uses a white background with a light status bar, so the icons draw dark.
        setStatusBarColor(Color.WHITE, true);
    }

    protected void setStatusBarColor(int color, boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // The background flag is needed for the colour to take effect, and translucency is
            // cleared because it would override the colour; below M nothing changes.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
            setLightStatusBar(isLight);
        }
    }

    protected void setLightStatusBar(boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            // Only the light-status-bar bit is toggled; all other visibility flags are kept.
            int ui = decor.getSystemUiVisibility();
            if (isLight) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // M的亮色模式，状态栏、虚拟键盘的图标或字体为暗色
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);

        }
    }

    public static void setViewFitStatusBar(View view) {
        setViewFitStatusBar(null, view);
    }

    public static void setViewFitStatusBar(Window window, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With a window given, the status bar turns translucent so content draws under it. The
            // view's top padding becomes the status bar height, and its other paddings are reset
            // to 0.
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            view.setPadding(0, ScreenlUtil.getStatusBarHeight(view.getContext()), 0, 0);
        }
    }


    private UpdateDialog mUpdateDialog;

    protected void showUpdateDialog(UpdateData.VersionData data) {
        // Cancels any earlier dialog so that only one is held, and onDestroy cancels it.
        if (mUpdateDialog != null) {
            mUpdateDialog.cancel();
        }
        mUpdateDialog = new UpdateDialog(this, data);
        mUpdateDialog.show();
    }

    /**
     * BaseData calls this once the activity is registered in onCreate; it is empty by default so
     * subclasses can override it.
     */
    @Override
    public void onIdentityChange(IdentityBean identityBean) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first so PermissionActivity handles its own request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_INSTALL_PACKAGES_CODE) {
            // an interrupted request delivers empty results
            UpdateNotification.requestInstallResult(this, grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED);
        }
    }

    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A hook for subclasses, read once in onCreate into mUnDoubleClickListener.
        return null;
    }
}
