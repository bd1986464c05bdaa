/*
 * Draws the overlay for a chat video, chosen by mState: a ring with a play triangle, a download
 * progress pie, or a failure bitmap. Size changes run setup, which derives the ring radius from
 * the width, and onDraw draws nothing while that radius is 0. setProgress, normalState and
 * setState change the state and request a redraw.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

/**
 * 消息记录视频播放按钮
 */
public class ChatVideoState extends View{

    public static final int STATE_NORMAL = 0;//normal
    public static final int STATE_PROGRESS = 1; //下载progress
    public static final int STATE_SEND_FAIL = 2;//发送失败
    public static final int STATE_DOWNLOAD_FAIL = 3;//下载失败
    /**
     * Starts at -1, which matches no case, so nothing is drawn until a state is set.
     */
    private int mState = -1;
    private int mProgress = 0;
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private final Paint mBorderPaint = new Paint();
    private static final int DEFAULT_STATE_COLOR = 0xBBFFFFFF;
    private static final int DEFAULT_BORDER_COLOR = 0x99FFFFFF;
    private static final int DEFAULT_BORDER_WIDTH = 2;
    private float radius = 0.0f;
    private RectF mRect = new RectF();

    public ChatVideoState(Context context) {
        super(context);
        init();
    }

    public ChatVideoState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public ChatVideoState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Values outside 0..100 are ignored entirely and leave the state unchanged; a valid value also
     * switches to the progress state.
     */
    public void setProgress(int progress){
        if(progress < 0 || progress > 100){
            return;
        }
        mState = STATE_PROGRESS;
        mProgress = progress;
        invalidate();
    }
    public void normalState(){
        if(mState != STATE_NORMAL){
            mState = STATE_NORMAL;
            invalidate();
        }
    }
    /**
     * Has no range check, and a value matching none of the constants draws nothing.
     */
    public void setState(int state){
        mState = state;
        invalidate();
    }

    public int getState() {
        return mState;
    }

    public int getProgress() {
        return mProgress;
    }

    private void init(){
        mPaint.setAntiAlias(true);
        mPaint.setColor(DEFAULT_STATE_COLOR);
        mPaint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size));//正文文字大小

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(DEFAULT_BORDER_COLOR);
        mBorderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stays zero until onSizeChanged has run setup with a positive size.
        if(radius <= 0){
            return;
        }
        switch (mState){
            case STATE_NORMAL:
                float x = getWidth()/2f;
                float y = getHeight()/2f;
                canvas.drawCircle(x,y,radius, mBorderPaint);
                mPath.reset();
                // Draws a right-pointing triangle with its tip half a radius right of the centre
                // and its base a third of a radius left of it; with radius 30 the points are
                // (x+15,y), (x-10,y+10) and (x-10,y-10).
                mPath.moveTo(x+radius/2,y);
                mPath.lineTo(x-radius/3, radius/3+y);
                mPath.lineTo(x-radius/3,y-radius/3);
                mPath.close();
                canvas.drawPath(mPath,mPaint);
                break;
            case STATE_PROGRESS:
                x = getWidth()/2f;
                y = getHeight()/2f;
                canvas.drawCircle(x,y,radius, mBorderPaint);
                // Insets the pie 4 pixels inside the ring so it does not cover the border.
                float tempR = radius-4;
                mRect.set(x-tempR, y-tempR, x+tempR,y+tempR);
                // An angle of 270 is 12 o'clock and the sweep runs clockwise, so progress 25 gives
                // 90 degrees and fills to 3 o'clock; useCenter true makes the fill a wedge.
                float sweepAngle = mProgress*360f/100;
                canvas.drawArc(mRect,270,sweepAngle,true, mPaint);
                break;
            case STATE_SEND_FAIL:
                Resources resources = getContext().getResources();
                // Decodes the bitmap on every draw and draws it at its own size from the top-left
                // corner; both failure states use the same drawable.
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.video_chatpage_nosend_button);
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
                break;
            case STATE_DOWNLOAD_FAIL:
                resources = getContext().getResources();
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.video_chatpage_nosend_button);
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    private void setup(){
        int w = getWidth();
        int h = getHeight();
        if(w > 0 && h > 0){
            // Uses integer division before the conversion, so a width of 101 gives a radius of 50;
            // the height is not considered.
            radius = w/2;
            float tempR = radius-4;
            mRect.set(w/2-tempR,h/2-tempR,w/2+tempR,h/2+tempR);
        }else{
            // A zero radius makes onDraw skip all drawing.
            radius = 0;
            mRect.setEmpty();
        }
        invalidate();
    }
}
