/*
 * A composite video player view that inflates its own layout, wraps a MyVideoView and drives the
 * controller bar, top bar, seek bar, loading spinner and first-frame image around it. Playback
 * begins through one of the start overloads, which load a URI and set isPlaying. onPrepared then
 * sizes the video, fills in the total time and seek-bar range, enables the controls and starts the
 * player only if isPlaying is still set. A Timer posts a message every second to a main-thread
 * Handler, which copies the playback position into the seek bar, while swipes and seek-bar drags
 * move the position. The flags isPlayed, isPlaying, isHomePlaying and isSub decide what the
 * buttons and the completion handler do, and callers hear about events through small listener
 * interfaces.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesInfoResult;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;

/**
 * The view is its own listener for player, touch, click, animation and seek-bar callbacks;
 * initView registers it on the inflated children.
 */
public class CommonVideoView extends RelativeLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, View.OnTouchListener, View.OnClickListener, MediaPlayer.OnInfoListener,
        Animator.AnimatorListener,SeekBar.OnSeekBarChangeListener {
    /**
     * Used for inflation, screen metrics and toasts, and cast to Activity by the back and share
     * buttons, so it must be an Activity when those buttons are used.
     */
    private Context context;
    private String url;
    private String share_url;
    private MyVideoView videoView;
    private ImageView iv_first_frame,iv_back,iv_share;
    private ProgressBar progressBar;
    private LinearLayout videoPauseBtn,videoControllerLayout,screenSwitchBtn,touchStatusView,videotopLayout;
    private ImageView videoPlayImg,screenStatusImg;
    private ImageView videoPauseImg;
    private TextView tv_title;
    private ImageView touchStatusImg;
    private TextView videoCurTimeText,touchStatusTime;
    private TextView videoTotalTimeText;
    private SeekBar videoSeekBar,outSeekBar;
    private FrameLayout viewBox;
    /**
     * Filled in by onPrepared and zero until then; every sizing method falls back to WRAP_CONTENT
     * while videoHeight is zero.
     */
    private int videoWidth , videoHeight;
    /**
     * currentPosition holds the position saved on pause and is sought back to on resume; position
     * is the working value moved by a swipe gesture.
     */
    private int currentPosition , position = 0;
    /**
     * Chooses which screen dimension measureVideoVIew scales the video against.
     */
    private boolean isFull;
    private OnMediaPlayListener listener;
    private Timer timer;
    private final int UPDATE_VIDEO_SEEKBAR = 10000;
    /**
     * Scratch output of getMinuteAndSecond as {minutes, seconds}; each caller formats it right
     * after the call, before anything overwrites it.
     */
    private final int[] mTimes = new int[2];
    /**
     * Each accepted swipe step moves the position by touchStep milliseconds; touchPosition of -1
     * means no swipe seek is pending.
     */
    private int touchStep = 1000,touchPosition = -1;
    private float touchLastX;
    private String formatTotalTime;
    /**
     * videoControllerShow tracks whether the controller is on screen, and animation blocks a new
     * slide while one runs. isPlayed means a loaded video can be resumed with start instead of
     * being reloaded, and isPlaying means playback is wanted rather than merely loaded.
     */
    private boolean videoControllerShow = true,animation = false,isPlayed = false,isPlaying = false;
    public changeConfiguration configuration;
    private progreeeChange changeListener;
    private whenUserChangeProgreee userChangeListener;
    /**
     * duration is the length in milliseconds read in onPrepared; playPosition is the last position
     * sampled by the timer.
     */
    private int duration,playPosition;
    private MoveListener moveListener;
    private PauseListener pauseListener;
    protected UnDoubleClickListenerEx mUnDoubleClickListener;

    /**
     * When a PauseListener is set, the pause button no longer toggles playback itself and reports
     * to it instead; started receives the current isPlayed value.
     */
    public interface PauseListener{
        void pause(View view);
        void started(View view,boolean played);
    }

    public interface changeConfiguration{
        void change();
    }

    public interface progreeeChange{
        void change(int progress);
    }

    public interface whenUserChangeProgreee{
        void change(int progress);
    }

    public interface MoveListener{
        void move(int position);
    }

    /**
     * Called at the end of videoViewComplete, after the view has switched to its finished state.
     */
    public interface CompletionListener{
        void completed();
    }

    // Fires every second to sync the seek bars with the playback position
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The Timer thread must not touch views, so it only posts a message for the Handler to
            // process on its looper thread.
            videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that creates the view, normally the
     * main thread, so the seek-bar updates run there.
     */
    private Handler videoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The bars move only while the player reports playing and isPlaying is set, so
            // buffering pauses and user pauses leave them where they are.
            if(msg.what == UPDATE_VIDEO_SEEKBAR && videoView.isPlaying() && isPlaying){
                playPosition = videoView.getCurrentPosition();
                videoSeekBar.setProgress(playPosition);
                if(outSeekBar != null){
                    outSeekBar.setProgress(videoView.getCurrentPosition());
                }
            }
        }
    };

    private CompletionListener completionListener;

    /**
     * Views are bound here, which runs after the view is inflated from XML, so every method that
     * touches a child view needs that inflation to have happened.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initView(){
        // The layout is inflated without attaching so its views can be looked up first; addView at
        // the end adds it as this view's single child.
        View view = LayoutInflater.from(context).inflate(R.layout.common_video_view,this,false);
        viewBox = (FrameLayout) view.findViewById(R.id.viewBox);
        videoView = (MyVideoView) view.findViewById(R.id.videoView);
        iv_share = (ImageView) view.findViewById(R.id.iv_share);
        videoPauseBtn = (LinearLayout)view.findViewById(R.id.videoPauseBtn);
        screenSwitchBtn = (LinearLayout)view.findViewById(R.id.screen_status_btn);
        videoControllerLayout = (LinearLayout) view.findViewById(R.id.videoControllerLayout);
        touchStatusView = (LinearLayout)view.findViewById(R.id.touch_view);
        screenStatusImg = (ImageView)view.findViewById(R.id.screen_status_img);
        touchStatusImg = (ImageView)view.findViewById(R.id.touchStatusImg);
        touchStatusTime = (TextView)view.findViewById(R.id.touch_time);
        videoCurTimeText = (TextView)view.findViewById(R.id.videoCurTime);
        videoTotalTimeText = (TextView)view.findViewById(R.id.videoTotalTime);
        videoSeekBar = (SeekBar)view.findViewById(R.id.videoSeekBar);
        videoPlayImg = (ImageView)view.findViewById(R.id.videoPlayImg);
        videoPauseImg = (ImageView)view.findViewById(R.id.videoPauseImg);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        videotopLayout = (LinearLayout)view.findViewById(R.id.videotopLayout);
        iv_back = (ImageView)view.findViewById(R.id.iv_back);
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        iv_first_frame = (ImageView)view.findViewById(R.id.iv_first_frame);
        videoPauseBtn.setOnClickListener(this);
        videoSeekBar.setOnSeekBarChangeListener(this);
        videoPauseBtn.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);
        screenSwitchBtn.setOnClickListener(this);
        videoPlayImg.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        videoView.setOnErrorListener(this);
        // viewBox has both a touch and a click listener: when onTouch returns false the tap still
        // reaches onClick and toggles the controller, and returning true swallows the click.
        viewBox.setOnTouchListener(this);
        viewBox.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if(listener != null){
            listener.onResult(mediaPlayer);
        }
        // Scale-to-fit keeps the aspect ratio inside the surface that measureVideoVIew sizes next.
        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        measureVideoVIew();
        // Example: a duration of 125000 ms becomes 125 s, so mTimes is {2, 5} and the text reads
        // "02:05"; minutes are not folded into hours, so 3725000 ms shows "62:05".
        duration = videoView.getDuration();
        getMinuteAndSecond(duration);
        formatTotalTime = String.format(Locale.getDefault(),"%02d:%02d",mTimes[0],mTimes[1]);
        videoTotalTimeText.setText(formatTotalTime);
        // The seek bar's range is set in milliseconds, so its progress can be passed directly to
        // seekTo.
        videoSeekBar.setMax(duration);
        progressBar.setVisibility(View.GONE);
        videoPauseBtn.setEnabled(true);
        videoSeekBar.setEnabled(true);
        // controllerShowing toggles, so if the controller is shown it slides away once the video
        // is ready.
        controllerShowing();
          // Playback starts here only if isPlaying is still true, so a pause that happens before
          // preparation keeps the video stopped.
          if(isPlaying)   mediaPlayer.start();

    }
    /**
     * Sets the video surface to full parent height and derives its width from the aspect ratio,
     * using screen width in full mode and screen height otherwise. Example: a screen width of 1080
     * with a 1280x720 video gives 1080*1280/720 = 1920 px. The multiplication happens before the
     * integer division, so little precision is lost.
     */
    private void measureVideoVIew() {
        FrameLayout.LayoutParams params;
        int screenHeight = ScreenlUtil.getScreenHeight(context);
        if (isFull) {
            if (videoHeight != 0) {
                int videoLayoutWidth = ScreenlUtil.getScreenWidth(context) * videoWidth / videoHeight;
                params = new FrameLayout.LayoutParams(videoLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            if (videoHeight != 0) {
                int videoLayoutHeight = screenHeight * videoWidth / videoHeight;
                params = new FrameLayout.LayoutParams(videoLayoutHeight, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        }
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
    }

    /**
     * Saves the position only when the player is really playing and playback is wanted. Otherwise
     * isPlayed ends false, so the next pause-button press reloads the video through start(url)
     * instead of resuming it.
     */
    public void videoViewPause(){
        isPlayed = true;
        if (videoView != null && videoView.isPlaying() && isPlaying) {
            currentPosition = videoView.getCurrentPosition();
            isPlayed = true;
        }else {
            isPlayed = false;
        }
        videoView.pause();
        isPlaying = false;
        videoPauseImg.setImageResource(R.drawable.icon_video_play);
        videoControllerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        videoPlayImg.setVisibility(View.VISIBLE);
    }

    public void setVideoPlayImgVi(int vi){
        videoPlayImg.setVisibility(vi);
    }

    /**
     * Puts the view into its finished state: it stops wanting playback, shows the play icons and
     * makes the controller visible again.
     */
    public void videoViewComplete(){
        isPlayed = false;
        isPlaying = false;
        videoPauseImg.setImageResource(R.drawable.icon_video_play);
        // The timer samples only once a second, so the bar can stop up to a second short of the
        // end; this snaps it to the full duration.
        if (playPosition < duration) {
            playPosition = duration;
            videoSeekBar.setProgress(duration);
        }
        videoControllerLayout.setVisibility(View.VISIBLE);
        // If the controller had slid away, it is moved back by its own height and the top bar by
        // its height, without animation, and the flag is set to match.
        if (!videoControllerShow) {
            videoControllerShow = true;
            videoControllerLayout.setVisibility(View.VISIBLE);
            videoControllerLayout.setY(videoControllerLayout.getY() - videoControllerLayout.getHeight());
            if (videotopLayout.getVisibility() == View.VISIBLE) {
                videotopLayout.setY(videotopLayout.getY() + videotopLayout.getHeight());
            }
        }
        progressBar.setVisibility(View.GONE);
        videoPlayImg.setVisibility(View.VISIBLE);
        // In sub mode the controller and the play image stay hidden even after the video ends.
        if (isSub) {
            videoControllerLayout.setVisibility(View.GONE);
            videoControllerLayout.setVisibility(View.GONE);
            videoPlayImg.setVisibility(View.GONE);
        }
        videoView.pause();
        if(completionListener != null){
            completionListener.completed();
        }
    }

    public void seekTo(int position){
        videoView.seekTo(position);
    }

    public int getCurrentPosition(){
        return videoView.getCurrentPosition();
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what){
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (isPlaying) {
                    videoView.start();
                }
                progressBar.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoViewComplete();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if(!Utility.isNetworkAvailable(context)){
            Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context,"视频播放错误",Toast.LENGTH_SHORT).show();
        }
        videoView.stopPlayback();
        progressBar.setVisibility(View.GONE);
        isPlayed = false;
        return true;
    }
    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    // Horizontal swipes on the video step the position forward or backward
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                // When nothing is playing, the gesture is not tracked and false lets the tap fall
                // through to the click handler.
                if(!videoView.isPlaying()){
                    return false;
                }
                touchLastX = motionEvent.getRawX();
                position = videoView.getCurrentPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                if(!videoView.isPlaying()){
                    return false;
                }
                float currentX = motionEvent.getRawX();
                float deltaX = currentX - touchLastX;
                // A move counts only after more than 5 px since the last accepted point.
                // touchLastX advances with each step, so every step moves one touchStep; for
                // example, six 6 px moves to the right add 6000 ms.
                if(Math.abs(deltaX) > 5){
                    if (touchStatusView.getVisibility() != View.VISIBLE) {
                        touchStatusView.setVisibility(View.VISIBLE);
                    }
                    touchLastX = currentX;
                    // Forward steps only update the overlay, and the seek waits for ACTION_UP;
                    // rewind steps below also seek the player at once.
                    if (deltaX > 1) {
                        position += touchStep;
                        // Clamped to the duration here and to zero when rewinding, so the overlay
                        // never shows a time outside the video.
                        if (position > duration) {
                            position = duration;
                        }
                        touchPosition = position;
                        touchStatusImg.setImageResource(R.drawable.ic_fast_forward_white_24dp);
                        getMinuteAndSecond(position);
                        touchStatusTime.setText(String.format(Locale.getDefault(),"%02d:%02d/%s",mTimes[0],mTimes[1],formatTotalTime));
                    } else if (deltaX < -5) {
                        position -= touchStep;
                        if (position < 0) {
                            position = 0;
                        }
                        touchPosition = position;
                        touchStatusImg.setImageResource(R.drawable.ic_fast_rewind_white_24dp);
                        getMinuteAndSecond(position);
                        touchStatusTime.setText(String.format(Locale.getDefault(),"%02d:%02d/%s",mTimes[0],mTimes[1],formatTotalTime));
                        videoView.seekTo(position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Applies the pending swipe seek, tells the move listener and clears touchPosition
                // so a plain tap afterwards does not seek.
                if(touchPosition != -1){
                    if(moveListener != null)
                        moveListener.move(touchPosition);
                    videoView.seekTo(touchPosition);
                    touchStatusView.setVisibility(View.GONE);
                    touchPosition = -1;
                    // With the controller shown, returning true swallows the click so the
                    // controller stays put. In sub mode the flag is cleared and false is returned,
                    // so the view's own click handling runs instead.
                    if (videoControllerShow) {
                        if (isSub) {
                            videoControllerShow = false;
                            return false;
                        } else {
                            return true;
                        }

                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Truncates to whole seconds; for example, 61999 ms gives {1, 1}.
     */
    private void getMinuteAndSecond(int timems) {
        int second = timems / 1000;
        mTimes[0] = second / 60;
        mTimes[1] = second % 60;
    }

    public void setTopLayoutVi(int vi){
        videotopLayout.setVisibility(vi);
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.iv_back:
                // When type is 1, back leaves the in-page full screen through the configuration
                // listener, which must be set; otherwise it finishes the hosting Activity.
                if(type == 1){
                    configuration.change();
                }else {
                    ((Activity)context).finish();
                }

                break;
            case R.id.videoPauseBtn:
                // With a pause listener set, a press pauses the player, saves the position if it
                // was playing, shows the play image and hands that image to the listener.
                if(pauseListener != null){

                    if (videoView != null && videoView.isPlaying()) {
                        currentPosition = videoView.getCurrentPosition();
                    }
                        videoView.pause();
                    if(pauseListener != null){
                        videoPauseImg.setImageResource(R.drawable.icon_video_play);
                        videoPlayImg.setVisibility(View.VISIBLE);
                        if(pauseListener != null)
                            pauseListener.pause(videoPlayImg);
                    }else{
                        videoView.requestFocus();
                        videoView.start();


                        if(pauseListener != null)
                            if(pauseListener != null){
                                videoPauseImg.setImageResource(R.drawable.icon_video_pause);
                                videoPlayImg.setVisibility(View.INVISIBLE);
                                if(pauseListener != null)
                                    pauseListener.started(videoPlayImg,isPlayed);
                            }

                    }
                }else {
                    // A view in home mode resumes from the saved position instead of toggling.
                    if(isHomePlaying){
                            videoViewResume();
                        return;
                    }
                    // Toggles playback: a playing video is paused; a stopped one is resumed if it
                    // was already played, or loaded again through start(url) if it was not.
                    if(videoView.isPlaying()){
                        videoViewPause();

                    }else{
                        if(isPlayed){
                                videoView.requestFocus();
                                videoView.start();
                                iv_first_frame.setVisibility(GONE);
                                videoPauseImg.setImageResource(R.drawable.icon_video_pause);
                                videoPlayImg.setVisibility(View.INVISIBLE);
                                isPlaying = true;
                            }else {
                                start(url);
                            if(pauseListener != null)
                                pauseListener.started(videoPlayImg,isPlayed);
                            isPlayed = true;
                            }

                    }
                    break;
                }

                break;
            case R.id.videoPlayImg:
                // In home mode the play image resumes from the saved position, shows the spinner
                // until buffering ends, leaves home mode and sets this view to the normal 200dp
                // height.
                if(isHomePlaying){
                    iv_first_frame.setVisibility(GONE);
                    videoPlayImg.setVisibility(View.INVISIBLE);
                    videoView.requestFocus();
                    videoView.start();
                    isPlaying = true;
                    videoPauseImg.setImageResource(R.drawable.icon_video_pause);
                    progressBar.setVisibility(View.VISIBLE);
                        videoView.seekTo(currentPosition);
                    isHomePlaying = false;
                    measureVideoVIew();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.common_dp_200)));
                    this.setLayoutParams(params);
                    videoView.requestLayout();
                }else{
                    // If nothing has played yet, this only seeks and informs the pause listener;
                    // it does not start the player itself.
                    if(!isPlayed){
                        videoView.seekTo(currentPosition);
                        if(pauseListener != null)
                        pauseListener.started(videoPlayImg,isPlayed);
                        isPlayed = true;
                    }else{
                        iv_first_frame.setVisibility(GONE);
                        videoPlayImg.setVisibility(View.INVISIBLE);
                        videoView.requestFocus();
                        videoView.start();
                        isPlaying = true;
                        videoPauseImg.setImageResource(R.drawable.icon_video_pause);
                        if(pauseListener != null)
                            pauseListener.started(videoPlayImg,isPlayed);
                    }
                }
                break;
            case R.id.iv_share:
                // Sharing needs the info set through setVideoDateiled; without it the button does
                // nothing.
                if(moviesInfoResult != null){
                    ShareUtil util = ShareUtil.build((Activity)context);
                    ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
                    entity.url = moviesInfoResult.share_url;
                    entity.content = moviesInfoResult.share_content;
                    entity.title = moviesInfoResult.share_title;
                    util.setShare(entity);
                    util.openShare();
                }

                break;
            case R.id.screen_status_btn://全屏按钮
                // Leaves the screen switch to the configuration listener, which must be set before
                // the button can be pressed.
                configuration.change();
                break;
            case R.id.viewBox:
                controllerShowing();
                break;
        }
    }

    /**
     * Hides the first frame and resumes only if the video was played before; otherwise it shows
     * the play icons. In both cases it seeks to the saved position and leaves home mode.
     */
    public void videoViewResume(){
        iv_first_frame.setVisibility(GONE);
        videoPlayImg.setVisibility(View.INVISIBLE);
        videoView.requestFocus();
        if(isPlayed){
            videoView.start();
            isPlaying = true;
            videoPauseImg.setImageResource(R.drawable.icon_video_pause);
        }else {
            videoPlayImg.setVisibility(View.VISIBLE);
            videoPauseImg.setImageResource(R.drawable.icon_video_play);
        }
        videoView.seekTo(currentPosition);
        isHomePlaying = false;
    }
    public void setControllerVi(int vi){
        videoControllerLayout.setVisibility(vi);
    }

    // Slides the bottom controller and top bar out of or back into view
    private void controllerShowing(){
        float controllerLayoutY = videoControllerLayout.getY();
        float topLayoutY = videotopLayout.getY();
        // When the controller is shown, it slides down by its own height and the top bar slides
        // up, each over 200 ms; the else branch reverses both moves.
        if (!animation && videoControllerShow) {
            animation = true;
            if (videotopLayout.getVisibility() == View.VISIBLE) {
                // Each animator flips videoControllerShow in onAnimationEnd, so with two animators
                // the flag is preset to cancel one flip. Hiding with the top bar visible goes
                // false, then true, then false; without the top bar it goes true, then false.
                // Either way the flag ends false.
                videoControllerShow = false;
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(videoControllerLayout, "y",
                    controllerLayoutY, controllerLayoutY + videoControllerLayout.getHeight());
            animator.setDuration(200);
            animator.start();
            // The listener is added right after start; an animation of 200 ms still reports its
            // end to it.
            animator.addListener(this);
            if (videotopLayout.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(videotopLayout, "y",
                        topLayoutY, topLayoutY - videotopLayout.getHeight());
                animator1.setDuration(200);
                animator1.start();
                animator1.addListener(this);
            }
        } else if (!animation) {
            animation = true;
            if (videotopLayout.getVisibility() == View.VISIBLE) {
                // Showing mirrors hiding: with the top bar visible the flag goes true, then false,
                // then true; without it, false then true.
                videoControllerShow = true;
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(videoControllerLayout, "y",
                    controllerLayoutY, controllerLayoutY - videoControllerLayout.getHeight());
            animator.setDuration(200);
            animator.start();
            animator.addListener(this);
            if (videotopLayout.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(videotopLayout, "y",
                        topLayoutY, topLayoutY + videotopLayout.getHeight());
                animator1.setDuration(200);
                animator1.start();
                animator1.addListener(this);
            }
        }
    }
    public void setConfigurationListener(changeConfiguration config){
        configuration = config;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        animation = false;
        videoControllerShow = !videoControllerShow;
    }
    public void setProgressChanged(progreeeChange change){
        changeListener = change;
    }
    public void setUserChangeProgreeeListener(whenUserChangeProgreee change){
        userChangeListener = change;
    }
    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        getMinuteAndSecond(progress);
        videoCurTimeText.setText(String.format(Locale.getDefault(),"%02d:%02d",mTimes[0],mTimes[1]));
        if(changeListener != null && b){
            changeListener.change(progress);
        }
        if(userChangeListener != null && b){
            userChangeListener.change(progress);
        }
    }

    /**
     * Records whether the player was playing when a drag began, so the drag resumes playback only
     * in that case.
     */
    private boolean resumeAfterTracking;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing during a drag stops the timer from overwriting the thumb, because the timer
        // updates only while the player reports playing.
        resumeAfterTracking = videoView.isPlaying();
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The progress is already in milliseconds because the bar's max is the duration.
        videoView.seekTo(videoSeekBar.getProgress());
        if (!resumeAfterTracking) {
            return;
        }
        videoView.requestFocus();
        videoView.start();
        isPlaying = true;
        videoPlayImg.setVisibility(View.INVISIBLE);
        videoPauseImg.setImageResource(R.drawable.icon_video_pause);
    }

    /**
     * Set by start(url, isSub); keeps the controller and play image hidden in that mode.
     */
    private boolean isSub;

    private MoviesInfoResult moviesInfoResult;
    /**
     * Switches to full screen, sets type to 0 so back finishes the Activity, keeps the share data
     * and hides the screen-switch button.
     */
    public void setVideoDateiled(MoviesInfoResult result, Activity activity){
        setFullScreen();
        type = 0;
        moviesInfoResult = result;
        screenSwitchBtn.setVisibility(View.GONE);
    }
    /**
     * Sizes the surface as screen height * video width / video height wide and screen-width high;
     * for example, a screen height of 1920 with a 1280x720 video gives 3413 px. This view gets
     * LinearLayout params here, while the Relative variants below serve RelativeLayout parents.
     */
    public void setFullScreen(){
        isFull = true;
        screenStatusImg.setImageResource(R.drawable.video_scale_small);
        FrameLayout.LayoutParams params;
        int landing = ScreenlUtil.getScreenHeight(context);
        // Before onPrepared the video size is unknown, so the width wraps its content.
        if (videoHeight != 0) {
            int i = landing * videoWidth / videoHeight;
            params = new FrameLayout.LayoutParams(i, ScreenlUtil.getScreenWidth(context));
        } else {
            params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenlUtil.getScreenWidth(context));
        }
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        videoView.requestLayout();
    }
    /**
     * Returns to the aspect-fit size from measureVideoVIew and a fixed 200dp height inside a
     * LinearLayout parent.
     */
    public void setNormalScreen(){
        isFull = false;
        screenStatusImg.setImageResource(R.drawable.video_scale);
        measureVideoVIew();
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.common_dp_200))));
        videoView.requestLayout();
    }
    /**
     * Same sizing as setFullScreen, but this view gets RelativeLayout params for a RelativeLayout
     * parent.
     */
    public void setRelativeFullScreen(){
        isFull = true;
        screenStatusImg.setImageResource(R.drawable.video_scale_small);
        FrameLayout.LayoutParams params;
        int landing = ScreenlUtil.getScreenHeight(context);
        if (videoHeight != 0) {
            int i = landing * videoWidth / videoHeight;
            params = new FrameLayout.LayoutParams(i, ScreenlUtil.getScreenWidth(context));
        } else {
            params = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenlUtil.getScreenWidth(context));
        }
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView.requestLayout();
    }
    /**
     * Relative-parent counterpart of setNormalScreen, with a 250dp height.
     */
    public void setRelativeNormalScreen(){
        isFull = false;
        screenStatusImg.setImageResource(R.drawable.video_scale);
        measureVideoVIew();
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.common_dp_250))));
        videoView.requestLayout();
    }

    /**
     * Field initializers run before this body, so the timer task and Handler exist when the timer
     * is scheduled. The first tick fires immediately, then one follows every second on the Timer's
     * thread until setTimerCancel.
     */
    public CommonVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    public CommonVideoView(Context context) {
        // The shorter constructors chain down to the three-argument one, so every instance starts
        // the timer.
        this(context,null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, and nothing here recreates it, so
     * seek-bar syncing stops for good.
     */
    public void setTimerCancel(){
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * When true, the pause button and play image resume from the saved position instead of using
     * their normal behavior.
     */
    private boolean isHomePlaying = false;

    public void setHomePlaying(boolean homePlaying) {
        isHomePlaying = homePlaying;
    }

    /**
     * Empty URLs are ignored. The pause button and seek bar stay disabled until onPrepared enables
     * them. The URL goes through the HttpProxyCacheServer proxy, so the stream plays from a local
     * proxy address that caches it.
     */
    public void start(String url){
        if(!StringFormatUtil.isStringEmpty(url)) {
            isPlaying = true;
            this.url = url;
            videoPauseBtn.setEnabled(false);
            videoSeekBar.setEnabled(false);
            HttpProxyCacheServer proxy = HostImpl.getHostInterface(context).getHttpProxyCacheServer();
            videoView.setVideoURI(Uri.parse(proxy.getProxyUrl(url)));
            progressBar.setVisibility(View.VISIBLE);
            videoPlayImg.setVisibility(View.INVISIBLE);
            iv_first_frame.setVisibility(GONE);
            videoControllerLayout.setVisibility(View.VISIBLE);
            videoView.requestFocus();
            videoView.start();

            videoPauseImg.setImageResource(R.drawable.icon_video_pause);
        }
    }

    /**
     * Plays the URL directly without the caching proxy and without storing it, so a later reload
     * from the pause button uses the URL stored earlier.
     */
    public void start(String url,boolean isSub){
        if(!StringFormatUtil.isStringEmpty(url)) {
            isPlaying = true;
            this.isSub = isSub;
            videoPauseBtn.setEnabled(false);
            videoSeekBar.setEnabled(false);
            videoView.setVideoURI(Uri.parse(url));
            videoPlayImg.setVisibility(View.INVISIBLE);
            iv_first_frame.setVisibility(GONE);
            videoView.requestFocus();
            videoView.start();
            // In sub mode the spinner and controller are hidden while loading.
            if (isSub) {
                videoPauseBtn.setEnabled(false);
                videoSeekBar.setEnabled(false);
                progressBar.setVisibility(View.INVISIBLE);
                videoControllerLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private String title;
    /**
     * Replaces the internal seek bar, time texts and controller layout with the caller's views, so
     * the timer, onPrepared and the drag callbacks update those from now on. This overload does
     * not use the caching proxy.
     */
    public void start(String url, SeekBar outSeekBar,TextView curTime,TextView totalTime,LinearLayout layout){
        if(!StringFormatUtil.isStringEmpty(url)) {
            isPlaying = true;
            this.url = url;
            this.videoSeekBar = outSeekBar;
            videoSeekBar.setOnSeekBarChangeListener(this);
            this.videoCurTimeText = curTime;
            this.videoTotalTimeText = totalTime;
            this.videoControllerLayout = layout;
            videoPauseBtn.setEnabled(false);
            videoSeekBar.setEnabled(false);
            videoView.setVideoURI(Uri.parse(url));
            progressBar.setVisibility(View.VISIBLE);
            videoPlayImg.setVisibility(View.INVISIBLE);
            iv_first_frame.setVisibility(GONE);
            videoView.requestFocus();
            videoView.start();

            videoPauseImg.setImageResource(R.drawable.icon_video_pause);
        }
    }

    public void setOnMediaPlayListener(OnMediaPlayListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        tv_title.setText(title);
    }

    private int bitmap_time = 0;
    /**
     * Stores the URL and type without playing; type 1 shows the screen-switch image. Only the
     * first call loads the first-frame image, because setBitmap increments bitmap_time.
     */
    public void setUrl(String url,int type) {
        this.url = url;
        this.type = type;
        if(type == 1){
            screenStatusImg.setVisibility(View.VISIBLE);
        }
        if(bitmap_time == 0)
            setBitmap(url);
    }

    public void setShare(int vi){
        iv_share.setVisibility(vi);
    }

    public void setScrenn(int vi){
        screenStatusImg.setVisibility(vi);
    }

    public void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    private int type;
    // Shows the first-frame image stored next to the video with a .png extension
    public void setBitmap(String url){
        bitmap_time ++;
        iv_first_frame.setVisibility(View.VISIBLE);
        // Replaces the extension: "a/b/clip.mp4" becomes "a/b/clip.png". The URL must contain a
        // dot, because lastIndexOf returns -1 otherwise and substring would throw.
        url = url.substring(0,url.lastIndexOf("."))+".png";
        FileCacheForImage.DisplayImage(url, iv_first_frame, new FileCacheForImage.Options());
    }

    /**
     * Shows a caller-supplied frame; unlike the URL overload it does not count toward bitmap_time.
     */
    public void setBitmap(Bitmap bitmap){
        iv_first_frame.setVisibility(View.VISIBLE);

        iv_first_frame.setImageBitmap(bitmap);
    }

    /**
     * Reports the player's own state, not the isPlaying flag, so it is false during buffering
     * pauses.
     */
    public boolean isPlaying(){
        return videoView.isPlaying();
    }

    /**
     * Pauses and starts the player directly, leaving the flags, icons and saved position
     * unchanged.
     */
    public void paused() {
        videoView.pause();
    }

    public void started() {
        videoView.start();
    }
}
