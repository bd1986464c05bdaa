/*
 * Runs the splash screen that decides where the app goes after launch. onCreate drops a relaunch
 * that only brought an existing task forward, turns an external VIEW link into a share extra and
 * builds the views. Once the identity database executor reaches its queued task, loginCheck runs
 * on the main thread. It either jumps straight on or shows the launch image and lets MsgHandler's
 * two timers offer an optional ad. goActitity then picks the home, info-completion or login screen
 * from needLogin, loginSuccess (set asynchronously by logon) and BaseData, and holds off while a
 * permission request is still open.
 */
package garneRio.EduYunClient;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.Advertisement.AdvertisementEntity;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.PermissionActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.util.ActivityListUtil;

public class LoadingActivity extends PermissionActivity implements Net_login.onLoginListener {

    /**
     * Set once in loginCheck and read by goActitity: true when the app reports no login or
     * BaseData holds no data.
     */
    boolean needLogin;
    PushInfoEntity pushInfoEntity;
    /**
     * Only logon with flag 0 sets this. If the login reply arrives after the timers fire,
     * goActitity sends the user to LoginActivity.
     */
    boolean loginSuccess = false;
    /**
     * Message ids for MsgHandler: TIMER_MSG_2 fires 2000 ms after the launch image appears to
     * decide on the ad, and TIMER_MSG_1 fires 2500 ms after the ad is shown to leave.
     */
    private final static int TIMER_MSG_1 = 0xFF0F0F01;
    private final static int TIMER_MSG_2 = 0xFF0F0F02;
    private GifImageView gifImageView;
    /**
     * Filled by the ad download callback. If it is still null when TIMER_MSG_2 fires, no ad is
     * shown, even if the download finishes later.
     */
    private Bitmap bitmap;
    private TextView jumpText;

    private MsgHandler mHandler;

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that merely brought an existing task to the front must not run the splash flow
        // a second time.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // a share link opened outside the app (the manifest's VIEW filter) becomes the share extra handed on below
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null)
            getIntent().putExtra("start_app_from_share_extra", getIntent().getDataString());
        setContentView(R.layout.activity_loading);
        mHandler = new MsgHandler();
        // Translucent status and navigation bars exist from API 19, which matches the @TargetApi
        // annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        init();
        //在身份数据库线程排队之后，回到主线程进行登录检测
        IdentityBeanDB.IDENTITY_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loginCheck();
                    }
                });
            }
        });
    }

    //登录检测
    private void loginCheck() {
        needLogin = needlogin();
        pushInfoEntity = (PushInfoEntity) getIntent().getSerializableExtra("IntentData");
        updatedb();
        // Login is asynchronous and only reports back through logon. Nothing blocks on it; the
        // 2000 ms, and possibly 2500 ms, timers are the only wait before goActitity reads
        // loginSuccess.
        if (needLogin)
            new Net_login(LoadingActivity.this).beginLogin();
        // The immediate jump happens only for a push payload when no login is needed. Every other
        // case goes through the timed image and ad sequence.
        if (!needLogin && pushInfoEntity != null) {//带推送，立即启动
            goActitity();
        } else {//必须等登录返回并且得到广告之后进行下一步操作
            beginGif();
            updateAdvertisementEntity();
        }
    }

    @Override
    public void startAppSetting() {
        // Both timers are cancelled before leaving for app settings, so neither addAD nor
        // goActitity navigates away while the user is on that screen.
        mHandler.removeMessages(TIMER_MSG_1);
        mHandler.removeMessages(TIMER_MSG_2);
        super.startAppSetting();
    }

    private void beginGif() {
        gifImageView.setImageResource(R.drawable.a_launchpage);
        mHandler.sendEmptyMessageDelayed(TIMER_MSG_2, 2000);
    }

    /**
     * 获取广告图片信息
     */
    private void updateAdvertisementEntity() {
        // The download result is only stored in bitmap; showAD displays it later. An empty
        // image_url means no download, so no ad.
        AdvertisementEntity.update(LoadingActivity.this, new AdvertisementEntity.OnUpdateListener() {
            @Override
            public void result() {
                AdvertisementEntity entity = ((EduYunClientApp) getApplication()).entity;
                if (!TextUtils.isEmpty(entity.image_url))
                    FileCacheForImage.DownloadImage(entity.image_url, gifImageView, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onCompleted(View loadedView, Bitmap loadedBitmap, String imageUrl, String pathname) {
                            bitmap = loadedBitmap;
                        }

                        @Override
                        public void onStarted(View loadedView, String imageUrl) {

                        }

                        @Override
                        public void onFailed(View loadedView, String imageUrl) {

                        }
                    });
            }

        });
    }

    private void updatedb() {
        GrowthLocalVideoCache.updateDB(this);
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                // The database is opened off the main thread on DBThread.SEXEC and closed at once.
                // Only the side effect of opening it is wanted.
                SQLiteDatabase db = new BaseDBHelper(LoadingActivity.this).getWritableDatabase();//第一次启动时，对数据库进行更新
                if (db != null)
                    db.close();
            }
        });
    }

    private boolean needlogin() {
        EduYunClientApp app = EduYunClientApp.getInstance(LoadingActivity.this);
        boolean isLog = app.getLoginStatus();
        // Example: the login status is true but BaseData has no data, so this returns true and a
        // network login is started.
        return !isLog || !BaseData.getInstance(LoadingActivity.this).hasData();
    }

    private void addAD() {
        // With an ad, the user gets 2500 ms more, a skip button, and a tap target. Without one,
        // the app leaves right after the 2000 ms launch image.
        if (showAD()) {
            mHandler.sendEmptyMessageDelayed(TIMER_MSG_1, 2500);
        } else {
            goActitity();
        }
    }

    /**
     * Records that navigation was wanted while permissions were still being requested, so
     * onRequestPermissionsResult can retry it.
     */
    private boolean doGoActivity = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The retry happens only if permissions were granted. Otherwise the splash stays where it
        // is.
        if (doGoActivity && mSuperPermissionsGranted) {
            goActitity();
        }
    }

    private void goActitity() {
        // Every path into goActitity, whether timer, click or push, comes here, so no navigation
        // can happen while a permission request is pending.
        if (mSuperRequestPermissions) {//还在请求权限，等待
            doGoActivity = true;
            return;
        }
        if (needLogin) {
            if (loginSuccess) {
                if (BaseData.getInstance(this).isDataPerfected()) {
                    Intent intent = new Intent(this, HomeFragmentActivity.class);
                    // The share link captured in onCreate is passed on only when it is non-empty.
                    if (!StringFormatUtil.isStringEmpty(getIntent().getStringExtra("start_app_from_share_extra")))
                        intent.putExtra("start_app_from_share_extra", getIntent().getStringExtra("start_app_from_share_extra"));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PerfectInfoActivity.class);
                    intent.putExtra("login", true);
                    startActivity(intent);
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));//进入登录界面
            }
        } else {
            if (BaseData.getInstance(this).isDataPerfected()) {
                // If HomeFragmentActivity already exists, the splash just finishes and returns.
                if (ActivityListUtil.isActivityExists(LoadingActivity.this, HomeFragmentActivity.class)) {
                    finish();
                    return;
                }
                Intent intent = new Intent(this, HomeFragmentActivity.class);
                if (pushInfoEntity != null)
                    intent.putExtra("IntentData", pushInfoEntity);
                if (!StringFormatUtil.isStringEmpty(getIntent().getStringExtra("start_app_from_share_extra")))
                    intent.putExtra("start_app_from_share_extra", getIntent().getStringExtra("start_app_from_share_extra"));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PerfectInfoActivity.class);
                intent.putExtra("login", true);
                startActivity(intent);
                finish();
            }
        }
        finish(); // 结束启动画面界面  
    }

    @Override
    public void onBackPressed() {
        // do nothing.
    }

    /**
     * 开跳，更新等动作
     */
    private void init() {
//		把更新清空
        UpdateData.clean();
        LocalCacheUtil.deleteApkCache(LoadingActivity.this);
        UnDoubleClickListenerEx listener = new UnDoubleClickListenerEx() {
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.jump_text:
                        mHandler.removeMessages(TIMER_MSG_1);
                        goActitity();
                        break;
                    case R.id.load_layout:
                        // Layout taps count only after showAD has made the skip text visible, that
                        // is, while an ad is on screen.
                        if (jumpText.getVisibility() != View.VISIBLE)
                            return;
                        AdvertisementEntity entity = ((EduYunClientApp) getApplication()).entity;
                        // When oper_type is 0, the ad's web_url opens in a browser and TIMER_MSG_1
                        // keeps running. Any other value skips the wait and navigates at once.
                        if (entity.oper_type == 0) {
                            if (!TextUtils.isEmpty(entity.web_url)) {
                                Uri uri = Uri.parse(entity.web_url);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        } else {
                            mHandler.removeMessages(TIMER_MSG_1);
                            goActitity();
                        }
                        break;
                }
            }
        };
        RelativeLayout linear = (RelativeLayout) findViewById(R.id.load_layout);
        linear.setOnClickListener(listener);
        jumpText = (TextView) findViewById(R.id.jump_text);
        jumpText.setOnClickListener(listener);
        gifImageView = new GifImageView(this);
        gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Index 0 puts the image beneath the layout's existing children, so the skip text stays on
        // top.
        linear.addView(gifImageView, 0);
    }

    private boolean showAD() {
        if (bitmap == null)
            return false;
        jumpText.setVisibility(View.VISIBLE);
        // FIT_XY stretches the ad to fill the screen, unlike the launch image set in beginGif.
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifImageView.setImageBitmap(bitmap);
        return true;
    }

    /**
     * Built in onCreate on the main thread, so the no-argument Handler binds to the main looper
     * and the timer callbacks run on the UI thread.
     */
    class MsgHandler extends android.os.Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_MSG_1:
                    goActitity();
                    break;
                case TIMER_MSG_2:
                    addAD();
                    break;
            }
        }
    }

    @Override
    public void logon(int flag, String msg) {
        // Any flag other than 0 leaves loginSuccess false, which routes goActitity to
        // LoginActivity when a login was needed.
        if (flag == 0) {
            loginSuccess = true;
        }
    }

}
