/*
 * Draws the recorded length as green segments, one for each part of the MediaObject, scaled so
 * that mMaxDuration fills the width, with a white mark at MIN_TIME. All the work happens in
 * onDraw, including the one-time finish callback. Progress therefore appears, and the maximum is
 * detected, only when the view is invalidated.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mabeijianxi.smallvideorecord2.model.MediaObject;

import garneRio.EduYunClient.plugin.plugin_videorecorder.OnProgressChangeListener;

/**
 * The take's progress bar: one segment per recorded part, a mark at the minimum length, and a
 * call to the listener once the maximum length is reached.
 */
public class ProgressView extends View {
    /**
     * The minimum take length, in the same units as the part durations and mMaxDuration.
     */
    private static final int MIN_TIME = 3000;
    private final Paint mProgressPaint = new Paint();
    private final Paint mGapPaint = new Paint();
    private final Paint mMinPaint = new Paint();
    private MediaObject mMediaObject;
    private int mMaxDuration = 10000;
    private OnProgressChangeListener mListener;
    /**
     * Limits the listener to one call per take; setData resets it.
     */
    private boolean mFinished;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressPaint.setColor(Color.rgb(0x2e, 0xb8, 0x5c));
        mGapPaint.setColor(Color.BLACK);
        mMinPaint.setColor(Color.WHITE);
    }

    public void setData(MediaObject mediaObject) {
        mMediaObject = mediaObject;
        mFinished = false;
    }

    public void setMaxDuration(int duration) {
        mMaxDuration = duration;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener l) {
        mListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        int left = 0, duration = 0;
        if (mMediaObject != null) {
            for (MediaObject.MediaPart part : mMediaObject.getMedaParts()) {
                duration += part.getDuration();
                // The long cast keeps duration times width from overflowing, and the end is
                // clamped to the width. With width 1000 and a maximum of 10000, parts of 2000 and
                // 3000 end at 200 and 500.
                int right = (int) Math.min(width, (long) duration * width / mMaxDuration);
                canvas.drawRect(left, 0, right, height, mProgressPaint);
                // A 2-pixel black strip at the end of each segment separates adjacent parts.
                canvas.drawRect(right - 2, 0, right, height, mGapPaint);
                left = right;
            }
        }
        // At width 1000 and a maximum of 10000, the mark sits at 300.
        int min = MIN_TIME * width / mMaxDuration;
        canvas.drawRect(min, 0, min + 2, height, mMinPaint);
        if (duration >= mMaxDuration && !mFinished && mListener != null) {
            mFinished = true;
            mListener.isFinish(true);
        }
    }
}
