/*
 * A control bar built in code: a play button, a seek bar that takes the spare width, and a time
 * label. The view listens to its own seek bar and forwards events to the external listener. The
 * time label is refreshed on every progress change and on setMax or setProgress. The play button
 * only reports presses; its icon changes only through setPlaying.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A player's control bar: play/pause button, position bar (milliseconds; the secondary progress
 * is what is buffered) and "position/duration" time. Only the user's own moves of the bar reach
 * the listener.
 */
public class SeekBarView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface onSeekBarListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);

        /** The play/pause button was pressed. */
        void onPlayChanged();
    }

    private ImageView mPlay;
    private SeekBar mSeekBar;
    private TextView mTime;
    private onSeekBarListener mListener;

    public SeekBarView(Context context) {
        super(context);
        init();
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Context context = getContext();
        mPlay = new ImageView(context);
        mPlay.setImageResource(android.R.drawable.ic_media_play);
        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onPlayChanged();
            }
        });
        addView(mPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Width 0 with weight 1 lets the bar fill the space between the button and the time.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);
        mTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // With SeekBar's default progress 0 and max 100 (100 ms), the label starts as
        // "00:00/00:00".
        updateTime();
    }

    public void setOnSeekBarListener(onSeekBarListener listener) {
        mListener = listener;
    }

    public void setPlaying(boolean playing) {
        // The icon does not flip on a press; the owner must call this after acting on
        // onPlayChanged.
        mPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setMax(int max) {
        mSeekBar.setMax(max);
        // A lower max can cut the current progress, so the label is refreshed here.
        updateTime();
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
        updateTime();
    }

    public void setSecondaryProgress(int progress) {
        // Buffered progress does not change the time label.
        mSeekBar.setSecondaryProgress(progress);
    }

    private void updateTime() {
        mTime.setText(time(mSeekBar.getProgress()) + "/" + time(mSeekBar.getMax()));
    }

    private static String time(int ms) {
        // Example: 125000 ms is 125 s, shown as "02:05"; negatives count as 0, and minutes never
        // roll into hours, so 3600000 ms is "60:00".
        int seconds = Math.max(0, ms) / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateTime();
        // Changes made in code (setProgress) update the label but are not forwarded, so only the
        // user's drags reach the listener.
        if (fromUser && mListener != null)
            mListener.onProgressChanged(seekBar, progress, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The start and end of a drag are always forwarded, whatever the progress.
        if (mListener != null)
            mListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mListener != null)
            mListener.onStopTrackingTouch(seekBar);
    }
}
