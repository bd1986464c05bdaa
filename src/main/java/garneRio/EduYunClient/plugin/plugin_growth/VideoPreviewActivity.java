/*
 * Plays one local video full screen in a loop on a TextureView and resizes its container to fit
 * the window while keeping the video's aspect ratio. The static play and priview methods build the
 * launch intent. onCreate reads the path, URL and operate flag and passes mPoint to
 * VideoUtil.getVideoSize; the first global layout then measures main_layout and scales
 * video_layout to match. Playback needs both a surface and the resumed state, so whichever of
 * onResume and onSurfaceTextureAvailable runs second creates a new MediaPlayer, and pause, surface
 * destruction and destroy release it. A long press offers forwarding only when a network URL was
 * supplied, and the delete button returns RESULT_OK to the caller.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class VideoPreviewActivity extends BaseActivity implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, ViewTreeObserver.OnGlobalLayoutListener {
    private RelativeLayout mainlayout;
    private RelativeLayout videolayout;
    private int mWidth;
    private int mHeight;
    /**
     * scalevideo reads x as the video width and y as its height after onCreate passes this point
     * to VideoUtil.getVideoSize.
     */
    private final Point mPoint = new Point(0, 0);
    private MediaPlayer mMediaPlayer;
    private String mPath;
    private String mUrl;//网络地址
    private Surface mSurface;
    /**
     * Set between onResume and onPause; the player is started only while this is true.
     */
    private boolean resume;
    /**
     * True only when launched with a nonzero request code; it makes preview_operate_layout
     * visible.
     */
    private boolean operate;
    private static final String INTENT_DATA_PATH = "intent_data_path";
    private static final String INTENT_DATA_URL = "intent_data_url";
    private static final String INTENT_DATA_OPERATE = "intent_data_operate";

    /**
     * Passes no URL, so the long-press forward menu stays disabled; a nonzero requestCode starts
     * the activity for a result with the operate layout shown.
     */
    public static void priview(Activity activity, String path, int requestCode) {
        play(activity, path, null, requestCode);
    }

    /**
     * Plays the entry's locally cached video with its network URL and request code 0, so no result
     * comes back and the operate layout stays hidden; an empty cache path launches nothing.
     */
    public static void play(Activity activity, GrowthData data) {
        if (data == null) {
            return;
        }
        play(activity, GrowthLocalVideoCache.getVideoLocalPath(activity, data), data.getVideoUrl(), 0);
    }

    public static void play(Activity activity, String path, String url, int requestCode) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra(INTENT_DATA_PATH, path);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(INTENT_DATA_URL, url);
        }
        // A requestCode of 0 means no result is wanted: it decides both the operate flag and
        // whether startActivity or startActivityForResult is used, so priview with 0 behaves like
        // play.
        if (requestCode != 0) {
            intent.putExtra(INTENT_DATA_OPERATE, true);
        }
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPath = intent.getStringExtra(INTENT_DATA_PATH);
        if (TextUtils.isEmpty(mPath)) {
            showMessage("path null");
            finish();
            return;
        }
        mUrl = intent.getStringExtra(INTENT_DATA_URL);
        operate = intent.getBooleanExtra(INTENT_DATA_OPERATE, false);
        // The size is read before layout so that onGlobalLayout can scale as soon as the window
        // has been measured.
        VideoUtil.getVideoSize(mPoint, mPath, true);
        setContentView(R.layout.activity_video_preview);
        // Translucent bars let the video draw under the status and navigation bars, while
        // setFitsSystemWindows keeps operate_layout padded clear of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.operate_layout).setFitsSystemWindows(true);
        }
        initView();
    }

    private void initView() {
        mainlayout = (RelativeLayout) findViewById(R.id.main_layout);
        videolayout = (RelativeLayout) findViewById(R.id.video_layout);
        mainlayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mainlayout.setOnClickListener(mUnDoubleClickListener);
        mainlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a URL, returning false leaves the long press unconsumed and no menu is
                // shown.
                if (TextUtils.isEmpty(mUrl)) {
                    return false;
                }
                _menu();
                return true;
            }
        });
        // The TextureView is added at index 0 so it sits beneath the other children of
        // video_layout; its surface callbacks drive playback.
        TextureView textureView = new TextureView(this);
        textureView.setSurfaceTextureListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videolayout.addView(textureView, 0, params);

        findViewById(R.id.preview_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.preview_delete).setOnClickListener(mUnDoubleClickListener);
        RelativeLayout operateLayout = (RelativeLayout) findViewById(R.id.preview_operate_layout);
        if (operate) {
            operateLayout.setVisibility(View.VISIBLE);
        } else {
            operateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // A tap anywhere on main_layout closes the preview like back; delete only reports
                // RESULT_OK and leaves the actual deletion to the caller.
                switch (v.getId()) {
                    case R.id.preview_back:
                        finish();
                        break;
                    case R.id.preview_delete:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case R.id.main_layout:
                        onclick();
                        break;
                }
            }
        };
    }

    private OperateDialog menu;//菜单

    /**
     * The menu is built once and reused; its single item, index 0, forwards both the URL and the
     * local path with type 4.
     */
    private void _menu() {
        if (menu == null) {
            String[] showString = new String[]{"转发"};
            menu = mHostInterface.getBottomOperateDialog(this, showString);
            menu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int id) {
                    if (id == 0) {//转发
                        ChatForwardUtil.forwardMessage(VideoPreviewActivity.this, mUrl, mPath, 4);
                    }
                }
            });
        }
        menu.show(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resume = true;
        // If the surface is not ready yet, _start returns and onSurfaceTextureAvailable starts
        // playback later.
        _start();
    }

    @Override
    public void onPause() {
        // The player is released on every pause, so resuming builds a new one that plays from the
        // beginning.
        resume = false;
        release();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void onclick() {
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Starts only if already resumed; otherwise onResume starts playback once it runs.
        mSurface = new Surface(surface);
        if (resume) {
            _start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before the surface it renders to; returning true lets the
        // TextureView release the SurfaceTexture itself.
        release();
        if (mSurface != null)
            mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation is asynchronous, so the activity may have paused in the meantime; both
        // checks keep a paused or released player from starting.
        if (resume && mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true tells MediaPlayer the error was handled, so no completion callback follows.
        _error();
        return true;
    }

    /**
     * Used both for player error callbacks and for exceptions thrown while setting up the player.
     */
    private void _error() {
        showMessage("播放出错");
        finish();
    }

    @Override
    public void onGlobalLayout() {//只调用一次
        mainlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);//上面刚加，这里就要注销
        mWidth = mainlayout.getMeasuredWidth();
        mHeight = mainlayout.getMeasuredHeight();
        scalevideo();//这个方法被调用的速度比getVideoSize慢，所以在这里调用才能保证尺寸已读取
    }

    /**
     * Audio focus is given up only when a player existed, pairing it with the request made in
     * _start.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    private void _start() {
        if (mSurface == null)
            return;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback
        am.requestAudioFocus(null,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Looping keeps the video playing without a completion callback.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(mPath);
            // prepareAsync returns at once; playback begins in onPrepared.
            mMediaPlayer.prepareAsync();
        } catch (IOException | SecurityException | IllegalArgumentException | IllegalStateException e) {
            _error();
        }
    }

    /**
     * 缩放
     */
    private void scalevideo() {//这种写法已经结合视频宽高，所以前提是必须获得宽高
        // Skips scaling until both the video width and the container's measured size are known.
        if (mPoint.x <= 0 || mHeight <= 0 || mWidth <= 0)
            return;
        float scale;
        // Cross-multiplying compares the two aspect ratios without division. Example: a 1920x1080
        // video in a 1080x1920 window gives 1920*1920 > 1080*1080, so scale = 1080/1920 = 0.5625
        // and the container becomes 1080 wide by 608 high.
        if (mPoint.x * mHeight > mWidth * mPoint.y) {//长宽比大于画面时,
            scale = (float) mWidth / mPoint.x;//scale是根据显示长度缩放
        } else {//长宽比小于画面时
            scale = (float) mHeight / mPoint.y;//scale是根据显示高度缩放
        }
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 607.5 becomes 608.
        int height = (int) (mPoint.y * scale + 0.5f);
        int width = (int) (mPoint.x * scale + 0.5f);
        ViewGroup.LayoutParams layoutParams = videolayout.getLayoutParams();
        // Layout params are reassigned only when the size changes, which avoids a needless layout
        // request.
        if (layoutParams.height != height || layoutParams.width != width) {
            layoutParams.height = height;
            layoutParams.width = width;
            videolayout.setLayoutParams(layoutParams);
        }
    }
}
