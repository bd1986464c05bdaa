/*
 * Draws a grey full ring as the track and a blue arc over it whose sweep in degrees equals the
 * stored progress.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top; progress runs from 0 to 360 degrees.
 */
public class EduProgressBar extends View {
    public static final int MAX = 360;
    private static final int TRACK_COLOR = 0xFFE0E0E0;
    private static final int PROGRESS_COLOR = 0xFF3DA8F5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public EduProgressBar(Context context) {
        super(context);
    }

    public EduProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EduProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. 400 becomes 360 and -5 becomes 0; a redraw is
        // requested only when the value changes.
        progress = Math.max(0, Math.min(MAX, progress));
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0)
            return;
        // The stroke is a tenth of the square's side, at least 2 px, and the oval is inset by half
        // of it so the stroke stays inside the square: 200x100 without padding gives side 100,
        // stroke 10 and an oval from (55,5) to (145,95).
        float stroke = Math.max(2f, size / 10);
        float left = getPaddingLeft() + (w - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (h - size) / 2 + stroke / 2;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(TRACK_COLOR);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        // -90 degrees is the top of the oval, and the sweep runs clockwise from there.
        canvas.drawArc(mOval, -90, mProgress, false, mPaint);
    }
}
