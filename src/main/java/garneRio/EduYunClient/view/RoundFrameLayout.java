/*
 * Clips the children's drawing to a rounded rectangle the size of the view. The radii are kept in
 * the eight-value layout that Path.addRoundRect expects. Until some radius is positive, children
 * draw without clipping.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are clipped to rounded corners.
 */
public class RoundFrameLayout extends FrameLayout {
    /**
     * An x and y radius per corner, in the order top-left, top-right, bottom-right, bottom-left.
     */
    private final float[] mRadii = new float[8];
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundFrameLayout(Context context) {
        super(context);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundRadius(float radius) {
        setRoundRadius(radius, radius, radius, radius);
    }

    /** Corner radii clockwise from the top left. */
    public void setRoundRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++)
            mRadii[2 * i] = mRadii[2 * i + 1] = Math.max(0, corners[i]);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean round = false;
        for (float r : mRadii)
            round |= r > 0;
        if (!round) {
            super.dispatchDraw(canvas);
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        // Save and restore keep the clip from reaching later drawing on the same canvas.
        int count = canvas.save();
        // Only child drawing is clipped; the layout's own background, drawn before dispatchDraw,
        // is not rounded.
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }
}
