/*
 * Clips its children to a bubble shape: a body with rounded corners whose top edge sits one radius
 * down, with a small triangle pointing up from its centre. When the radius is positive,
 * dispatchDraw draws the children into an offscreen layer, erases the outside regions with a
 * DST_OUT paint, and restores the layer. With a zero radius the children draw normally. The radius
 * comes from the first ProblemSelectMenu styleable attribute or from setRoundRadius.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import garneRio.EduYunClient.R;

public class ProblemSelectMenu extends FrameLayout {
    /**
     * Corner radius, which is also the height of the top band and of the pointer; 0 turns clipping
     * off, and the one-argument constructor leaves it at 0.
     */
    private float mRadius = 0.0F;
    /**
     * Scratch rectangle reused for the layer bounds and for each arc, so its value holds only
     * right after it is set.
     */
    final RectF mRectF = new RectF();
    private final Path mPath = new Path();
    private final Paint roundPaint = new Paint();
    private final Paint mLayerPaint = new Paint();
    public ProblemSelectMenu(Context context) {
        super(context);
        init();
    }

    public ProblemSelectMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs, defStyle, 0);
        init();
    }
    @TargetApi(21)
    public ProblemSelectMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    public ProblemSelectMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public void setRoundRadius(float radius) {
        // Negative values are ignored, and an unchanged value skips the redraw.
        if (radius < 0.0F) return;
        if (this.mRadius != radius) {
            this.mRadius = radius;
            invalidate();
        }
    }
    private void initAttr(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProblemSelectMenu, defStyle, defStyleRes);
        mRadius  = a.getDimension(0,0);
        a.recycle();
    }
    private final void init() {
        // View.draw paints the background outside dispatchDraw's layer, where it would not be
        // clipped, so the background is made transparent.
        setBackgroundColor(0);
        roundPaint.setAntiAlias(true);
        // DST_OUT clears the layer wherever a path is filled, so the children stay visible only
        // inside the shape.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mLayerPaint.setXfermode(null);
    }

    protected void dispatchDraw(Canvas canvas) {
        if (mRadius > 0.0f) {
            mRectF.set(0,0, canvas.getWidth(), canvas.getHeight());
            // The layer confines the erasing to the children's pixels; drawing DST_OUT straight
            // onto the canvas would also clear whatever lies beneath the view.
            canvas.saveLayer(mRectF, mLayerPaint, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.dispatchDraw(canvas);
            drawBottomLeft(canvas);
            drawBottomRight(canvas);
            drawTop(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    private void drawBottomLeft(Canvas canvas){
        mPath.reset();
        int height  = getHeight();

        mPath.moveTo(0, height-mRadius);
        mPath.lineTo(0,height);
        mPath.lineTo(mRadius, height);

        // The quarter arc runs from the bottom point to the left point of a circle tucked into the
        // corner, closing off the area between the arc and the corner.
        mRectF.set(0, height-mRadius*2, mRadius*2, height);
        mPath.arcTo(mRectF, 90, 90);
        mPath.close();
        canvas.drawPath(mPath,roundPaint);
    }

    private void drawBottomRight(Canvas canvas){
        mPath.reset();
        int height  = getHeight();
        int width = getWidth();

        mPath.moveTo(width, height-mRadius);
        mPath.lineTo(width,height);
        mPath.lineTo(width-mRadius, height);

        mRectF.set(width-mRadius*2, height-mRadius*2, width, height);
        mPath.arcTo(mRectF, 90, -90);
        mPath.close();
        canvas.drawPath(mPath,roundPaint);
    }

    private void drawTop(Canvas canvas){
        mPath.reset();
        int width = getWidth();
        mPath.moveTo(0, 0);
        mPath.lineTo(width,0);
        mPath.lineTo(width, mRadius*2);

        // Rounds the top-right corner of the visible body, which starts one radius below the top.
        mRectF.set(width-mRadius*2, mRadius, width, mRadius*3);
        mPath.arcTo(mRectF, 0, -90);

        // The pointer is 1.5 radii wide at its base and reaches the top edge at the horizontal
        // centre, e.g. with a radius of 20 on a 200-wide view its base spans x 85 to 115.
        mPath.lineTo(0.5f*width+0.75f*mRadius,mRadius);
        mPath.lineTo(0.5f*width, 0);
        mPath.lineTo(0.5f*width-0.75f*mRadius,mRadius);
        mPath.lineTo(mRadius,mRadius);

        mRectF.set(0, mRadius, mRadius*2, mRadius*3);
        mPath.arcTo(mRectF, 270, -90);
        mPath.lineTo(0, 0);
        mPath.close();
        canvas.drawPath(mPath,roundPaint);
    }

}
