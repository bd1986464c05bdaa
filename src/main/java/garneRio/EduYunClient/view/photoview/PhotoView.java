/*
 * Makes an image zoomable by scaling the whole view, not its drawable. A pinch scales scaleX and
 * scaleY together, and a double tap switches between 1 and 2. A confirmed single tap is passed on
 * as a click. Each zoom path goes through setScale, which keeps the scale between 1 and MAX_SCALE.
 */
package garneRio.EduYunClient.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放（1到3倍），双击在原大小与2倍之间切换，单击交给点击监听
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean zoomEnabled = true;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor applies to each event in turn, so a pinch compounds: at
                // scale 1.5, a factor of 1.2 gives 1.8.
                setScale(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only after the double-tap window has passed, so a
                // double tap never also counts as a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(getScaleX() > 1f ? 1f : 2f);
                return true;
            }
        });
    }

    /** Turns pinch and double-tap zoom (back) on. */
    public void enable() {
        zoomEnabled = true;
    }

    public void setScale(float scale) {
        // Clamps the scale to the range 1 to 3, so 3.4 becomes 3 and 0.7 becomes 1.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector below sees every event even when zoom is off, so taps and double
        // taps still arrive.
        if (zoomEnabled)
            scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, which both detectors
        // need.
        return true;
    }
}
