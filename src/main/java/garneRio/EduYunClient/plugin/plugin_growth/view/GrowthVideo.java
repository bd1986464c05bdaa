/*
 * Shows a growth record's video as its first frame under a play mark and, while resumed, plays the
 * video muted and looping on a TextureView beneath the frame. Playback needs a path, the surface
 * from onSurfaceTextureAvailable and the resumed flag set by resume(). start() is called from
 * setGrowthData, resume and surface creation, and does nothing until path and surface exist. Once
 * the player is prepared the frame is hidden. stop() releases the player and shows the frame
 * again, whether pause, a new record or the surface going away calls it.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.view.RoundFrameLayout;

/**
 * A growth record's video inside a list or detail: its first frame with a play mark, and, while
 * resumed, the video itself playing muted in a loop over the frame.
 */
public class GrowthVideo extends RoundFrameLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {
    private ImageView frameView;
    private TextureView textureView;
    /**
     * Wraps the TextureView's surface texture; null while none is available.
     */
    private Surface surface;
    private MediaPlayer player;
    private GrowthData growthData;
    private String path;
    /**
     * Set by resume() and cleared by pause(). onPrepared checks it again because preparing is
     * asynchronous.
     */
    private boolean resumed;

    public GrowthVideo(Context context) {
        super(context);
        init();
    }

    public GrowthVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrowthVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        // The video sits at the back, the frame over it and the play mark on top, so the frame
        // hides the video until playback starts.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frameView = new ImageView(getContext());
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView play = new ImageView(getContext());
        play.setImageResource(R.drawable.growth2_video_play);
        addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setRadius(float radius) {
        setRoundRadius(radius);
    }

    public void setGrowthData(GrowthData data) {
        if (data == null)
            return;
        // The locally cached copy of the video comes first; pic_url_s is the fallback.
        String newPath = GrowthLocalVideoCache.getVideoLocalPath(getContext(), data);
        if (newPath == null && data.pic_url_s != null && !data.pic_url_s.isEmpty())
            newPath = data.pic_url_s.get(0);//not yet uploaded: the local file
        // Only a new record id or a changed path reloads. The same record with the same path just
        // keeps the newer data object and leaves the player and frame alone.
        boolean changed = growthData == null || growthData.id != data.id || !TextUtils.equals(path, newPath);
        growthData = data;
        if (!changed)
            return;
        path = newPath;
        // Releases any current player before the path changes, so the old video stops.
        stop();
        Drawable d = ResourcesUtil.getInstance(getContext()).getDefaultImgDrawable();
        // The frame is the first thumbnail, or else OSSUtil's first-frame URL for the video.
        String frame = data.pic_thumbnail_s != null && !data.pic_thumbnail_s.isEmpty() ? data.pic_thumbnail_s.get(0)
                : OSSUtil.getVideoFirstFrameUrl(data.getVideoUrl());
        frameView.setImageDrawable(d);
        // A remote frame is downloaded with the default image as placeholder. Without one, a local
        // path has its first frame read from the file. Otherwise the default image stays.
        if (!TextUtils.isEmpty(frame) && frame.startsWith("http")) {
            FileCacheForImage.DownloadImage(frame, frameView, new FileCacheForImage.SimpleDownCaCheListener(d));
        } else if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
            Bitmap bitmap = localFrame(path);
            if (bitmap != null)
                frameView.setImageBitmap(bitmap);
        }
        if (resumed)
            start();
    }

    /**
     * Returns null on any failure, e.g. a missing or unreadable file, and always releases the
     * retriever.
     */
    private static Bitmap localFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The frame shown before playing (null until it has loaded). */
    public Bitmap getFirstFrame() {
        Drawable d = frameView.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    public void resume() {
        resumed = true;
        start();
    }

    public void pause() {
        resumed = false;
        stop();
    }

    private void start() {
        // The player check keeps one player at a time, so resume() while playing returns here.
        if (player != null || surface == null || TextUtils.isEmpty(path))
            return;
        try {
            player = new MediaPlayer();
            player.setSurface(surface);
            // Volume 0, 0 mutes the video and looping repeats it.
            player.setVolume(0, 0);
            player.setLooping(true);
            player.setOnPreparedListener(this);
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            // A failed setup releases the partly built player and leaves the frame visible.
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        frameView.setVisibility(VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a prepare that finishes after pause() or for a player that has since been
        // replaced.
        if (resumed && mp == player) {
            mp.start();
            frameView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (resumed)
            start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        stop();
        if (surface != null)
            surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture; the Surface wrapper made
        // from it is released above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
