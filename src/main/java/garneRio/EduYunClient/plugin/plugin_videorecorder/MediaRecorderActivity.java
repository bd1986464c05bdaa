/*
 * Records a short video in segments on a camera preview, encodes it, and returns the output paths
 * to the caller as the activity result. onCreate reads the time limit, binds the views and checks
 * the camera and microphone permissions before initMediaRecorder builds a MediaRecorderNative and
 * a MediaObject in a timestamp-named cache directory. The record button switches between
 * startRecord and stopRecord. mHandler loops redraw the progress bar, blink the red dot and turn
 * the complete button green. After a completed stop, the encode callbacks copy and rename the
 * output and then either play a preview or finish with "videoPath" and "videoThumbPath".
 * mMediaObject and the flags recordComplete, encodeComplete and clickPreview carry state between
 * these steps.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.MediaRecorderBase;
import com.mabeijianxi.smallvideorecord2.MediaRecorderNative;
import com.mabeijianxi.smallvideorecord2.model.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_videorecorder.view.ProgressView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;

public class MediaRecorderActivity extends RecordBaseActivity implements
        MediaRecorderBase.OnErrorListener, View.OnClickListener, MediaRecorderBase.OnPreparedListener,
        MediaRecorderBase.OnEncodeListener, OnProgressChangeListener, SurfaceHolder.Callback {
    /**
     * Maximum length in milliseconds. loadIntent overwrites it from the "max_time" extra before
     * loadViews passes it to the progress view.
     */
    public int RECORD_TIME_MAX = 10 * 1000;
    public static final int RECORD_TIME_MAX_D = 10;
    /**
     * Minimum length in milliseconds. Below it the complete button only shows a hint, and the
     * preview title stays hidden.
     */
    public static final int RECORD_TIME_MIN = 3 * 1000;
    static final int DOUBLE_CLICK_TIME_SPACE = 300;// 双击放大缩小的点击间隔
    /**
     * Message codes handled by mHandler; code 1 is not used.
     */
    private static final int HANDLE_INVALIDATE_PROGRESS = 0;
    private static final int HANDLE_HIDE_RECORD_FOCUS = 2;
    private static final int HANDLE_SHOW_RECORD_POINT = 3;
    private static final int HANDLE_CHANGE_COMPLETE_BTN = 4;
    /**
     * Screen width in pixels, used in checkCameraFocus to clamp the focus indicator both
     * horizontally and vertically.
     */
    private int mWindowWidth;// 窗口宽度
    private int mFocusWidth;// 聚焦图片的宽高
    private SurfaceHolder mSurfaceHolder = null;

    private MediaRecorderNative mMediaRecorder;
    /**
     * Holds the recorded parts of the current clip. deleteVideo sets it to null, and hasRecord
     * reads it.
     */
    private MediaObject mMediaObject;
    /**
     * Set only in onPrepared. It gates the record button, the camera switch and the touch focus
     * and zoom.
     */
    private boolean mCreated = false;

    private View mScaleMatrix;// 拉伸预览的矩阵
    private SurfaceView mSurfaceView;// 预览图面
    private ImageView mFocusImage;// 聚焦图片
    private ImageView mCameraSwitch;// 摄像头转换
    private ImageView mRecordController;// 录制控制器
    private ImageView mRecordThumbnail;// 缩略图
    private ImageView mRecordComplete;// 录制完成
    private ImageView mRecordDelete;// 回删
    private ImageView mRecordPoint;//红点
    private ProgressView mProgressView;// 录制进度控件
    private FrameLayout mHistoryLayout;// 历史视频缩略图布局

    /**
     * Set in onEncodeComplete. After that, the complete button returns the result at once and the
     * preview title plays at once.
     */
    private boolean encodeComplete = false;//转码完成
    /**
     * Records a preview request made before encoding finished, so that onEncodeComplete plays the
     * preview instead of finishing.
     */
    private boolean clickPreview = false;
    /**
     * Set from the argument of stopRecord. While true, touch focus and zoom are ignored and
     * checkStatus hides the record controls.
     */
    private boolean recordComplete = false;//是否录制完成
    private Animation mFocusAnimation;// 聚焦动画
    private String mVideoPath;
    private TextView mTitlePreview;
    private TextView mRecordZoomSign;
    private TextView mProgressSign;
    private VideoView mVideoView;
    private FrameLayout mPreviewPanel;
    private String mThumbnailPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Debug mode comes from the application object and controls the diagnostic messages. The
        // field initializer further down runs before onCreate, so this value is not overwritten.
        isDebug = (((EduYunClientApp) getApplicationContext()).isDebug());
        // Must run before loadViews, because loadViews hands RECORD_TIME_MAX to the progress view.
        loadIntent();
        this.setContentView(R.layout.activity_media_recorder);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Keeps the screen awake while the camera preview is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadViews();
        loadPreview();
        // The recorder is created only once both permissions are held. Otherwise only the missing
        // ones are requested, and onRequestPermissionsResult continues from there.
        if (checkPermissions()) {
            initMediaRecorder();
        } else {
            ActivityCompat.requestPermissions(this,
                    tempPermissions.toArray(new String[tempPermissions.size()]),
                    PERMISSION_REQ_CODE);
        }

    }

    private void loadIntent() {
        // The extra is in seconds. For example, max_time 15 gives 15000 ms, and a missing extra
        // gives 10000 ms.
        RECORD_TIME_MAX = getIntent().getIntExtra("max_time", 10) * 1000;
        mWindowWidth = DeviceUtils.getScreenWidth(this);
        // Side of the square focus image, 64dp converted to pixels.
        mFocusWidth = DeviceUtils.dipToPX(this, 64);
    }

    /**
     * 尚未授予的相机和录音权限
     */
    private final List<String> tempPermissions = new ArrayList<>();

    /**
     * Below Android M, permissions come with installation, so the method returns true. Otherwise
     * it rebuilds tempPermissions with the permissions still missing and returns true only when
     * the list is empty.
     */
    private boolean checkPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            tempPermissions.clear();
            if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                tempPermissions.add(Manifest.permission.CAMERA);
            }
            if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                tempPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            return tempPermissions.size() == 0;
        }
        return true;
    }

    private static final int PERMISSION_REQ_CODE = 4112;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            boolean isGranted = true;
            String denyPermission = null;
            // Walks the list that was requested and stops at the first permission not granted.
            for (String permission : tempPermissions) {
                if (!PermissionUtils.permissionGranted(permission, permissions, grantResults)) {
                    isGranted = false;
                    denyPermission = permission;
                    break;
                }
            }
            if (isGranted) {
                initMediaRecorder();
            } else {
                // If a rationale can still be shown, the user denied only this time, so the
                // activity just closes. Otherwise the denial is permanent and the user is offered
                // the settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, denyPermission)) {
                    finish();
                } else {
                    showRemind();
                }
            }
        }

    }

    private void showRemind() {
        // Cancel finishes the activity, and confirm opens the app settings. On return, onStart
        // checks the permissions again.
        CommonDialog.Build(this).setMessage("小视频需要打开摄像头和录音权限,是否进入权限设置界面?")
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setConfirm("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppSetting();
            }
        }).showconfirm();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the history thumbnail only when nothing has been recorded in this session.
        if (!hasRecord()) {
            loadThumbail();
        }
        // An existing recorder was released in onStop, so it is prepared again and the progress
        // view is rebound to the kept MediaObject.
        if (mMediaRecorder != null) {
            initMediaRecorder();
            mProgressView.setData(mMediaObject);
        } else if (checkPermissions()) {
            // Permissions were granted in the settings screen: create the recorder now.
            initMediaRecorder();
        }
        // The zoom hint disappears four seconds after the screen becomes visible.
        if (mRecordZoomSign.getVisibility() != View.GONE) {
            mRecordZoomSign.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecordZoomSign.setVisibility(View.GONE);
                }
            }, 4000);
        }
    }

    @Override
    public void onStop() {
        // Stops the running segment without completing it, then frees the camera. onStart prepares
        // it again.
        if (mMediaRecorder != null) {
            stopRecord(false);
        }
        releaseMediaRecorder();
        super.onStop();
    }

    private void loadPreview() {
        mPreviewPanel = (FrameLayout) findViewById(R.id.recorder_preview_panel);
        mVideoView = (VideoView) findViewById(R.id.record_videoview);
        // Draws the playback above the camera SurfaceView, which is only a media overlay.
        mVideoView.setZOrderOnTop(true);// 预览视频显示在最上层
        // Tapping the preview panel stops playback and returns to the camera screen.
        mPreviewPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.stopPlayback();
                }
                mPreviewPanel.setVisibility(View.GONE);
                mVideoView.setVisibility(View.INVISIBLE);
            }
        });
        mPreviewPanel.setVisibility(View.GONE);
    }

    /**
     * The panel is shown immediately, but playback starts only in onPrepared, looping until the
     * panel is tapped.
     */
    private void startPreview(String path) {
        mVideoView.setVisibility(View.VISIBLE);
        mPreviewPanel.setVisibility(View.VISIBLE);
        mVideoView.setVideoPath(path);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);//是否循环播放
                mp.start();
            }
        });
    }

    /**
     * 加载视图
     */
    private void loadViews() {
        mSurfaceView = findViewById(R.id.record_preview);
        mCameraSwitch = findViewById(R.id.record_camera_switcher);
        mTitlePreview = (TextView) findViewById(R.id.title_preview);
        mFocusImage = findViewById(R.id.record_focusing);
        mProgressView = findViewById(R.id.record_progress);
        mRecordDelete = findViewById(R.id.record_delete);
        mRecordController = findViewById(R.id.record_controller);
        mRecordComplete = findViewById(R.id.record_complete);
        mRecordPoint = findViewById(R.id.record_camera_point);
        mRecordThumbnail = findViewById(R.id.record_history);
        mRecordZoomSign = findViewById(R.id.record_zoom_sign);
        mHistoryLayout = (FrameLayout) findViewById(R.id.record_history_panel);
        mProgressSign = (TextView) findViewById(R.id.media_progress_sign);
        mScaleMatrix = findViewById(R.id.record_scaleMatrix);
        mProgressSign.setVisibility(View.GONE);
        mRecordComplete.setVisibility(View.GONE);
        mProgressView.setVisibility(View.INVISIBLE);
        mRecordController.setOnClickListener(this);
        mRecordComplete.setOnClickListener(this);
        mHistoryLayout.setOnClickListener(this);
        findViewById(R.id.record_back).setOnClickListener(this);
        loadThumbail();
        // Tap-to-focus uses Camera.Area, so the touch listener is attached only on ICS or later.
        if (DeviceUtils.hasICS()) {
            mScaleMatrix.setOnTouchListener(mOnSurfaveViewTouchListener);
        }
        mSurfaceView.setZOrderMediaOverlay(true);
        mTitlePreview.setOnClickListener(this);
        mRecordDelete.setOnClickListener(this);
        // The switch button is hidden when the device has no front camera.
        if (MediaRecorderBase.isSupportFrontCamera()) {
            mCameraSwitch.setOnClickListener(this);
        } else {
            mCameraSwitch.setVisibility(View.GONE);
        }

        mFocusImage.setImageResource(R.drawable.video_focus);

        mProgressView.setMaxDuration(RECORD_TIME_MAX);// 设置最大录制时间
        mProgressView.setOnProgressChangeListener(this);
        mRecordZoomSign.setVisibility(View.VISIBLE);
        initSurfaceView();
    }

    /**
     * Lists the app video folder, keeps only entries whose fFileType is "cv" (the suffix
     * onEncodeComplete gives finished videos), and shows a thumbnail of the first entry after
     * sorting. The panel is hidden when no entry is left.
     */
    private void loadThumbail() {
        List<Map<String, Object>> listTemp = GetFilesUtils.getInstance().getSonNode(LocalCacheUtil.getVideoPath(getApplicationContext()));
        if (listTemp != null && listTemp.size() > 0) {
            Iterator<Map<String, Object>> itb = listTemp.iterator();
            while (itb.hasNext()) {
                if (!itb.next().get("fFileType").equals("cv")) {
                    itb.remove();
                }
            }
        }
        if (listTemp != null && listTemp.size() > 0) {
            Collections.sort(listTemp, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> info1, Map<String, Object> info2) {
                    String name1 = info1.get("fName").toString();
                    String name2 = info2.get("fName").toString();
                    // Sorts by the number before the last dot, in ascending order. For example,
                    // "1700.cv" against "1600.cv" gives 100, which is greater than 0, so the
                    // result is 1. Equal names give -1.
                    return ((Long.parseLong(name1.substring(0, name1.lastIndexOf(".")))
                            - Long.parseLong(name2.substring(0, name2.lastIndexOf(".")))) > 0) ? 1 : -1;
                }
            });
            mHistoryLayout.setVisibility(View.VISIBLE);
            // A placeholder image stays until the async task loads the frame of the first video.
            mRecordThumbnail.setImageResource(R.drawable.defaultimg);
            new VideoThumbnailAsyncTask(mRecordThumbnail, listTemp.get(0).get("fPath").toString()).execute();
        } else {
            mHistoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the preview to 3:4 portrait and the touch area to 4:3. For example, a 1080-pixel-wide
     * screen gives a 1080x1440 surface and a 1080x810 touch area.
     */
    private void initSurfaceView() {
        int screenWidth = DeviceUtils.getScreenWidth(this);
        int screenHeight = screenWidth * 4 / 3;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView
                .getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        mSurfaceView.setLayoutParams(layoutParams);
        screenHeight = screenWidth * 3 / 4;
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mScaleMatrix
                .getLayoutParams();
        layoutParams1.width = screenWidth;
        layoutParams1.height = screenHeight;
        mScaleMatrix.setLayoutParams(layoutParams1);
        // Registers for surface callbacks, which keep mSurfaceHolder current and release the
        // recorder when the surface is destroyed.
        mSurfaceView.getHolder().addCallback(this);
    }

    private void initMediaRecorder() {
        initMediaRecorder(false);
    }

    /**
     * 初始化拍摄SDK必须的环境
     */
    private void initMediaRecorder(boolean cleanSurface) {
        // The recorder is created once per activity, with this activity receiving its error,
        // prepared and encode callbacks.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorderNative();
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setOnPreparedListener(this);
            mMediaRecorder.setOnEncodeListener(this);
        }
        // The holder may still be null if the surface does not exist yet. surfaceCreated passes it
        // later only when the recorder is already prepared.
        if (!mMediaRecorder.isPrepared())
            mMediaRecorder.setSurfaceHolder(mSurfaceHolder);
        // A new MediaObject is made when checkStatus forces it, or when an unprepared recorder has
        // no recorded parts. After onStop and onStart with parts, the old object is kept, so new
        // segments append to it.
        if (cleanSurface || (!mMediaRecorder.isPrepared() && !hasRecord())) {

            File folder = new File(JianXiCamera.getVideoCachePath());
            if (!FileUtils.checkFile(folder)) {
                folder.mkdirs();
            }
            // The current millisecond count names the object and its output folder inside the
            // cache path.
            String key = String.valueOf(System.currentTimeMillis());

            // 以当前时间为名设置输出目录
            mMediaObject = mMediaRecorder.setOutputDirectory(key,
                    JianXiCamera.getVideoCachePath() + key);
            mMediaObject.setMaxDuration(RECORD_TIME_MAX);// 预设时长
        }

        // 准备录制
        mMediaRecorder.prepare();
        // Rebinds the progress bar, because the MediaObject may have been replaced above.
        mProgressView.setData(mMediaObject);
    }

    /**
     * 释放MediaRecorder
     */
    private void releaseMediaRecorder() {
        // Releases only a prepared recorder. Both onStop and surfaceDestroyed call this.
        if (mMediaRecorder != null && mMediaRecorder.isPrepared()) {
            mMediaRecorder.release();
        }
    }

    // 重置
    private void resetRecord() {
        // deleteVideo sets mMediaObject to null, so checkStatus takes its empty branch, which
        // restores the start UI and creates a new MediaObject.
        deleteVideo();
        encodeComplete = false;
        clickPreview = false;
        recordComplete = false;
        mProgressView.invalidate();
        checkStatus();
    }

    @Override
    public void onDestroy() {
        // Removes the per-recording folders left in the cache path.
        cleanTempFile();
        if (mMediaRecorder != null) {// 注销native回调
            // Detaches the native callbacks before the activity goes away.
            mMediaRecorder.unRegistNativeCallback();
        }
        super.onDestroy();
    }

    /**
     * 使用 ICS 的内置对焦,在触摸位置手动对焦
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean checkCameraFocus(MotionEvent event) {
        // Hides any previous indicator before a new focus attempt.
        mFocusImage.setVisibility(View.GONE);
        float x = event.getX();
        float y = event.getY();
        float touchMajor = event.getTouchMajor();
        float touchMinor = event.getTouchMinor();

        // The rectangle has the size of the finger contact and is centered on the touch point, in
        // view pixels. For example, x=500, y=300, major 40 and minor 20 give (480,290,520,310).
        Rect touchRect = new Rect((int) (x - touchMajor / 2),
                (int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
                (int) (y + touchMinor / 2));
        // 限制对焦区域的范围
        if (touchRect.right > 1000)
            touchRect.right = 1000;
        if (touchRect.bottom > 1000)
            touchRect.bottom = 1000;
        if (touchRect.left < 0)
            touchRect.left = 0;
        if (touchRect.right < 0)
            touchRect.right = 0;
        // Only a non-empty rectangle triggers focusing. Otherwise the method returns false, and
        // the touch listener still consumes the event.
        if ((touchRect.left < touchRect.right)
                && touchRect.top < touchRect.bottom) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(touchRect, 1000));
            // When manual focus fails to start, the indicator is hidden. When it succeeds, the
            // callback hides it once focusing ends.
            if (!mMediaRecorder.manualFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    mFocusImage.setVisibility(View.GONE);
                }
            }, focusAreas)) {
                mFocusImage.setVisibility(View.GONE);
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFocusImage
                    .getLayoutParams();
            // Places the indicator half its width up and left of the rectangle's top-left corner,
            // then keeps it inside the window width. For example, a left of 480 with a 192-pixel
            // image gives 384.
            int left = touchRect.left - mFocusWidth / 2;
            int top = touchRect.top - mFocusWidth / 2;
            if (left < 0)
                left = 0;
            else if (left + mFocusWidth > mWindowWidth)
                left = mWindowWidth - mFocusWidth;
            if (top + mFocusWidth > mWindowWidth)
                top = mWindowWidth - mFocusWidth;
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            mFocusImage.setLayoutParams(layoutParams);
            mFocusImage.setVisibility(View.VISIBLE);
            // The focus animation is loaded once and reused for later taps.
            if (mFocusAnimation == null) {
                mFocusAnimation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.record_focus);
            }
            mFocusImage.startAnimation(mFocusAnimation);
            // Hides the indicator after 3.5 seconds if the focus callback has not hidden it
            // already.
            mHandler.sendEmptyMessageDelayed(HANDLE_HIDE_RECORD_FOCUS, 3500);
            return true;
        }
        return false;
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        if (mMediaRecorder != null) {
            // Each start adds a new part to the MediaObject. A null part means recording did not
            // start, so the UI is left unchanged.
            MediaObject.MediaPart part = mMediaRecorder.startRecord();
            if (part == null) {
                return;
            }
            mProgressView.setData(mMediaObject);
        }
        setStartUi();
    }

    private boolean isRecording() {
        return mMediaRecorder != null && mMediaRecorder.getRecordState();
    }

    private boolean hasRecord() {
        // True when at least one segment exists, even if it is not currently recording.
        return mMediaObject != null && mMediaObject.getMedaParts().size() > 0;
    }

    /**
     * 设置录制中的UI
     */
    private void setStartUi() {
        mRecordPoint.setVisibility(View.VISIBLE); // 显示录制红点
        if (mHandler != null) {
            // Removing before sending keeps only one redraw loop running.
            mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
            mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);

            mHandler.removeMessages(HANDLE_SHOW_RECORD_POINT);
            // The red dot starts blinking after one second.
            mHandler.sendEmptyMessageDelayed(HANDLE_SHOW_RECORD_POINT, 1000);

            mHandler.removeMessages(HANDLE_CHANGE_COMPLETE_BTN);
            // Turns the complete button green when the total length reaches the minimum. For
            // example, 1200 ms already recorded gives a delay of 1800 ms. A negative delay is
            // treated as zero by Handler, so the message is delivered at once.
            mHandler.sendEmptyMessageDelayed(HANDLE_CHANGE_COMPLETE_BTN,
                    RECORD_TIME_MIN - mMediaObject.getDuration());
        }
        mRecordDelete.setVisibility(View.VISIBLE);
        mRecordComplete.setVisibility(View.VISIBLE);
        mCameraSwitch.setVisibility(View.GONE);
        mHistoryLayout.setVisibility(View.GONE);
        mTitlePreview.setVisibility(View.GONE);
        mRecordController
                .setImageResource(R.drawable.selector_video_recorder_pause);
        mRecordComplete.setImageResource(R.drawable.video_right);
    }

    /**
     * 停止录制
     */
    private void stopRecord(boolean complete) {
        // Set before stopping, so that checkStatus, reached through setStopUI, sees the final
        // state.
        recordComplete = complete;
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord(complete);
        }
        setStopUI();
    }

    /**
     * 设置停止状态的UI
     */
    private void setStopUI() {
        // Cancels the pending green switch. The red dot message then finds recording stopped and
        // hides the dot.
        mHandler.removeMessages(HANDLE_CHANGE_COMPLETE_BTN);
        mHandler.sendEmptyMessage(HANDLE_SHOW_RECORD_POINT);
        checkStatus();
    }

    @Override
    public void onBackPressed() {
        // With recorded parts, back stops any running segment and asks before discarding. With
        // nothing recorded, it just closes.
        if (hasRecord()) {
            if (isRecording()) {
                stopRecord(false);
            }
            if (mMediaObject != null) {
                CommonDialog.Build(this).setTitle(false).setMessage("确定放弃这段小视频吗？")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteVideo();
                                finish();
                            }
                        }).showconfirm();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the history list, whose returned data is passed on to this
        // activity's caller.
        if (RESULT_OK == resultCode && requestCode == 0) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_back:
                onBackPressed();
                break;
            case R.id.title_preview:
                // Completes the recording if needed. It plays at once when already encoded, or
                // otherwise marks the preview for onEncodeComplete.
                if (!recordComplete) {
                    stopRecord(true);
                }
                if (encodeComplete) {
                    startPreview(mVideoPath);
                } else {
                    clickPreview = true;
                }
                break;
            case R.id.record_camera_switcher:
                // Switching is ignored until the recorder reports it is prepared.
                if (mMediaRecorder == null || !mCreated) {
                    return;
                }
                mMediaRecorder.switchCamera();
                break;
            case R.id.record_complete:
                // After encoding, this returns the result. With enough footage it stops as
                // complete, and onEncodeComplete then returns. With too little, it shows the
                // minimum-length hint for two seconds.
                if (encodeComplete) {
                    Intent intent = new Intent();
                    intent.putExtra("videoPath", mVideoPath);
                    intent.putExtra("videoThumbPath", mThumbnailPath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (mMediaObject != null) {
                    if (mMediaObject.getDuration() >= RECORD_TIME_MIN) {
                        if (!recordComplete) {
                            stopRecord(true);
                        }
                    } else {
                        // Places the hint at the minimum mark on the bar, centered on a 100dp
                        // width. For example, max 10000, width 1000 and density 2 give 300 + 1 -
                        // 100 = 201.
                        int leftPadding = (int) ((RECORD_TIME_MIN / (float)RECORD_TIME_MAX) * mProgressView.getMeasuredWidth());
                        leftPadding += DeviceUtils.dipToPX(MediaRecorderActivity.this, 0.5F) - DeviceUtils.dipToPX(MediaRecorderActivity.this, 100) / 2;
                        mProgressSign.setX(leftPadding);
                        mProgressSign.setVisibility(View.VISIBLE);
                        mProgressSign.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressSign.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
                break;
            case R.id.record_delete:
                // Stops a running segment, then asks for confirmation before clearing everything
                // with resetRecord.
                if (isRecording()) {
                    stopRecord(false);
                }
                if (mMediaObject != null) {
                    CommonDialog.Build(this).setTitle(false).setMessage("确定放弃这段小视频吗？")
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resetRecord();
                                }
                            }).showconfirm();
                }
                break;
            case R.id.record_history_panel:
                // Opens the history list. The result arrives in onActivityResult under request
                // code 0.
                startActivityForResult(new Intent(MediaRecorderActivity.this, MediaListActivity.class), 0);
                break;
            case R.id.record_controller:
                // Taps are ignored until onPrepared has set mCreated.
                if (!mCreated)
                    return;
                if (mProgressView.getVisibility() != View.VISIBLE) {// 显示进度
                    mProgressView.setVisibility(View.VISIBLE);
                }
                mRecordZoomSign.setVisibility(View.GONE);
                // Each tap alternates between starting a new segment and pausing the current one.
                if (isRecording()) {
                    stopRecord(false);
                } else {
                    startRecord();
                }
                break;
        }
    }

    /**
     * Brings the UI in line with the recording state and returns the total recorded milliseconds,
     * or 0 when there are no parts or the activity is finishing.
     */
    private int checkStatus() {
        if (isFinishing()) {
            return 0;
        }
        if (hasRecord()) {
            // A completed recording hides the controls and stops the camera preview.
            if (recordComplete) {
                mRecordController.setVisibility(View.INVISIBLE);
                mProgressView.setVisibility(View.INVISIBLE);
                mMediaRecorder.stopPreview();
            }
            int duration = mMediaObject.getDuration();
            // The preview entry appears only once the minimum length is reached.
            if (duration >= RECORD_TIME_MIN) {
                mTitlePreview.setVisibility(View.VISIBLE);
            }
            mRecordController
                    .setImageResource(R.drawable.selector_video_recorder_continue);
            return duration;
        } else {
            // With no parts, it refreshes the history, forces a new MediaObject and restores the
            // start controls.
            loadThumbail();
            // 初始化工作
            initMediaRecorder(true);
            mTitlePreview.setVisibility(View.GONE);
            mCameraSwitch.setVisibility(View.VISIBLE);
            mRecordDelete.setVisibility(View.GONE);
            mProgressView.setVisibility(View.INVISIBLE);
            mRecordComplete.setVisibility(View.GONE);
            mRecordController.setVisibility(View.VISIBLE);
            mRecordController
                    .setImageResource(R.drawable.selector_video_recorder_controller);
            return 0;
        }
    }

    @Override
    public void onEncodeStart() {
        // showProgress and hideProgress are inherited from RecordBaseActivity and wrap the
        // encoding dialog.
        showProgress("", "正在转码");
    }

    @Override
    public void onEncodeProgress(int progress) {

    }

    @Override
    public void onEncodeComplete() {
        hideProgress();
        encodeComplete = true;
        // Encoding is done, so the camera preview stops and the record controls are hidden.
        mMediaRecorder.stopPreview();
        if (mProgressView.getVisibility() != View.INVISIBLE) {
            mProgressView.setVisibility(View.INVISIBLE);
        }
        mRecordController.setVisibility(View.INVISIBLE);
        // Copies the transcoded temp file to the output path. renameSuf then gives the "cv" video
        // and "ct" thumbnail paths that are returned here and later deleted by deleteVideo.
        FileUtils.fileCopy(mMediaObject.getOutputTempTranscodingVideoPath(), mMediaObject.getOutputVideoPath());
        mVideoPath = FilesNameUtil.renameSuf(mMediaObject.getOutputVideoPath(), "cv");
        mThumbnailPath = FilesNameUtil.renameSuf(mMediaObject.getOutputVideoThumbPath(), "ct");
        if (isDebug) {
            showMessage(mVideoPath);
        }
        // A pending preview request keeps the activity open and plays the video. Otherwise the
        // paths are returned and the screen slides down.
        if (clickPreview) {
            startPreview(mVideoPath);
        } else {
            Intent intent = new Intent();
            intent.putExtra("videoPath", mVideoPath);
            intent.putExtra("videoThumbPath", mThumbnailPath);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_bottom_in,
                    R.anim.push_bottom_out);
        }
    }

    /**
     * 清除录制缓存文件夹中的文件
     */
    private void cleanTempFile() {
        // Deletes only directory entries in the cache path, such as each MediaObject's timestamp
        // folder, and leaves plain files there.
        List<Map<String, Object>> listTemp = GetFilesUtils.getInstance().getSonNode(JianXiCamera.getVideoCachePath());
        if (listTemp != null && listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {
                if (listTemp.get(i).get("fIsDir").toString().equals("true")) {
                    FileUtils.deleteDir(listTemp.get(i).get("fPath").toString());
                }
            }
        }
    }

    /**
     * Deletes the parts and the renamed outputs, then sets mMediaObject to null so hasRecord
     * becomes false.
     */
    public void deleteVideo() {
        if (mMediaObject != null) {
            mMediaObject.delete();
            FileUtils.deleteFile(FilesNameUtil.renameSuf(mMediaObject.getOutputVideoPath(), "cv"));
            FileUtils.deleteFile(FilesNameUtil.renameSuf(mMediaObject.getOutputVideoThumbPath(), "ct"));
            mMediaObject = null;
        }
    }

    @Override
    public void onEncodeError() {
        hideProgress();
        showMessage("视频转码异常");
        // After an encode error, the recording is discarded and a fresh MediaObject is prepared.
        resetRecord();
    }

    private boolean isDebug = false;

    @Override
    public void onVideoError(int what, int extra) {
        if (isDebug) {
            showMessage("视频录制异常");
        }
        // Error code 102 shows a dialog about the camera, and closing it ends the activity.
        if (what == 102) {
            CommonDialog.Build(this).setTitle("无法使用相机").setMessage("请尝试在手机应用权限管理中打开相机。")
                    .setClose(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showclose();

        }
    }

    @Override
    public void onAudioError(int what, String message) {
        // Audio errors only show a message in debug mode.
        if (isDebug) {
            showMessage("音频录制异常");
        }
    }

    @Override
    public void onPrepared() {
        // Enables recording, switching and touch handling.
        mCreated = true;
    }

    @Override
    public void isFinish(boolean end) {
        stopRecord(true);
    }

    /**
     * Runs on the thread that created the activity, and drives the timed UI loops by resending its
     * own messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_INVALIDATE_PROGRESS: // 更新进度
                    if (mMediaRecorder == null || isFinishing()) {
                        return;
                    }
                    mProgressView.invalidate();
                    if (isRecording()) {
                        // Redraws every 30 ms, about 33 frames a second, for as long as recording
                        // continues.
                        sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30);
                    }
                    break;
                case HANDLE_SHOW_RECORD_POINT: // 显示录制红点
                    // Ends the blink loop and hides the dot once recording has stopped.
                    if (!isRecording()) {
                        removeMessages(HANDLE_SHOW_RECORD_POINT);
                        mRecordPoint.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // Fades out and back in over three seconds and repeats every four, which
                    // leaves one fully visible second between blinks.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mRecordPoint, "Alpha",
                            new float[]{1.0F, 0.0F, 1.0F}).setDuration(3 * 1000);
                    animator.start();
                    mHandler.sendEmptyMessageDelayed(HANDLE_SHOW_RECORD_POINT, 4 * 1000);
                    break;
                case HANDLE_CHANGE_COMPLETE_BTN:
                    mRecordComplete.setImageResource(R.drawable.video_right_green);
                    break;
                case HANDLE_HIDE_RECORD_FOCUS:
                    mFocusImage.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // If the recorder is already prepared, the new surface is attached right away.
        if (mMediaRecorder != null && mMediaRecorder.isPrepared()) {
            mMediaRecorder.setSurfaceHolder(mSurfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder cannot keep previewing without a surface, so it is released. It is prepared
        // again on the next initMediaRecorder.
        mSurfaceHolder = null;
        releaseMediaRecorder();
    }

    /**
     * Event time in milliseconds of the last single-finger press that did not trigger a zoom.
     */
    long lastClickTime = 0;

    private View.OnTouchListener mOnSurfaveViewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches do nothing before preparation or after a completed recording.
            if (mMediaRecorder == null || !mCreated) {
                return false;
            }
            if (recordComplete) { //自动停止录制,再点就不作用
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 双击缩放
                if (event.getPointerCount() == 1) {
                    // Two presses within 300 ms zoom. For example, presses at 1000 and 1250 zoom,
                    // and since 1250 is not stored, a third at 1400 is compared with 1000 and
                    // becomes a focus tap.
                    if (event.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME_SPACE) {
                        mMediaRecorder.zoom();
                        return true;
                    } else {
                        lastClickTime = event.getEventTime();
                    }
                }
                if (checkCameraFocus(event)) {
                    return true;
                }
            }
            // Every event is consumed here, whether or not focus or zoom happened.
            return true;
        }
    };

}
