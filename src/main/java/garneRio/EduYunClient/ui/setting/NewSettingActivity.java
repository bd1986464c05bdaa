/*
 * Builds the settings screen and routes every settings row to one click handler. On create it
 * shows the installed version name, or the newer version name when UpdateData holds a valid result
 * that needs an update. The click handler switches on the view id. Most rows open another activity
 * or a web page on the server host. The version row asks UpdateData for version info behind a
 * loader tagged LOAD_GET_VERSION. Clear-data wipes caches on DBThread.SEXEC and reports back on
 * the main looper, and the exit button runs the logout steps through LogOutPop.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.update.UpdateNotification;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.NoticeUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NewSettingActivity extends BaseTitleActivity{
    /**
     * Task id passed to showLoad for the version check; the version listener compares
     * getloadingTaskId() against it so a reply only acts while that load is still the current one.
     */
    private final static int LOAD_GET_VERSION=1;
    TextView versioninfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting);
        // initView must run before the version text is set, because it is what looks up
        // versioninfo; calling setText earlier would hit a null field.
        initView();
        //获取版本信息
        String versionInfo=String.format("世纪守护v%s版本",EduYunClientApp.getInstance(this).getAppVersionName());
        // The cached update result is used only when isValid returns true; otherwise the
        // installed-version label stays. Example: installed 3.1 and a valid cached result needing
        // an update to 3.2 shows the new-version text with 3.2.
        if(UpdateData.isValid()){
            if(UpdateData.NeedUpdate()){
                versionInfo=String.format("有新版本v%s版本",UpdateData.getNewVersionName(this));
            }
        }
        versioninfo.setText(versionInfo);
    }

    private void initView() {
        versioninfo=(TextView)findViewById(R.id.setting_version);
        EduYunClientApp app=EduYunClientApp.getInstance(this);
        // The config entry is visible and clickable only when both the test flag and the app's
        // debug flag are set; in every other case it is hidden with GONE so it takes no layout
        // space.
        if(EduYunClientApp.isTest()&&app.isDebug()){
            View config=findViewById(R.id.setting_app_config);
            config.setVisibility(View.VISIBLE);
            config.setOnClickListener(mUnDoubleClickListener);
        }else{
            findViewById(R.id.setting_app_config).setVisibility(View.GONE);
        }
        findViewById(R.id.setting_safe_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_new_notice_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_privacy_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_opinion_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_clear_data).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_app_notice).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_about_app).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_version_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_exit_button).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("设置");
        setDefaultBack();
    }

    /**
     * Both popups and the version listener are built on first click and then kept, so later clicks
     * reuse the same instance and its callback.
     */
    ClearDataPop clearDataPop;
    LogOutPop logOutPop;
    UpdateData.OnVersionListener versionlistener;
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Clicks are dispatched by view id; an id with no case falls to default and does
                // nothing.
                switch (v.getId()){
                    case R.id.setting_app_config:
                        startActivity(new Intent(NewSettingActivity.this, AppConfigActivity.class));
                        break;
                    case R.id.setting_safe_layout:
                        startActivity(new Intent(NewSettingActivity.this,AccountSafeActivity.class));
                        break;
                    case R.id.setting_new_notice_layout:
                        startActivity(new Intent(NewSettingActivity.this,NewMessagActivity.class));
                        break;
                    case R.id.setting_privacy_layout:
                        startActivity(new Intent(NewSettingActivity.this, NotDisturbActivity.class));
                        break;
                    case R.id.setting_version_layout:
                        // The listener is created once and reused for every later version request
                        // from this screen.
                        if(versionlistener==null){
                            versionlistener=new UpdateData.OnVersionListener() {
                                @Override
                                public void result(boolean isSuccess, boolean needUpdate, UpdateData.VersionData data) {
                                    // A reply that arrives after the loading task id has changed
                                    // is ignored, so a late result neither dismisses another
                                    // loader nor opens a dialog.
                                    if(getloadingTaskId()==LOAD_GET_VERSION) {
                                        dismissLoad();
                                        if (isSuccess) {
                                            if (needUpdate && data != null) {
                                                // If the update download notification is already
                                                // showing, a message is shown instead of a second
                                                // update dialog.
                                                if(UpdateNotification.isShow(NewSettingActivity.this)){
                                                    showMessage("正在下载更新");
                                                }else
                                                     showUpdateDialog(data);
                                            } else {
                                                CommonDialog.Build(NewSettingActivity.this)
                                                        .setTitle(false)
                                                        .setMessage("您当前是最新版本!")
                                                        .showclose();
                                            }
                                        } else {
                                            showMessage("更新失败");
                                        }
                                    }
                                }
                            };
                        }
                        // The loader is started before the request so the listener's task id check
                        // matches LOAD_GET_VERSION when the result comes back.
                        showLoad(LOAD_GET_VERSION);
                        UpdateData.RequestGetVersionInfo(NewSettingActivity.this,versionlistener);
                        break;
                    case R.id.setting_clear_data:
                        if(clearDataPop==null)
                            clearDataPop=new ClearDataPop(NewSettingActivity.this, new ClearDataPop.onClearData() {
                                @Override
                                public void clear() {
                                    showLoad();
                                    // The file cache, message data and contacts of the current uid
                                    // are wiped off the UI thread, one after another; the loader
                                    // stays up until all three calls have returned.
                                    DBThread.SEXEC.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileCacheUtil.getInstance(NewSettingActivity.this).clearCache();
                                            MessageUtil.clearData(NewSettingActivity.this);
                                            Context context=getApplicationContext();
                                            // Contacts are deleted with the application context
                                            // and the uid read from BaseData at the moment the
                                            // task runs.
                                            DBCacheUtil.deleteAllContacts(context, BaseData.getInstance(context).uid);
                                            // View work must happen on the main thread, so
                                            // dismissing the loader and showing the success text
                                            // are posted to the main looper from the background
                                            // task.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissLoad();
                                                    showMessage(getResources().getString(R.string.clear_local_data_success));
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        clearDataPop.show(NewSettingActivity.this);
                        break;
                    case R.id.setting_app_notice:
                        ActivityWebIntentData app_notice=new ActivityWebIntentData();
                        // The host is the server setting (IPUtil) in test and release builds; the
                        // page path and query are appended afterwards. The same pattern is used for
                        // the about and feedback pages.
                        if(EduYunClientApp.isTest()){
                            app_notice.url=garneRio.EduYunClient.net.IPUtil.getServer();
                        }else
                            app_notice.url=garneRio.EduYunClient.net.IPUtil.getServer();
                        // The page path and its fixed type=0 query are appended to the host picked
                        // above.
                        app_notice.url+="/home/updatelog.html?type=0";
                        app_notice.title="系统通知";
                        WebViewActivity.webActivity(NewSettingActivity.this,app_notice);
                        break;
                    case R.id.setting_about_app:
                        ActivityWebIntentData about=new ActivityWebIntentData();
                        if(EduYunClientApp.isTest()){
                            about.url=garneRio.EduYunClient.net.IPUtil.getServer();
                        }else
                            about.url=garneRio.EduYunClient.net.IPUtil.getServer();
                        // The about page gets the installed version name as a query value, e.g.
                        // host/home/aboutus.html?version=3.1.
                        about.url+="/home/aboutus.html?version="+EduYunClientApp.getInstance(NewSettingActivity.this).getAppVersionName();
                        about.title="关于世纪守护";
                        WebViewActivity.webActivity(NewSettingActivity.this,about);
                        break;
                    case R.id.setting_opinion_layout:
                        ActivityWebIntentData opinion=new ActivityWebIntentData();
                        if(EduYunClientApp.isTest()){
                            opinion.url=garneRio.EduYunClient.net.IPUtil.getServer();
                        }else
                            opinion.url=garneRio.EduYunClient.net.IPUtil.getServer();
                        // The feedback URL carries the current uid, e.g. uid 123 gives
                        // host/home/feedback.html?&uid=123&type=0.
                        opinion.url+="/home/feedback.html?&uid="+BaseData.getInstance(NewSettingActivity.this).uid+"&type=0";
                        opinion.title="意见反馈";
                        WebViewActivity.webActivity(NewSettingActivity.this,opinion);
                        break;
                    case R.id.setting_exit_button:
                        if(logOutPop==null)
                            logOutPop=new LogOutPop(NewSettingActivity.this, new LogOutPop.OnExitListener() {
                                @Override
                                public void exit() {
                                    // Logout clears the saved password, logs out of the NIM
                                    // session and moves to the login screen. It then cancels
                                    // notifications, resets the app's login flag, clears
                                    // occasional chat messages and removes the push alias with
                                    // null arguments.
                                    BaseData.getInstance(NewSettingActivity.this).clearPwd();
                                    NIMClient.getService(AuthService.class).logout();
                                    ActivityListUtil.goLoginActivity(NewSettingActivity.this);
                                    NoticeUtils.cancelNotify(NewSettingActivity.this);
                                    EduYunClientApp.getInstance(NewSettingActivity.this).setLoginStatus(false);
                                    ChatUtils.clearOccasionMessage();
                                    PushServiceFactory.getCloudPushService().removeAlias(null,null);
                                }
                            });
                        logOutPop.show(NewSettingActivity.this);
                        break;
                    default:
                }
            }
        };
    }
}
