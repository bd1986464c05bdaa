/*
 * Full-screen push-to-talk dialog that records an AMR voice clip for one OA form field. showRecord
 * stores the form and its index, then shows the dialog. Pressing the button starts a MediaRecorder
 * writing to a timestamped file. A main-looper Handler tracks elapsed time, shows a seconds-left
 * toast near the cap and stops recording automatically at 120 s. Lifting the finger above the
 * button cancels and deletes the file. Lifting after more than 1 s passes form, index and path to
 * the listener and dismisses. mRecorder, mRecordTempPath and mRecordStartTime are shared by the
 * touch handler, the timer and every stop path.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.view.HeaderToast;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.ui.base.BaseDialog;

public class OAFormRecordDialog extends BaseDialog{

    /**
     * Receives the form, index and file path of a kept recording.
     */
    private onOAFormRecordListener mListener;
    /**
     * mForm and mFormIndex come from showRecord and are passed back unchanged in the callback.
     */
    private OAForm mForm;
    private int mFormIndex;

    private TextView pressText;
    private Activity mActivity;

    public OAFormRecordDialog(@NonNull Activity activity, onOAFormRecordListener listener) {
        super(activity);
        mActivity = activity;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_school_oa_form_record_dialog);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width and height let the outer layout catch taps anywhere on screen.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//去掉宿主Activity的灰色阴影
            window.setAttributes(lp);
        }

        pressText = findViewById(R.id.btn_press_to_speak);
        pressText.setOnTouchListener(new PressToSpeakListen());

        mRecordAnimImage = findViewById(R.id.school_oa_record_anim_iamge);
        // The image's drawable must be an AnimationDrawable; the cast fails otherwise.
        mRecordAnim = (AnimationDrawable) mRecordAnimImage.getDrawable();
        mRecordAnim.setOneShot(false);
        mRecordTimeDrawable = getContext().getResources().getDrawable(R.drawable.voice_time_short);

        // Gives the button area its own do-nothing click handler, while a tap on the surrounding
        // layout below dismisses the dialog.
        findViewById(R.id.school_oa_record_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.school_oa_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Call this rather than show() so the callback has a form and index to report.
     */
    public void showRecord(OAForm oaForm, int index) {
        mForm = oaForm;
        mFormIndex = index;
        show();
    }

    private static final int FORM_MIN_RECORD_TIME = 1000;
    private static final int FORM_COUNT_DOWN_TIME = 5000;
    private static final int FORM_MAX_RECORD_TIME = 120000;
    /**
     * 120000 − 5000 = 115000 ms, so the countdown toast starts 5 s before the cap.
     */
    private static final int FORM_BEGIN_COUNT_DOWN_TIME = FORM_MAX_RECORD_TIME - FORM_COUNT_DOWN_TIME;//2min前，开始倒计时
    private static final int FORM_RECORD_TIME_MSG_OFFSET = 200;//200ms更新一次语音倒计时
    private static final int FORM_RECORD_TIME_MSG = 1;
    /**
     * Runs on the main looper, so upAction and all view changes it triggers happen on the UI
     * thread; its first message arrives 115 s after the press and then every 200 ms.
     */
    private final Handler mCountDownHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            long timeoffset = System.currentTimeMillis() - mRecordStartTime;
            if (timeoffset >= FORM_BEGIN_COUNT_DOWN_TIME) {
                // Integer division truncates: at 117300 ms elapsed, (120000 − 117300) / 1000 = 2,
                // so the toast shows 2''.
                int countDown = (int) ((FORM_MAX_RECORD_TIME - timeoffset) / 1000);
                showCountDown(countDown);
            }
            if (timeoffset >= FORM_MAX_RECORD_TIME) {
                // Reaching the cap is treated like a normal finger lift, so a long clip is kept
                // rather than discarded.
                upAction(true);
            } else {
                sendTimerMessage(FORM_RECORD_TIME_MSG_OFFSET);
            }
        }
    };

    private void sendTimerMessage(long timeoffset) {
        mCountDownHandler.sendEmptyMessageDelayed(FORM_RECORD_TIME_MSG, timeoffset);
    }

    private MediaRecorder mRecorder = null;
    private String mRecordTempPath;
    private long mRecordStartTime = 0;

    /**
     * true means keep the clip if long enough; false means discard. After the timer has already
     * stopped at the cap, mRecorder is null, so the later finger lift returns here without doing
     * anything more.
     */
    private void upAction(boolean isUp) {
        if (mRecordAnim.isRunning()) {
            mRecordAnim.stop();
        }
        if (null == mRecorder) {
            return;
        }
        if (isUp) {
            long time = System.currentTimeMillis() - mRecordStartTime;
            // Uses <=, so a press of exactly 1000 ms is discarded just like one of 800 ms.
            if (time <= FORM_MIN_RECORD_TIME) {//小于1秒不发了
                cancelRecord();
                mRecordAnimImage.setVisibility(View.VISIBLE);
                mRecordAnimImage.setImageDrawable(mRecordTimeDrawable);
                checkGoneAnim();
                mRecordAnimImage.startAnimation(mGoneAnim);
            } else {
                mRecordAnimImage.setVisibility(View.INVISIBLE);
                // The listener is called and the dialog dismissed before the recorder is stopped
                // and released.
                finishRecord(mRecordTempPath);
                if (mRecorder != null) {
                    mRecorder.stop();
                }
                releaseRecorder();
            }
        } else {
            mRecordAnimImage.setVisibility(View.INVISIBLE);
            cancelRecord();
        }
    }

    private void finishRecord(String filepath) {
        if(null != mListener){
            mListener.onOAFormRecord(mForm,mFormIndex,filepath);
        }
        dismiss();
    }

    /**
     * Releases any earlier recorder first. The start time is stamped only after start() succeeds.
     * Any exception releases the recorder and returns false, so the touch handler shows a failure.
     */
    private boolean beginRecord() {
        releaseRecorder();
        mRecordTempPath = gettempfile();
        mRecorder = new MediaRecorder();
        // 声音的来源
        mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        // 录音文件保存的格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mRecordTempPath);
        // AMR_NB编码格式
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
            mRecorder.start();
            mRecordStartTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            return false;
        }
    }

    private void cancelRecord() {
        if (mRecorder != null) {
            // MediaRecorder.stop throws RuntimeException when no valid audio was captured, such as
            // right after start; catching it lets release and file deletion still run.
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        releaseRecorder();
        if (!TextUtils.isEmpty(mRecordTempPath)) {
            File file = new File(mRecordTempPath);
            if (file.exists())
                file.delete();
            // Clearing the path stops a later cancel from trying to delete the same file again.
            mRecordTempPath = null;
        }
    }

    /**
     * Every stop path goes through here, so the pending timer messages and the countdown toast are
     * always cleared along with the recorder.
     */
    private void releaseRecorder() {
        if (null != mRecorder) {
            mRecorder.release();
            mRecorder = null;
        }
        mCountDownHandler.removeMessages(FORM_RECORD_TIME_MSG);
        if(null != mCountDownToast){
            mCountDownToast.cancel();
        }
    }

    private AnimationDrawable mRecordAnim;
    private ImageView mRecordAnimImage;
    private AlphaAnimation mGoneAnim;
    private Drawable mRecordTimeDrawable;
    /**
     * Drives recording from one touch gesture: down starts it, up keeps or discards it, cancel
     * discards it.
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Recording needs mounted external storage; without it the gesture is refused
                    // before any recorder is created.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String st4 = mActivity.getResources().getString(R.string.Send_voice_need_sdcard_support);
                        showMessage(st4);
                        return false;
                    }
                    boolean beginRecordSucessed = beginRecord();
                    if (beginRecordSucessed) {
                        pressText.setText(getContext().getResources().getString(R.string.button_droptoover));
                        mRecordAnimImage.clearAnimation();
                        if (!mRecordAnim.isRunning()) {
                            mRecordAnim.start();
                            mRecordAnimImage.setImageDrawable(mRecordAnim);
                        }
                        mRecordAnimImage.setVisibility(View.VISIBLE);
                        // No timer messages arrive until 115 s, since nothing needs updating
                        // before the countdown starts.
                        sendTimerMessage(FORM_BEGIN_COUNT_DOWN_TIME);
                        // Keeps parent views from taking over the gesture while the finger is
                        // held.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        if (mRecordAnim.isRunning()) {
                            mRecordAnim.stop();
                        }
                        mRecordAnimImage.setVisibility(View.INVISIBLE);
                        showMessage("录音失败");
                        pressText.setText(mActivity.getResources().getString(R.string.button_pushtotalk));
                    }
                    v.setPressed(beginRecordSucessed);
                    // Returning false from ACTION_DOWN makes Android send no further events of
                    // this gesture here, so a failed start never reaches the up handling.
                    return beginRecordSucessed;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    pressText.setText(mActivity.getResources().getString(R.string.button_pushtotalk));
                    v.setPressed(false);
                    // A negative y means the finger was lifted above the button's top edge, which
                    // discards the clip.
                    if (event.getY() < 0) {
                        upAction(false);
                    } else {
                        upAction(true);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // Moves and extra pointers are ignored; recording continues until up or
                    // cancel.
                    return false;

                // A cancelled gesture, or any other action, always discards the recording.
                case MotionEvent.ACTION_CANCEL:
                default:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    pressText.setText(mActivity.getResources().getString(R.string.button_pushtotalk));
                    v.setPressed(false);
                    mRecordAnimImage.setVisibility(View.INVISIBLE);
                    upAction(false);
                    break;
            }
            return false;
        }

    }

    /**
     * Creates the 1 s opaque-to-transparent fade once and reuses it; when it ends the "too short"
     * image is hidden.
     */
    private void checkGoneAnim() {
        if (null == mGoneAnim) {
            mGoneAnim = new AlphaAnimation(1, 0);
            mGoneAnim.setDuration(1000);
            mGoneAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRecordAnimImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private Toast mCountDownToast;
    /**
     * Reuses one toast and updates its text, so calls every 200 ms replace the shown value instead
     * of queueing new toasts; time 3 displays as 3''.
     */
    private void showCountDown(int time) {
        String str = String.format(Locale.getDefault(), "%d''", time);
        if (mCountDownToast == null) {
            mCountDownToast = HeaderToast.makeVoiceTimeText(mActivity, str, Toast.LENGTH_SHORT);
            mCountDownToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mCountDownToast.setText(str);
            mCountDownToast.setDuration(Toast.LENGTH_SHORT);
        }
        mCountDownToast.show();
    }

    /**
     * Names the file by the current second, yyyyMMddHHmmss.amr, so two recordings started in the
     * same second get the same path.
     */
    private String gettempfile() {
        String path = LocalCacheUtil.getVoicePath(mActivity) + File.separator;
        SimpleDateFormat myCalendar = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        path += myCalendar.format(new Date());
        path += ".amr";
        return path;
    }

    /**
     * 录音回调
     */
    public interface onOAFormRecordListener{
        /**
         * Called only for kept recordings, with the form and index given to showRecord and the
         * path of the AMR file.
         */
        void onOAFormRecord(OAForm oaForm, int index, String filePath);
    }
}
