/*
 * Clips an ImageView's normal drawing to a circle centred in the padded area, then strokes an
 * optional ring over it. Width and colour live in one Paint, and each setter invalidates so the
 * next onDraw uses them; the default width of 0 draws no ring.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture shows in the largest circle that fits inside its padding, with an
 * optional ring around it (setBorderWidth / setBorderColor).
 */
public class CircleImageView extends ImageView {
    private final Path mPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderWidth;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xFFFFFFFF);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = Math.max(0, width);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft(), top = getPaddingTop();
        float w = getWidth() - left - getPaddingRight();
        float h = getHeight() - top - getPaddingBottom();
        // With no room inside the padding there is no circle to clip to, so the image is drawn
        // unclipped.
        if (w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = left + w / 2, cy = top + h / 2, radius = Math.min(w, h) / 2;
        mPath.reset();
        mPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving and restoring to this count keeps the clip to the image alone; the ring is drawn
        // after the restore.
        int count = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
        // A stroke is centred on its path, so shrinking the radius by half the width keeps the
        // ring inside the circle: 100x100 with width 4 gives a ring centred at radius 48, covering
        // 46 to 50.
        if (mBorderWidth > 0)
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
    }
}
