/*
 * Records a video with the capture SDK. Once camera and microphone permissions are in place, it
 * opens a camera preview and counts down from three. It then starts a stream and writes the
 * capture to an MP4 in the video cache directory while a chronometer shows elapsed time. The
 * missing-permission list built by checkPermissions is shared with onRequestPermissionsResult.
 * m_liveStreamingOn guards stopping, so stopRecord can run from both the stop button and
 * onDestroy. Stopping hands the file path and the displayed time to the confirm screen, while a
 * pop-up menu switches the camera or toggles the flash.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.record;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveRecordMenuView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.RecordFairView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class LiveRecordActivity extends BaseActivity implements lsMessageHandler {

    private final static String TAG = LiveRecordActivity.class.getSimpleName();
    /**
     * The only message type the countdown handler reacts to; startRecord and onDestroy remove it
     * so that no queued tick survives them.
     */
    private static final int TIMER_MSG = 1;
    private CircleImageView mAnchor_header;
    private Chronometer mTimeText;
    private ImageView mStateIcon;
    private TextView mQuiteStateText;
    private TextView mCountDownText;

    /**
     * Holds the seconds still to show in the countdown; -1 tells the handler the countdown is over
     * and recording should start.
     */
    private int mLeftSecond = -1;
    private boolean mUseFilter;
    /**
     * Filled by checkPermissions with the permissions still missing and read again in
     * onRequestPermissionsResult, so checkPermissions must run before a request is made.
     */
    private final List<String> tempPermissions = new ArrayList<>();
    private static final int PERMISSION_REQ_CODE = 4112;
    private NeteaseView mVideoView;
    /**
     * Null until startPreview runs and again after onDestroy; the methods that call into it check
     * for null first.
     */
    private lsMediaCapture mLSMediaCapture = null;
    /**
     * True from startLiveStreaming in startRecord until stopRecord; it decides whether onResume
     * resumes encoding and whether stopRecord has anything to stop.
     */
    private boolean m_liveStreamingOn = false;
    VideoEffect.FilterType filterType = VideoEffect.FilterType.none;
    private boolean mFlashOn = false;
    /**
     * Path of the MP4 being written; it is set in startRecord and passed to the confirm screen, so
     * it is still null if stop is pressed before recording starts.
     */
    private String mVideoPath;
    private RecordFairView mFairView;
    LiveRecordMenuView mMenuPopWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars let the layout draw behind the system bars; these
        // flags exist from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_live_record);
        initView();
        // Starts the preview at once when nothing is missing; otherwise it asks for the missing
        // permissions and leaves onRequestPermissionsResult to start it.
        if (checkPermissions()) {
            startPreview();
        } else {
            ActivityCompat.requestPermissions(this, tempPermissions.toArray(new String[tempPermissions.size()]), PERMISSION_REQ_CODE);
        }
        FileCacheForImage.DisplayImage(BaseData.getInstance(this).img_thumbnail
                ,mAnchor_header, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
    }

    /**
     * Returns true when camera and microphone access are both held; below Android M permissions
     * are granted at install, so the check is skipped and the list keeps its old contents.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collect the permissions that are still missing
            tempPermissions.clear();
            if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA))
                tempPermissions.add(Manifest.permission.CAMERA);
            if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO))
                tempPermissions.add(Manifest.permission.RECORD_AUDIO);
            return tempPermissions.size() == 0;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQ_CODE: {
                boolean granted = true;
                String permission = null;
                // Only the permissions this screen asked for are checked, and the first denied one
                // is kept for the rationale check.
                for (String tempPermission : tempPermissions) {
                    if (!PermissionUtils.permissionGranted(tempPermission, permissions, grantResults)) {
                        granted = false;
                        permission = tempPermission;
                        break;
                    }
                }
                if (granted) {
                    startPreview();
                } else {
                    // When the system would still show a rationale, the denial is not final and
                    // the screen simply closes; otherwise the denial is treated as permanent.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        finish();
                    } else {
                        // Permission permanently denied: offer to open the app settings
                        showRemind();
                    }

                }
            }
            break;
        }
    }

    /**
     * Shown after a permanent denial: cancel closes the screen and confirm calls startAppSetting;
     * when the user comes back, onResume starts the preview if access is now granted.
     */
    private void showRemind() {
        CommonDialog.Build(this)
                .setMessage("\u5f55\u5236\u89c6\u9891\u9700\u8981\u6253\u5f00\u6444\u50cf\u5934\u548c\u5f55\u97f3\u6743\u9650,\u662f\u5426\u8fdb\u5165\u6743\u9650\u8bbe\u7f6e\u754c\u9762?")
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setConfirm("\u53bb\u8bbe\u7f6e", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppSetting();
            }
        }).showconfirm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The capture object already exists, so only confirm that permissions were not withdrawn
        // while the screen was away.
        if (mLSMediaCapture != null) {
            if (checkPermissions()) {
                // Encoding is resumed only while a stream is running; during the preview or the
                // countdown nothing is resumed.
                if (m_liveStreamingOn)
                    mLSMediaCapture.resumeVideoEncode();
            } else {
                showMessage("\u76f8\u5173\u6743\u9650\u88ab\u7981\u6b62\uff0c\u89c6\u9891\u5f55\u5236\u5931\u8d25");
                finish();
            }
        } else if (checkPermissions()) {
            // Permissions were granted elsewhere (e.g. the settings screen): start the preview now.
            startPreview();
        }
    }

    /**
     * Binds the views and routes the four buttons to the shared click listener; the menu is built
     * once here so image_menu can show it later.
     */
    private void initView() {
        mAnchor_header = findViewById(R.id.anchor_header);
        mStateIcon = findViewById(R.id.icon_record_state);
        mTimeText = findViewById(R.id.text_record_time);
        mQuiteStateText = findViewById(R.id.text_open_quiet);
        mCountDownText = findViewById(R.id.text_count_down);

        mVideoView = findViewById(R.id.videoview);
        findViewById(R.id.image_stop_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.image_fair).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.image_menu).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.delete_count_down).setOnClickListener(mUnDoubleClickListener);

        initMenuView();
    }

    /**
     * The first tick is sent at once, so the handler shows 3, 2, 1 and 0 one second apart and
     * starts recording on the tick after 0, about four seconds after the call.
     */
    private void startCountDown() {
        mLeftSecond = 3;
        mCountDownText.setText(String.valueOf(mLeftSecond));
        mHandler.sendEmptyMessage(TIMER_MSG);
    }

    /**
     * Created on the activity's thread. Each tick either starts recording once mLeftSecond has
     * reached -1, or shows the value, decrements it and schedules the next tick a second later.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIMER_MSG) {
                if (mLeftSecond == -1) {
                    startRecord();
                } else {
                    mCountDownText.setText(String.valueOf(mLeftSecond));
                    --mLeftSecond;
                    mHandler.sendEmptyMessageDelayed(TIMER_MSG, 1000);
                }
            }
        }
    };

    /**
     * Reached from the countdown or from the skip button, so pending ticks are removed first and
     * the countdown cannot fire again.
     */
    private void startRecord() {
        mVideoView.setKeepScreenOn(true);
        mHandler.removeMessages(TIMER_MSG);
        findViewById(R.id.layout_count_down).setVisibility(View.GONE);
        findViewById(R.id.layout_record_state).setVisibility(View.VISIBLE);
        mLeftSecond = 3;
        if (mLSMediaCapture != null) {
            // The file name is the current epoch milliseconds plus .mp4, so each recording gets a
            // new file in the cache directory.
            mVideoPath = FilePathUtil.getVideoCachePath(getApplicationContext())+ File.separator+System.currentTimeMillis()
                    + ".mp4";
            // Stream settings are audio plus video, MP4 format, automatic recording off and QoS
            // on; recording is started explicitly below with mVideoPath.
            lsMediaCapture.LiveStreamingPara mLiveStreamingPara = new lsMediaCapture.LiveStreamingPara();
            mLiveStreamingPara.setStreamType(lsMediaCapture.StreamType.AV);
            mLiveStreamingPara.setFormatType(lsMediaCapture.FormatType.MP4);
            mLiveStreamingPara.setAutoRecord(false);
            mLiveStreamingPara.setQosOn(true);
            mLSMediaCapture.initLiveStream(mLiveStreamingPara,"rtmp://p123746d0.live.126.net/live/1");
            mLSMediaCapture.startLiveStreaming();
            // Set before the recording starts so that stopRecord stops both the stream and the
            // recording.
            m_liveStreamingOn = true;

            mLSMediaCapture.startRecord(mVideoPath);
            // The base is taken just as recording starts, so the chronometer counts from zero.
            mTimeText.setBase(SystemClock.elapsedRealtime());
            // Show the elapsed time as hh:mm:ss, updated on every tick
            mTimeText.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // For example, 3725 elapsed seconds become 01:02:05 (3725/3600 = 1, 3725/60 %
                    // 60 = 2, 3725 % 60 = 5).
                    long seconds = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                    chronometer.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
                }
            });
            mTimeText.start();
        }
    }

    /**
     * Can run more than once, from the stop button and from onDestroy; the flag is cleared before
     * the SDK calls, so later calls skip them.
     */
    private void stopRecord() {
        mVideoView.setKeepScreenOn(false);
        if (mLSMediaCapture != null) {
            if (m_liveStreamingOn) {
                m_liveStreamingOn = false;
                mLSMediaCapture.stopLiveStreaming();
                mLSMediaCapture.stopRecord();
            }
        }
    }

    /**
     * Builds the pop-up menu with two items: camera switch at index 0, which gets the top
     * background, and flash at index 2, which gets the bottom background.
     */
    private void initMenuView(){
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popMenuView = mInflater.inflate(R.layout.layout_live_record_menu, null);
        LinearLayout mLayoutMenu = popMenuView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.icon_record_menu_switch,"\u955c\u5934\u7ffb\u8f6c",mLayoutMenu,mInflater,0);
        addMenuItemView(R.drawable.icon_record_menu_glitter,"\u6253\u5f00\u95ea\u5149\u706f",mLayoutMenu,mInflater,2);
        mMenuPopWindow = new LiveRecordMenuView(this, popMenuView);
    }

    /**
     * Creates the capture object with this activity as its message handler, so SDK errors arrive
     * in handleMessage. It then starts the preview in mVideoView and begins the countdown.
     */
    private void startPreview() {
        lsMediaCapture.LsMediaCapturePara para = new lsMediaCapture.LsMediaCapturePara();
        para.setContext(getApplicationContext());
        para.setMessageHandler(this);
        para.setLogLevel(lsLogUtil.LogLevel.INFO);
        para.setUploadLog(false);

        mLSMediaCapture = new lsMediaCapture(para);
        mUseFilter = false;
        lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.HIGH;
        mLSMediaCapture.startVideoPreview(mVideoView, false, mUseFilter, videoQuality, true);

        if (mUseFilter) {
            mLSMediaCapture.setBeautyLevel(0);
            mLSMediaCapture.setFilterStrength(0.5f);
            mLSMediaCapture.setFilterType(filterType);
        }
        startCountDown();
    }

    /**
     * The index picks the row background: 0 is top, 2 is bottom and any other value is middle. The
     * click handler tells items apart by iconRes, so each item needs its own icon.
     */
    private void addMenuItemView(final int iconRes , final String name, LinearLayout mLayoutMenu, LayoutInflater mInflater,int index) {
        View popItemView = mInflater.inflate(R.layout.item_record_popmenu, null);
        if (index==0)
            popItemView.setBackgroundResource(R.drawable.contact_popmenu_top);
        else if (index==2)
            popItemView.setBackgroundResource(R.drawable.contact_popmenu_bottom);
        else
            popItemView.setBackgroundResource(R.drawable.contact_popmenu_middle);
        ImageView mImageViewItem = popItemView.findViewById(R.id.icon_menu);
        mImageViewItem.setImageResource(iconRes);
        final TextView menuTextView = popItemView.findViewById(R.id.text_menu);
        menuTextView.setText(name);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        popItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (iconRes){
                    case R.drawable.icon_record_menu_glitter:
                        if (mLSMediaCapture != null) {
                            // The flash state lives in mFlashOn and flips on each click, and the
                            // label is switched to match the new state.
                            mFlashOn = !mFlashOn;
                            mLSMediaCapture.setCameraFlashPara(mFlashOn);

                            if (mFlashOn) {
                                menuTextView.setText("\u5173\u95ed\u95ea\u5149\u706f");
                            } else {
                                menuTextView.setText("\u6253\u5f00\u95ea\u5149\u706f");
                            }
                        }
                        break;
                    case R.drawable.icon_record_menu_switch:
                        if (mLSMediaCapture != null) {
                            mLSMediaCapture.switchCamera();
                        }
                        break;
                }
                // Every item click closes the menu, whichever action it took.
                if (mMenuPopWindow.isShowing()){
                    mMenuPopWindow.dismiss();
                }
            }
        });
        mLayoutMenu.addView(popItemView,p);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.image_stop_record:
                        stopRecord();
                        // stopRecord runs first; the chronometer text, such as 00:01:05, is then
                        // passed on as the recording duration.
                        LiveRecordConfirmActivity.go(LiveRecordActivity.this,mVideoPath,mTimeText.getText().toString());
                        finish();
                        break;
                    case R.id.image_fair:
                        // The RecordFairView is created on first use and reused afterwards.
                        // rl_bottom is hidden while it shows and made visible again by its dismiss
                        // listener.
                        if (mFairView==null)
                            CreateFairView();
                        mFairView.showAtLocation((View) findViewById(R.id.layout_live_record), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                        findViewById(R.id.rl_bottom).setVisibility(View.GONE);
                        break;
                    case R.id.image_menu:
                        mMenuPopWindow.showPopupWindow(findViewById(R.id.image_menu));
                        break;
                    case R.id.delete_count_down:
                        // Skip the countdown and start right away
                        startRecord();
                        break;
                }
            }
        };
    }

    private void CreateFairView(){
        mFairView = new RecordFairView(this,mLSMediaCapture);
        mFairView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
            }
        });
    }



    @Override
    public void onDestroy() {
        // Stops any running stream and clears pending countdown ticks so startRecord cannot fire
        // after destruction. It then stops and releases the preview.
        stopRecord();
        if (mHandler != null) {
            mHandler.removeMessages(TIMER_MSG);
        }
        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopVideoPreview();
            mLSMediaCapture.destroyVideoPreview();
            mLSMediaCapture = null;
        }
        super.onDestroy();
    }

    /**
     * Handles messages reported by the capture SDK.
     *
     * @param code
     * @param data
     */
    @Override
    public void handleMessage(int code, Object data) {
        // Code 7 and code 12 show a message and close the screen, code 34 only shows a message,
        // and other codes are ignored.
        switch (code) {
            case 7:
                showMessage("\u65e0\u6cd5\u6253\u5f00\u76f8\u673a\uff0c\u6ca1\u6709\u76f8\u5173\u7684\u6743\u9650");
                finish();
                break;
            case 12:
                showMessage("\u5f55\u97f3\u5f02\u5e38\uff0c\u6ca1\u6709\u76f8\u5173\u7684\u6743\u9650");
                finish();
                break;
            case 34:
                showMessage("\u4e0d\u652f\u6301\u95ea\u5149\u706f");
                break;
        }
    }
}
