/*
 * Rounds the corners of its children and cuts the right or left edge into a chat-bubble outline
 * with a small pointed tail. When the radius is positive, dispatchDraw draws the children into an
 * offscreen layer. It then paints corner and side shapes with a DST_OUT paint, which clears the
 * layer wherever they fall, and restores the layer onto the canvas. mIsSend chooses the shape:
 * true rounds the two left corners and gives the right edge a tail, while false mirrors this.
 * Every draw helper resets and reuses the shared mPath and mRectF, so the helpers must run one
 * after another.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import garneRio.EduYunClient.R;

/**
 * 聊天消息记录视频itemlayout
 */
public class ChatVideoItemLayout extends FrameLayout {
    /**
     * Corner radius in pixels; at zero the masking is off and children draw unchanged.
     */
    private float mRadius = 0.0F;
    final RectF mRectF = new RectF();
    private final Path mPath = new Path();
    private final Paint roundPaint = new Paint();
    private final Paint mLayerPaint = new Paint();
    /**
     * Comes only from the styled attribute, which defaults to true; the one-argument constructor
     * leaves it false, which gives the receive shape.
     */
    private boolean  mIsSend;
    /**
     * Skips attribute parsing, so the radius starts at 0 and nothing is masked until
     * setRoundRadius is given a positive value.
     */
    public ChatVideoItemLayout(Context context) {
        super(context);
        init();
    }

    public ChatVideoItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs, defStyleAttr, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatVideoItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    public ChatVideoItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置圆角半径
     */
    public void setRoundRadius(float radius) {
        // Negative radii are ignored, and an equal value skips the redraw.
        if (radius < 0) {
            return ;
        }
        if(mRadius != radius) {
            mRadius = radius;
            invalidate();
        }
    }

    private void initAttr(Context context,AttributeSet attrs, int defStyleAttr, int defStyleRes){
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChatVideoItemLayout, defStyleAttr, defStyleRes);
        // Styleable entries are read by index, so these indices must match the attribute order in
        // the ChatVideoItemLayout styleable.
        mRadius = array.getDimension(0, 0.0F);
        mIsSend = array.getBoolean(1,true);
        array.recycle();
    }
    private final void init() {
        // The background is drawn outside the masking layer and is not erased, so it stays
        // transparent to let the cleared corners show what lies behind the view.
        setBackgroundColor(0x00000000);
        roundPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever the path is painted, so each path works as
        // an eraser inside the saved layer.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mLayerPaint.setXfermode(null);
    }

    protected void dispatchDraw(Canvas canvas) {
        if (mRadius > 0) {
            mRectF.set(0.0F, 0.0F, (float)canvas.getWidth(), (float)canvas.getHeight());
            // The erasing needs its own layer, because DST_OUT drawn straight onto the view's
            // canvas would also clear whatever lies beneath this view. Once the layer is saved,
            // the helpers are free to overwrite mRectF.
            canvas.saveLayer(mRectF, mLayerPaint, 31);
            super.dispatchDraw(canvas);
            if(mIsSend){
                drawTopLeft(canvas);
                drawBottomLeft(canvas);
                drawSendRight(canvas);
            }else{
                drawTopRight(canvas);
                drawBottomRight(canvas);
                drawReceiveLeft(canvas);
            }
            // Composites the masked layer back onto the canvas using mLayerPaint's normal
            // blending.
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }

    }
    /**
     * Erases the area between the top-left corner and a quarter circle of radius r: the path runs
     * up the left edge to the corner, along the top edge, and then arcs back from (r,0) to (0,r).
     */
    private void drawTopLeft(Canvas canvas){
        mPath.reset();
        mPath.moveTo(0,mRadius);
        mPath.lineTo( 0, 0);
        mPath.lineTo(mRadius, 0);
        mRectF.set(0,0,mRadius*2,mRadius*2);
        mPath.arcTo(mRectF,-90,-90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }
    /**
     * Same as the top-left case, mirrored: from (w,r) the arc sweeps back to (w-r,0).
     */
    private void drawTopRight(Canvas canvas){
        mPath.reset();
        int w = getWidth();
        mPath.moveTo(w -mRadius, 0);
        mPath.lineTo( w, 0);
        mPath.lineTo(w, mRadius);
        mRectF.set(w-mRadius*2,0,w,mRadius*2);
        mPath.arcTo(mRectF,0,-90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }
    /**
     * Bottom-left counterpart: the arc runs from (r,h) around to (0,h-r).
     */
    private void drawBottomLeft(Canvas canvas){
        mPath.reset();
        int height =getHeight();
        mPath.moveTo( 0 , height - mRadius);
        mPath.lineTo( 0 , height);
        mPath.lineTo( mRadius ,height);
        mRectF.set(0,height-mRadius*2,mRadius*2,height);
        mPath.arcTo(mRectF,90,90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }
    /**
     * Bottom-right counterpart: the arc runs from (w,h-r) around to (w-r,h).
     */
    private void drawBottomRight(Canvas canvas){
        mPath.reset();
        int height = getHeight();
        int w = getWidth();
        mPath.moveTo( w - mRadius , height);
        mPath.lineTo( w , height);
        mPath.lineTo( w,height - mRadius);
        mRectF.set(w-mRadius*2,height-mRadius*2,w,height);
        mPath.arcTo(mRectF,0 ,90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }
    /**
     * Erases a 2r-wide strip on the right edge, except for the bubble body and its tail. The inner
     * boundary leaves the bottom arc at x = w-r, rises to (w-r, 3.5r), goes out to the tip at (w,
     * 2.75r) and back to (w-r, 2r), then rounds the top corner. With r = 10, the body ends at x =
     * w-10 and the tail spans y 20 to 35, with its tip at y 27.5.
     */
    private void drawSendRight(Canvas canvas){
        mPath.reset();
        int w = getWidth();
        int height = getHeight();
        mPath.moveTo(w - mRadius*2,0);
        mPath.lineTo( w , 0);
        mPath.lineTo( w , height);
        mPath.lineTo(w - mRadius*2,height);
        mRectF.set(w-mRadius*3,height-mRadius*2,w-mRadius,height);
        mPath.arcTo(mRectF,90,-90);

        mPath.lineTo(w-mRadius,mRadius*3.5f);
        mPath.lineTo(w,mRadius*2.75f);
        mPath.lineTo(w-mRadius,mRadius*2);
        mPath.lineTo(w-mRadius,mRadius);

        mRectF.set(w-mRadius*3,0,w-mRadius,mRadius*2);
        mPath.arcTo(mRectF,0,-90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }
    /**
     * Mirror image for received messages: the strip is the left 2r, the body begins at x = r, and
     * the tail tip touches x = 0 at y = 2.75r.
     */
    private void drawReceiveLeft(Canvas canvas){
        mPath.reset();
        int height = getHeight();
        mPath.moveTo(mRadius*2, 0);
        mPath.lineTo( 0 , 0);
        mPath.lineTo( 0 , height);
        mPath.lineTo( mRadius*2,height);
        mRectF.set(mRadius,height-mRadius*2,mRadius*3,height);
        mPath.arcTo(mRectF,90 ,90);
        mPath.lineTo(mRadius,mRadius*3.5f);
        mPath.lineTo(0,mRadius*2.75f);
        mPath.lineTo(mRadius,mRadius*2);
        mPath.lineTo(mRadius,mRadius);
        mRectF.set(mRadius,0,mRadius*3,mRadius*2);
        mPath.arcTo(mRectF,180,90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }
}
