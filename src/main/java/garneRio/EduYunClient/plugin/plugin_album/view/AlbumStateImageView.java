/*
 * Draws an image cropped to fill the view (CENTER_CROP) and layers state overlays on top of it.
 * States 1 and 2 draw a dark mask. State 3 draws the mask, a ring and a pie-shaped progress
 * sector. When isIllegal is 1, it also draws a violation mask with centred text. setState,
 * setProgress and setIsIllegal only store fields and call invalidate, and onDraw reads them on the
 * next pass. The ring radius is set by setup, which runs in onSizeChanged, so no overlay is drawn
 * before the view is first sized. setImageUrl shows a cached bitmap or a placeholder, and applies
 * a downloaded bitmap only if its URL is still current.
 */
package garneRio.EduYunClient.plugin.plugin_album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class AlbumStateImageView extends ImageView {

    public AlbumStateImageView(Context context) {
        super(context);
        init();
    }

    public AlbumStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumStateImageView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 0 draws no state overlay. onDraw handles 1, 2 and 3, and any other value is treated like 0.
     */
    private int mState = 0;
    private int mProgress = 0;

    private static final int DEFAULT_STATE_COLOR = 0xbbffffff; //默认状态颜色
    private static final int DEFAULT_MARK_COLOR = 0x90000000;  //遮罩颜色
    private static final int DEFAULT_BORDER_COLOR = 0x99ffffff; //进度圆边颜色

    private static final int DEFAULT_BORDER_WIDTH = 2;
    private final Paint mPaint = new Paint(); //进度画笔
    private final TextPaint mTextPaint = new TextPaint();//文字画笔
    private final Path mPath = new Path();

    private final Paint mBorderPaint = new Paint();
    /**
     * Half of the common_dp_50 dimension, set by setup. While it is 0, onDraw returns before
     * drawing any overlay, including the violation mask.
     */
    private float radius = 0.0f;
    /**
     * Scratch rectangle reused by onDraw for the mask, the arc bounds and the violation mask, so
     * the value setup gives it is overwritten on every draw.
     */
    private final RectF mRect = new RectF();

    private final Paint mMarkPaint = new Paint();

    /**
     * 获取当前状态
     */
    public int getState() {
        return mState;
    }

    /**
     * 设置当前状态，3为加载进度状态
     */
    public void setState(int state) {
        if (mState != state) {
            mState = state;
            invalidate();
        }
    }

    /**
     * 获取当前进度值
     *
     * @return 当前状态的进度值
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * 设置进度(0-100)，并切换为加载进度状态
     */
    public void setProgress(int progress) {
        // Values outside 0..100 are dropped and the state stays unchanged. A valid value always
        // switches to state 3, e.g. setProgress(40) later draws a 144-degree sector.
        if (progress >= 0 && progress <= 100) {
            mState = 3;
            mProgress = progress;
            invalidate();
        }
    }

    private boolean mIsSelf;
    private int isIllegal = 0;
    private void init() {
        // Calls super directly because this class's setScaleType override ignores every call,
        // which keeps CENTER_CROP fixed.
        super.setScaleType(ScaleType.CENTER_CROP);
        mPaint.setAntiAlias(true);
        mPaint.setColor(DEFAULT_STATE_COLOR);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(DEFAULT_BORDER_COLOR);
        mBorderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);

        mMarkPaint.setAntiAlias(true);
        mMarkPaint.setColor(DEFAULT_MARK_COLOR);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getContext().getResources().getColor(android.R.color.white));
        mTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size));
    }

    /**
     * isIllegal 1 turns on the violation overlay. isSelf picks its mask: the semi-transparent
     * default when true, opaque black when false.
     */
    public void setIsIllegal(int isIllegal, boolean isSelf) {
        this.isIllegal = isIllegal;
        mIsSelf = isSelf;
        invalidate();
    }

    /**
     * Leaves mIsSelf as previously set, so the mask colour keeps the last isSelf value.
     */
    public void setIsIllegal(int isIllegal) {
        this.isIllegal = isIllegal;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0)
            return;
        switch (mState) {
            case 1:
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                mRect.set(getWidth() / 2 - radius, getHeight() / 2 - radius,
                        getWidth() / 2 + radius, getHeight() / 2 + radius);
                break;
            case 2:
                /**
                 * 背景
                 */
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                mRect.set(getWidth() / 2 - radius, getHeight() / 2 - radius,
                        getWidth() / 2 + radius, getHeight() / 2 + radius);
                break;
            case 3:
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                float cx = getWidth() / 2f, cy = getHeight() / 2f;
                canvas.drawCircle(cx, cy, radius, mBorderPaint);
                // Inset by 4 px so the filled sector sits inside the 2 px border ring.
                float innerRadius = radius - 4;
                mRect.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
                // Starts at 270 degrees (the top) and sweeps clockwise by the progress share of a
                // full turn. With useCenter true it draws a pie slice, e.g. 25 gives 90 degrees,
                // filling the top-right quarter.
                canvas.drawArc(mRect, 270, 360 * mProgress / 100f, true, mPaint);
                break;
        }
        if (isIllegal == 1) {
            mRect.set(0, 0, getWidth(), getHeight());
            if (mIsSelf) {
                mMarkPaint.setColor(DEFAULT_MARK_COLOR);
            } else {
                mMarkPaint.setColor(0xff000000);
            }
            canvas.drawRect(mRect, mMarkPaint);
            // Restores the default mask colour so the next draw's state masks are not left opaque.
            mMarkPaint.setColor(DEFAULT_MARK_COLOR);
            String str = "\r\r该图片\r\n涉嫌违规";
            // The wrap width is the measured width of the second text line, so StaticLayout breaks
            // the text into lines no wider than that. translate then centres the block using half
            // that width and half the layout height.
            int Width = (int) mTextPaint.measureText("涉嫌违规");
            StaticLayout layout = new StaticLayout(str, mTextPaint, Width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.save();
            canvas.translate(getWidth() / 2 - Width / 2,
                    getHeight() / 2 - layout.getHeight() / 2);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    private void setup() {
        // The ring size comes from a fixed dimension, not from w and h, so it is the same for
        // every view size.
        int dstWidth = (int) getContext().getResources().getDimension(R.dimen.common_dp_50);
        int dstHeight = (int) getContext().getResources().getDimension(R.dimen.common_dp_50);
        if (dstWidth > 0 && dstHeight > 0) {
            // Integer division happens before the float assignment, e.g. 150 px gives a radius of
            // 75.
            radius = dstWidth / 2;
            mRect.set(dstWidth / 2 - radius + 4, dstHeight / 2 - radius + 4,
                    dstWidth / 2 + radius - 4, dstHeight / 2 + radius - 4);
        } else {
            radius = 0.0f;
            mRect.setEmpty();
        }
        invalidate();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // 指定成CENTER_CROP
    }

    String mUrl;
    Drawable mDefaultDrawable = new ColorDrawable(0xFFDDDEDF);
    final ImageLoadListener imageLoadListener = new ImageLoadListener();
    /**
     * A null or empty URL clears mUrl and shows the grey placeholder. An unchanged URL does
     * nothing, so binding the same image again does not restart a download.
     */
    public void  setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            setImageDrawable(mDefaultDrawable);
        } else if (!url.equals(mUrl)){
            mUrl = url;
            Bitmap bm = FileCacheForImage.getInstance(getContext()).getBitmap(url);
            if (bm == null) {
                setImageDrawable(mDefaultDrawable);
                FileCacheForImage.DownloadImage(url, this, imageLoadListener);
            } else{
                setImageBitmap(bm);
            }
        }
    }

    private final class ImageLoadListener implements FileCacheForImage.ImageCacheListener {

        @Override
        public void onStarted(View view, String fileName) {
        }

        @Override
        public void onFailed(View view, String fileName) {

        }

        @Override
        public void onCompleted(View view, Bitmap bm, String fileName, String photourl) {
            // Drops results whose fileName no longer matches mUrl, e.g. after the view was rebound
            // to another image while a download was running.
            if (fileName.equals(mUrl)){
                setImageBitmap(bm);
            }
        }
    }
}
