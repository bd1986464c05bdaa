/*
 * Until enable() is called this acts as a plain ImageView. After that, every touch goes to a scale
 * detector and a gesture detector, and both feed zoom. The first zoom captures the matrix the
 * original scale type produced and switches to MATRIX mode. mScale tracks zoom relative to that
 * base, and apply clamps the position after each change. setImageDrawable restores the saved scale
 * type.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture, once enable() is called, can be pinched (1x to 4x), dragged while
 * enlarged and double-tapped (2x / back). A single tap is an ordinary click. A new picture starts
 * unzoomed.
 */
public class ImageViewS extends ImageView {
    static final float MAX_SCALE = 4f;
    private boolean mEnabled;
    /**
     * The fitted matrix from the original scale type; mMatrix is this base plus zoom and pan.
     */
    private final Matrix mBase = new Matrix();
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    /**
     * A non-null value means matrix mode is active, and it holds the scale type to restore.
     */
    private ScaleType mScaleType;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ImageViewS(Context context) {
        super(context);
    }

    public ImageViewS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enable() {
        if (mEnabled)
            return;
        mEnabled = true;
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report the scroll and taps
                // that follow.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at 1x a factor of 2 gives 2x about the tap point; at 3x a factor of 1/3
                // gives 1x, which snaps back to the base.
                zoom(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale <= 1f)
                    return false;
                // dx and dy are the distance scrolled since the last event, so negating them makes
                // the picture follow the finger.
                mMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Restoring the scale type lets the new picture be fitted as before; it starts again at
        // 1x.
        if (mScaleType != null) {
            setScaleType(mScaleType);
            mScaleType = null;
            mScale = 1f;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled || getDrawable() == null)
            return super.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every event is consumed, so clicks come only from onSingleTapConfirmed.
        return true;
    }

    private void zoom(float factor, float x, float y) {
        if (mScaleType == null) {
            // The matrix must be captured before switching to MATRIX, while it still reflects the
            // original fitting.
            mBase.set(getImageMatrix());
            mMatrix.set(mBase);
            mScaleType = getScaleType();
            setScaleType(ScaleType.MATRIX);
        }
        // Example: mScale 3 and factor 2 clamp to 4, so postScale applies 4/3.
        float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        mMatrix.postScale(scale / mScale, scale / mScale, x, y);
        mScale = scale;
        if (mScale == 1f)
            mMatrix.set(mBase);
        apply();
    }

    /** Keeps the picture over the view: no gap on a side it is larger than, centred otherwise. */
    private void apply() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            float dx = shift(rect.left, rect.right, getWidth());
            float dy = shift(rect.top, rect.bottom, getHeight());
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }

    private static float shift(float start, float end, int size) {
        // Example: a picture 100 wide in a 300 view starting at 50 shifts by 50 to sit at
        // 100..200; a picture 600 wide starting at 20 shifts by -20.
        if (end - start <= size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }
}
