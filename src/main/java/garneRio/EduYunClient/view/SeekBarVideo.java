/*
 * Plays one video, either from a remote URL or a local path, inside a frame layout that adds a
 * first-frame image, a buffering animation, a play icon and a seek bar. setVideoUrl or
 * setVideoPath stores the source and calls start, but start builds a MediaPlayer only once a
 * Surface exists; the TextureView or SurfaceView callbacks call start again while resume is set.
 * onPrepared restores the saved position and shows the seek bar. The run loop, posted every 100 ms
 * after resume, copies progress to the bar and pauses or restarts playback around the buffered
 * position. pause, detaching and a destroyed surface release the player.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * Acts as its own listener for surface, player, layout, seek bar and image download callbacks, and
 * as the Runnable of the polling loop, so all playback state lives in the fields below.
 */
public class SeekBarVideo extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener
        , MediaPlayer.OnErrorListener, ViewTreeObserver.OnGlobalLayoutListener,
        SeekBarView.onSeekBarListener, Runnable
        , MediaPlayer.OnBufferingUpdateListener
        , MediaPlayer.OnSeekCompleteListener
        , FileCacheForImage.ImageCacheListener
        , MediaPlayer.OnVideoSizeChangedListener
        , SurfaceHolder.Callback {
    /**
     * When true, scalevideo sets this whole view's height from the video's aspect ratio instead of
     * fitting the inner video layout inside mainlayout.
     */
    private boolean scaleAll = false;
    /**
     * When false, scalevideo returns at once and the video layout keeps whatever size it was last
     * given.
     */
    private boolean videoScale = true;
    private RelativeLayout mainlayout;
    private SeekBarView mDefaultSeekBar;
    private SeekBarView mSeekBar;
    private ImageView mBuffer;
    private ImageView mIcon;
    private ImageView mFrame;
    private MediaPlayer mMediaPlayer;
    /**
     * The setters leave at most one of mPath (local file) and mUrl (remote, played through the
     * cache proxy) set, and start picks the source by whether mPath is empty.
     */
    private String mPath;
    private String mUrl;
    private String mFrameUrl;
    private Surface mSurface;
    private RelativeLayout videolayout;
    /**
     * Last known playback position in milliseconds, updated by the polling loop and by seeks;
     * onPrepared seeks back to it.
     */
    private int mMediaPosition = 0;
    /**
     * Buffered position in milliseconds, derived from the buffering percentage; onPrepared first
     * sets it to the full duration so a local file never counts as waiting for data.
     */
    private int mCachePosition = 0;
    /**
     * Latest seek target requested, which may be newer than the seek still in progress.
     */
    private int mSeekPosition = 0;
    /**
     * True while a seekTo is in progress, so new progress values only update mSeekPosition instead
     * of issuing more seeks.
     */
    private boolean mDoSeek = false;
    private int mDuration = 0;
    private boolean mPlaying = true;//是否正在播放
    /**
     * Set by resume and cleared by pause; it gates both the start calls from the surface callbacks
     * and the reposting of the polling loop.
     */
    private boolean resume;
    private boolean mPrepared = false;
    /**
     * True while playback is held paused until enough data is buffered.
     */
    private boolean mCache = false;
    /**
     * Counts progress callbacks since the last stop-tracking event; from the second one on, mDrag
     * is set, which keeps onSeekComplete and run from restarting playback during a drag.
     */
    private int mProgressCount = 0;
    private boolean mDrag = false;
    /**
     * Buffered lead in milliseconds past the current position that run needs before it leaves the
     * buffering state; at position 30000 it waits until mCachePosition exceeds 40000.
     */
    private final static int VIDEO_CACHE_OFFSET = 10000;

    /**
     * All three constructors build the same child views through initView.
     */
    public SeekBarVideo(@NonNull Context context) {
        super(context);
        initView();
    }

    public SeekBarVideo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SeekBarVideo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Changes which SeekBarView shows and controls playback, and null switches back to the
     * built-in bar. Only the active bar has this view as its listener, and it takes over the
     * previous bar's visibility, so a bar shown during playback stays shown.
     */
    public void setSeekBar(SeekBarView seekbar) {
        if (seekbar == null) {
            if (mSeekBar != mDefaultSeekBar) {
                int visibility = mSeekBar.getVisibility();
                mSeekBar.setOnSeekBarListener(null);
                mSeekBar = mDefaultSeekBar;
                mSeekBar.setOnSeekBarListener(SeekBarVideo.this);
                mSeekBar.setVisibility(visibility);
            }
        } else if (seekbar != mDefaultSeekBar) {
            // The external bar inherits the current bar's visibility, and the previous bar and the
            // built-in bar are hidden.
            int visibility = mSeekBar.getVisibility();
            mSeekBar.setOnSeekBarListener(null);
            mSeekBar.setVisibility(GONE);
            mSeekBar = seekbar;
            mSeekBar.setOnSeekBarListener(SeekBarVideo.this);
            mSeekBar.setVisibility(visibility);
            mDefaultSeekBar.setVisibility(GONE);
        }
    }

    /**
     * Switching to whole-view scaling makes the video layout fill mainlayout, because scalevideo
     * then sizes this view instead; switching back changes nothing until scalevideo next runs.
     */
    public void setScaleRule(boolean all) {
        if (scaleAll != all) {
            scaleAll = all;
            if (scaleAll) {
                videolayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Turning scaling on resizes at once; turning it off stretches the video layout to fill its
     * parent.
     */
    public void setVideoScale(boolean yes) {
        if (videoScale != yes) {
            videoScale = yes;
            if (videoScale)
                scalevideo();
            else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
                if (params != null) {
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    videolayout.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * An empty URL is ignored. The first-frame image URL is derived from the video URL. A cached
     * bitmap gives the aspect ratio at once; otherwise a placeholder is shown and onCompleted sets
     * the ratio when the download finishes.
     */
    public void setVideoUrl(String url, int position, boolean playing) {
        if (TextUtils.isEmpty(url))
            return;
        mUrl = url;
        mFrameUrl = OSSUtil.getVideoFirstFrameUrl(mUrl);
        mPath = null;
        mPlaying = playing;
        mMediaPosition = position;
        Bitmap bitmap = FileCacheForImage.getInstance(getContext()).getBitmap(mFrameUrl);
        if (bitmap == null) {
            mFrame.setImageDrawable(mDefaultDrawable);
            FileCacheForImage.DownloadImage(mFrameUrl, mFrame, SeekBarVideo.this);
        } else {
            mPoint.x = bitmap.getWidth();
            mPoint.y = bitmap.getHeight();
            mFrame.setImageBitmap(bitmap);
            scalevideo();
        }
        start();
    }

    /**
     * An empty path is ignored. The video size is read from the file into mPoint, together with a
     * frame bitmap when one is available.
     */
    public void setVideoPath(String path, int position, boolean playing) {
        if (TextUtils.isEmpty(path))
            return;
        mUrl = null;
        mFrameUrl = null;
        mFrame.setVisibility(GONE);
        mPath = path;
        mPlaying = playing;
        mMediaPosition = position;
        // Cleared so the check below can tell whether getVideoSize filled in a size; if it did
        // not, a 4:3 ratio is assumed so scalevideo still has a ratio to work with.
        mPoint.x = 0;
        Bitmap videoBitmap = VideoUtil.getVideoSize(mPoint, mPath, true);
        if (videoBitmap == null) {
            if (mPoint.x == 0) {
                mPoint.x = 4;
                mPoint.y = 3;
            }
            mFrame.setImageDrawable(mDefaultDrawable);
        } else {
            mFrame.setImageBitmap(videoBitmap);
        }
        scalevideo();
        start();
    }

    /**
     * Position and playing state can be read back before the view is released and passed to a
     * setter again to resume at the same point.
     */
    public int getMediaPosition() {
        return mMediaPosition;
    }

    public boolean getPlaying() {
        return mPlaying;
    }

    public String getVideoPath() {
        return mPath;
    }

    public String getVideoUrl() {
        return mUrl;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops and frees the player when the view leaves the window.
        release();
        super.onDetachedFromWindow();
    }

    private View.OnClickListener mCListener;

    /**
     * Stores the listener instead of registering it on this view; taps on the video layout then
     * call it in place of toggling play and pause.
     */
    @Override
    public final void setOnClickListener(View.OnClickListener l) {
        mCListener = l;
    }

    private void initView() {
        Context content = getContext();
        // Inflates the layout into this view. The buffering GIF is then added centered over
        // mainlayout, and the rendering view is inserted at index 0 of the video layout, so it
        // draws beneath that layout's other children.
        LayoutInflater.from(content).inflate(R.layout.view_seek_bar_video, this);
        mainlayout = (RelativeLayout) findViewById(R.id.main_layout);
        videolayout = (RelativeLayout) findViewById(R.id.video_layout);
        videolayout.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mCListener != null)
                    mCListener.onClick(SeekBarVideo.this);
                else
                    onPlayChanged();
            }
        });
        mFrame = (ImageView) findViewById(R.id.video_first_frame);
        mFrame.setVisibility(GONE);
        mIcon = (ImageView) findViewById(R.id.video_play_icon);
        mIcon.setVisibility(GONE);
        mIcon.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                onPlayChanged();
            }
        });
        mBuffer = new GifImageView(content);
        mBuffer.setImageResource(R.drawable.video_buffer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainlayout.addView(mBuffer, params);
        mBuffer.setVisibility(View.GONE);
        mSeekBar = (SeekBarView) findViewById(R.id.show_item_seekbar);
        mDefaultSeekBar = mSeekBar;
        mSeekBar.setOnSeekBarListener(this);
        // One-shot listener; onGlobalLayout removes it after reading mainlayout's measured size.
        mainlayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        View view;
        // TV builds render through a SurfaceView and all others through a TextureView; both paths
        // set mSurface from their callbacks.
        if (EduYunClientApp.isTV()) {
            SurfaceView surfaceView = new SurfaceView(content);
            surfaceView.getHolder().addCallback(this);
            view = surfaceView;
        } else {
            TextureView textureView = new TextureView(content);
            textureView.setSurfaceTextureListener(this);
            view = textureView;
        }
        videolayout.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Forwarded because the tap listener sits on videolayout, not on this view.
        videolayout.setClickable(clickable);
    }

    /**
     * Marks the view active and tries to start playback. Without a surface or a source this does
     * nothing, and the surface callback retries later. It also posts the first polling tick.
     */
    public void resume() {
        resume = true;
        start();
        mainlayout.postDelayed(this, 100);
    }

    /**
     * The frame image covers the surface again. Clearing resume stops the polling loop at its next
     * tick, and mMediaPosition keeps its value, so a later resume seeks back to it in onPrepared.
     */
    public void pause() {
        mFrame.setVisibility(View.VISIBLE);
        resume = false;
        release();
    }

    @Override
    public void onGlobalLayout() {
        // Caches mainlayout's size for the fit calculation in scalevideo, then rescales.
        mainlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mWidth = mainlayout.getMeasuredWidth();
        mHeight = mainlayout.getMeasuredHeight();
        scalevideo();
    }

    /**
     * Works with no player present. It clears the seek and prepare flags, frees the player, gives
     * up audio focus and hides the seek bar until the next onPrepared.
     */
    private void release() {
        mDoSeek = false;
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            ((AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
                    .abandonAudioFocus(null);
        }
        mSeekBar.setVisibility(View.GONE);
    }

    /**
     * Needs both a surface and a source; otherwise it returns and waits for a setter or surface
     * callback to call it again. Any earlier player is released first, so each call builds a fresh
     * looping player that reports to onPrepared through prepareAsync.
     */
    private void start() {
        if (mSurface == null)
            return;
        if (TextUtils.isEmpty(mPath) && TextUtils.isEmpty(mUrl))
            return;
        Context context = getContext().getApplicationContext();
        release();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnSeekCompleteListener(this);
            // Only remote sources get buffering updates and the buffering animation, and they play
            // through the proxy URL, not the original one.
            if (TextUtils.isEmpty(mPath)) {
                mMediaPlayer.setOnBufferingUpdateListener(this);
                HttpProxyCacheServer proxy = HostImpl.getHostInterface(context).getHttpProxyCacheServer();
                mMediaPlayer.setDataSource(proxy.getProxyUrl(mUrl));
                mBuffer.setVisibility(View.VISIBLE);
                mIcon.setVisibility(View.GONE);
                if (!isNetConnected())
                    HostImpl.getHostInterface(getContext()).showMessage("当前的网络不太稳定，请检查您的网络设置");
            } else {
                mMediaPlayer.setDataSource(mPath);
            }
            mMediaPlayer.prepareAsync();
            mFrame.setVisibility(View.VISIBLE);
        } catch (IOException | SecurityException | IllegalArgumentException | IllegalStateException e) {
            _error();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Playback starts here only if resume was called before the surface became available.
        mSurface = new Surface(surface);
        if (resume)
            start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before the Surface, so it stops drawing into it; returning true
        // lets the TextureView free the texture.
        release();
        if (mSurface != null)
            mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private int mWidth;
    private int mHeight;
    /**
     * Video width and height used only as an aspect ratio. It is filled from the frame bitmap, the
     * file's metadata or the player's size callback.
     */
    private final Point mPoint = new Point(0, 0);
    /**
     * Solid color shown in the frame image until a real frame is available.
     */
    private Drawable mDefaultDrawable = new ColorDrawable(0xFFDDDEDF);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder owns this Surface, so surfaceDestroyed only drops the reference and does not
        // release it.
        mSurface = holder.getSurface();
        if (resume)
            start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
        mSurface = null;
    }

    private void scalevideo() {
        // No ratio is known yet, so there is nothing to scale.
        if (!videoScale || mPoint.x <= 0)
            return;
        boolean change = false;
        ViewGroup.LayoutParams params = null;
        if (scaleAll) {
            int width = getMeasuredWidth();
            if (width > 0) {
                // Height keeps the video's ratio at the view's width, rounded: width 1080 with a
                // 1920x1080 video gives 1080 / 1920 * 1080 + 0.5 = 608.
                int height = (int) ((float) width / (float) mPoint.x * (float) mPoint.y + 0.5F);
                params = getLayoutParams();
                if (params.height != height) {
                    params.height = height;
                    setLayoutParams(params);
                }
                change = true;
            }
        } else {
            if (mHeight <= 0 || mWidth <= 0) {
                mWidth = mainlayout.getMeasuredWidth();
                mHeight = mainlayout.getMeasuredHeight();
            }
            if (mHeight > 0 && mWidth > 0) {
                int height;
                int width;
                float scale;
                // Compares cross products to find the tighter side without dividing. In a
                // 1080x1920 container a 1920x1080 video is relatively wider, so scale = 1080 /
                // 1920 = 0.5625, which gives 1080x608.
                if ((mPoint.x * mHeight) > (mWidth * mPoint.y)) {
                    scale = mWidth / (float) mPoint.x;
                } else {
                    scale = mHeight / (float) mPoint.y;
                }
                height = (int) (mPoint.y * scale + 0.5F);
                width = (int) (mPoint.x * scale + 0.5F);
                params = videolayout.getLayoutParams();
                if (params.height != height || params.width != width) {
                    params.height = height;
                    params.width = width;
                    videolayout.setLayoutParams(params);
                }
                change = true;
            }
        }
        // 尚未测量出尺寸时，等下一帧再试
        if (!change) {
            post(new Runnable() {
                @Override
                public void run() {
                    scalevideo();
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A callback that arrives after release finds mMediaPlayer null and is ignored.
        if (mMediaPlayer != null) {
            mDuration = mMediaPlayer.getDuration();
            // Local files stay at the full duration. For remote sources onBufferingUpdate then
            // replaces this with the real buffered amount.
            mCachePosition = mDuration;
            // A saved position outside 0 to duration falls back to the start.
            if (mMediaPosition < 0 || mMediaPosition > mDuration)
                mMediaPosition = 0;
            mFrame.setVisibility(GONE);
            mSeekBar.setVisibility(VISIBLE);
            mSeekBar.setMax(mDuration);
            mSeekBar.setPlaying(mPlaying);
            mSeekBar.setProgress(mMediaPosition);
            mPrepared = true;
            if (mPlaying) {
                // Playback is not started here; onSeekComplete starts it once the seek lands.
                if (mMediaPosition != 0) {//跳转到上次的播放位置
                    if (TextUtils.isEmpty(mPath))
                        mBuffer.setVisibility(View.VISIBLE);
                    mIcon.setVisibility(View.GONE);
                    mMediaPlayer.seekTo(mMediaPosition);
                    mSeekPosition = mMediaPosition;
                    mDoSeek = true;
                } else {
                    mBuffer.setVisibility(View.GONE);
                    mIcon.setVisibility(View.GONE);
                    mMediaPlayer.start();
                }
            } else {
                mIcon.setVisibility(View.VISIBLE);
                mBuffer.setVisibility(View.GONE);
                //暂停状态下也跳转到上次的播放位置
                if (mMediaPosition != 0) {
                    mMediaPlayer.seekTo(mMediaPosition);
                    mSeekPosition = mMediaPosition;
                    mDoSeek = true;
                }
            }
        }
    }

    /**
     * Shows a message and frees the player; the frame image stays as it was.
     */
    private void _error() {
        HostImpl.getHostInterface(getContext()).showMessage("播放出错");
        release();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The first callback of a touch may be a tap; only repeated callbacks count as a drag.
        if (!mDrag) {
            mProgressCount++;
            if (mProgressCount > 1)
                mDrag = true;
        }
        if (mMediaPlayer != null) {
            // Seeking past the buffered point enters the buffering state; run leaves it once
            // enough data has arrived.
            if (progress > mCachePosition) {
                mCache = true;
                if (mPlaying)
                    mBuffer.setVisibility(View.VISIBLE);
            }
            mSeekPosition = progress;
            // Only one seek runs at a time. Dragging from 20000 to 25000 and then to 30000 seeks
            // to 25000 and only records 30000; onSeekComplete then sees the 5000 ms gap and seeks
            // again to 30000.
            if (!mDoSeek) {
                _suspendPlayer();
                mMediaPosition = progress;
                mMediaPlayer.seekTo(progress);
                mDoSeek = true;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ends drag counting, so run and onSeekComplete may restart playback again.
        mProgressCount = 0;
        mDrag = false;
    }

    @Override
    public void onPlayChanged() {
        mPlaying = !mPlaying;
        mSeekBar.setPlaying(mPlaying);
        if (mPlaying) {
            rePlay();
            mIcon.setVisibility(View.GONE);
            // While still buffering, playback waits for run, and only the animation is shown.
            if (mCache)
                mBuffer.setVisibility(View.VISIBLE);
        } else {
            suspend();
            mIcon.setVisibility(View.VISIBLE);
            mBuffer.setVisibility(View.GONE);
        }
    }

    public void suspend() {
        mPlaying = false;
        _suspendPlayer();
    }

    private void _suspendPlayer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Starts at once only when the player is prepared and not waiting for data; otherwise the flag
     * set here lets onPrepared, onSeekComplete or run start it later.
     */
    public void rePlay() {
        mPlaying = true;
        if (mMediaPlayer != null && mPrepared && !mCache)
            mMediaPlayer.start();
    }

    @Override
    public void run() {
        if (mMediaPlayer != null) {
            if (mCache) {
                // Buffering ends when the whole file is buffered or the buffer leads the position
                // by more than VIDEO_CACHE_OFFSET.
                if (mCachePosition >= mDuration || (mCachePosition - mMediaPosition > VIDEO_CACHE_OFFSET)) {
                    mCache = false;
                    if (mBuffer.getVisibility() != View.GONE)
                        mBuffer.setVisibility(View.GONE);
                    if (mPlaying)
                        mMediaPlayer.start();
                }
            } else {
                // With duration 60000 and 50% buffered (30000), position 30000 triggers buffering.
                // For local files mCachePosition equals the duration, so this is never true.
                boolean playNet = mMediaPosition < mDuration && mMediaPosition >= mCachePosition;
                if (playNet) {
                    mCache = true;
                    _suspendPlayer();
                    if (mBuffer.getVisibility() != View.VISIBLE)
                        mBuffer.setVisibility(View.VISIBLE);
                    if (!isNetConnected())
                        HostImpl.getHostInterface(getContext()).showMessage("当前的网络不太稳定，请检查您的网络设置");
                } else if (mMediaPlayer.isPlaying()) {
                    mMediaPosition = mMediaPlayer.getCurrentPosition();
                    mSeekBar.setProgress(mMediaPosition);
                } else if (mPlaying && !mDoSeek && !mDrag) {
                    mMediaPlayer.start();
                }
            }
        }
        // The loop runs only while resume is set; pause stops it at this check.
        if (resume)
            mainlayout.postDelayed(this, 100);
    }

    public boolean isNetConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error is handled here: the buffer animation is hidden and the player released.
        mBuffer.setVisibility(View.GONE);
        _error();
        // Returning true marks the error as handled, so MediaPlayer does not go on to report
        // completion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mDuration > 0) {
            // Converts the percentage to milliseconds: duration 60000 at 25% gives 15000. Updates
            // before the duration is known are skipped.
            mCachePosition = mDuration * percent / 100;
            mSeekBar.setSecondaryProgress(mCachePosition);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            if (mSeekPosition > 0) {
                // Compares the target this seek used with the newest request, not the actual
                // position; a gap of more than 100 ms means the user moved on, so a new seek is
                // issued.
                if (Math.abs(mMediaPosition - mSeekPosition) <= 100) {
                    mDoSeek = false;
                    if (mPlaying && !mCache && !mDrag) {
                        mBuffer.setVisibility(View.GONE);
                        mIcon.setVisibility(View.GONE);
                        mMediaPlayer.start();
                    }
                } else {
                    mMediaPosition = mSeekPosition;
                    mMediaPlayer.seekTo(mSeekPosition);
                }
            } else {
                mDoSeek = false;
            }
        } else {
            mDoSeek = false;
        }
    }

    @Override
    public void onStarted(View view, String url) {

    }

    @Override
    public void onCompleted(View view, Bitmap bitmap, String url, String path) {
        // Ignores a download for an earlier video, since each setVideoUrl call changes mFrameUrl.
        if (url.equals(mFrameUrl)) {
            mPoint.x = bitmap.getWidth();
            mPoint.y = bitmap.getHeight();
            scalevideo();
            mFrame.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size reported by the player replaces the one taken from the frame image, and the
        // view rescales only when it differs.
        if (mPoint.x != width || mPoint.y != height) {
            mPoint.x = width;
            mPoint.y = height;
            scalevideo();
        }
    }

    @Override
    public void onFailed(View view, String url) {

    }
}
