/*
 * Plays one video URI on a loop on this view's TextureView surface, creating and releasing its
 * MediaPlayer on one background HandlerThread that all instances share. The public calls start,
 * pause, resume and stop only post messages, and handleMessage turns them into openVideo or
 * release, so they take effect in the order they were posted. The surface comes from the
 * SurfaceTexture callbacks: when it becomes available a start is posted, and when it is destroyed
 * the Surface is released and a stop is posted. Playback begins in onPrepared, which applies the
 * mute flag first.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureVideoView extends ScalableTextureView implements
        TextureView.SurfaceTextureListener, Handler.Callback, MediaPlayer.OnPreparedListener {

    private static final String TAG = "TextureVideoView";

    /**
     * A single looper thread, started in the static block, serves every instance, so players are
     * opened and released off the UI thread.
     */
    private static final HandlerThread sThread;
    private static final int MSG_START = 1;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_STOP = 6;

    private Surface mSurface;
    //播放状态变量
    private Context mContext;
    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;

    /**
     * Read only in onPrepared, so changing it affects the next player that gets prepared, not one
     * that is already playing.
     */
    private boolean mSoundMute = true;

    private Handler mVideoHandler;
    private Handler mHandler;

    static {//初始化接收子线程
        sThread = new HandlerThread("VideoPlayThread");
        sThread.start();
    }

    public TextureVideoView(Context context) {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (TextureVideoView.class) {
            switch (msg.what) {
                case MSG_START:
                    openVideo();
                    break;
                // Pause and stop both release the player, so resuming afterwards has to build and
                // prepare a new one.
                case MSG_PAUSE:
                case MSG_STOP:
                    release();
                    break;
            }
            return true;
        }
    }

    @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    private void init() {
        mContext = getContext();//context引用

        mHandler = new Handler();//主线程handler
        // Messages sent to this handler run handleMessage on sThread, not on the UI thread.
        mVideoHandler = new Handler(sThread.getLooper(), this);//后台线程handler，负责打开和关闭mediaplayer
        setSurfaceTextureListener(this);//此处设置surfaceTexture监听，会开启mediaplayer
    }

    /**
     * 重置关闭MediaPlayer
     */
    private void release() {
        if (mMediaPlayer != null) {
            // Setting the field to null lets onPrepared and isInPlaybackState see that no player
            // exists. Audio focus is given up only when a player existed, and openVideo sets
            // mAudioManager before it creates any player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAudioManager.abandonAudioFocus(null);
        }
    }

    @SuppressLint("NewApi")
    private void openVideo() {
        // If the URI or surface is missing, nothing opens; start checks this too, but the state
        // can change before the queued message runs.
        if (mUri == null || mSurface == null) {
            return;
        }
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Drops any previous player before creating a new one, so each view holds at most one
        // player. The audio focus is held while a player exists and given up in release().
        release();
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(mContext, mUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            // prepareAsync returns at once, and onPrepared starts playback later on the prepared
            // player.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
            error();
        }
    }

    private void error() {
        // Releases the failed player without retrying; the video opens again on the next start.
        release();
    }

    //-- SurfaceTextureListener callbacks

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
        // The new Surface wraps this texture, and start then queues a release followed by an open
        // that uses it.
        mSurface = new Surface(st);
        start();//只有添加进视图树才会执行
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) { }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (mSurface != null)
            mSurface.release();
        mSurface = null;
        stop();
        // Returning true tells the TextureView that nothing will render to it any more, and the
        // view releases the SurfaceTexture itself.
        return true;//不用调用releaseSurfaceTexture
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) { }


    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        // Only stores the URI; it plays on the next start or resume.
        mUri = uri;
    }

    public void start() {
        // All messages run in order on one thread, so the release finishes before the open.
        // Calling start twice, for example, posts STOP, START, STOP, START and ends with one
        // player.
        mVideoHandler.obtainMessage(MSG_STOP).sendToTarget();//先释放当前的mediaplayer
        if (mUri == null || mSurface == null) {
            return;
        }
        mVideoHandler.obtainMessage(MSG_START).sendToTarget();
    }

    public void pause() {
        mVideoHandler.obtainMessage(MSG_PAUSE).sendToTarget();
    }

    public void resume() {
        // A start is posted only while no player exists, that is after pause or stop has released
        // it.
        if(!isInPlaybackState()){
            mVideoHandler.obtainMessage(MSG_START).sendToTarget();
        }
    }

    public void stop() {
        mVideoHandler.obtainMessage(MSG_STOP).sendToTarget();
    }

    private void mute() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0,0);
        }
    }

    private void unMute() {
        if (mAudioManager != null && mMediaPlayer != null) {
            int max = 100;
            // 0.0 divided by ln 100 (about 4.6) is 0, so the volume is 1 - 0 = 1.0, which is full
            // volume on both channels.
            final float volume = (float) (1 - (0.0 / Math.log(max)));
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isMute(){
        return mSoundMute;
    }

    public void setMute(boolean mute) {
        mSoundMute = mute;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The player may have been released between prepareAsync and this callback; in that case
        // the null check skips starting it.
        if (mMediaPlayer != null) {
            if (mSoundMute) {
                mute();
            } else {
                unMute();
            }
            mMediaPlayer.start();
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null;
    }
}
