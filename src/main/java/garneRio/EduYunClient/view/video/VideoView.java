/*
 * A TextureView that plays a video from a path, muted and looping, once both the path and a
 * drawing surface exist. The surface callbacks drive the lifecycle: when the SurfaceTexture
 * becomes available, a Surface is wrapped and playback is opened, and when it is destroyed, the
 * surface and player are released. Every open builds a fresh MediaPlayer and prepares it
 * asynchronously, and onPrepared starts it. pause and stop discard the player outright, so resume
 * prepares a new one from the beginning.
 */
package garneRio.EduYunClient.view.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import java.io.IOException;

import garneRio.EduYunClient.support.util.VideoUtil;

public class VideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Null whenever nothing is playing or preparing; resume relies on this to decide whether to
     * reopen.
     */
    private MediaPlayer mMediaPlayer;
    private String mPath;
    private Surface mSurface;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
    }

    /**
     * Frees the player's resources and clears the field, so later calls see "no player" and
     * openVideo can build a new one.
     */
    private void release(){
        if(mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void openVideo() {
        // Both the path and the surface are required. If start runs before the surface exists,
        // nothing happens here, and the surface callback opens the video later. A path set after
        // the surface is ready needs an explicit start or resume call.
        if (TextUtils.isEmpty(mPath) || mSurface == null) {
            return;
        }
        // Drops any earlier player so that repeated start calls replace playback instead of
        // stacking players.
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setVolume(0, 0);
            mMediaPlayer.setLooping(true);
            // Returns at once; playback begins only when onPrepared fires.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException ex) {
            // Any setup failure leaves mMediaPlayer null, so a later resume tries again.
            release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mSurface != null)
            mSurface.release();
        mSurface = null;
        stop();
        // Returning true lets the TextureView release the SurfaceTexture itself once this callback
        // ends.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setVideoPath(String path){
        mPath = path;
        Point size = VideoUtil.getVideoSize(path, true);
        if(size != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Keeps the video's aspect ratio against the current layout width. For example, width
            // 720 and a 1280x720 video give 720/1280*720 = 405, and adding 0.5 before truncating
            // rounds to 405. This relies on the view already having layout params with a pixel
            // width.
            layoutParams.height = (int) (((float)layoutParams.width / size.x * size.y) +0.5f);
            setLayoutParams(layoutParams);
        }
    }

    public void start(){
        openVideo();
    }

    public void pause(){
        // Discards the player rather than pausing it, so the playback position is not kept.
        release();
    }

    public void resume(){
        // Reopens only if no player exists, so calling resume while playing does not restart the
        // video.
        if(mMediaPlayer == null) {
            openVideo();
        }
    }

    public void stop(){
        release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if(mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }
}
