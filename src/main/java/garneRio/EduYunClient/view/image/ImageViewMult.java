package garneRio.EduYunClient.view.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * A view that draws several pictures (urls or local paths) in one canvas. A subclass lays them
 * out: it says where picture index sits (setRect, padding included), how large a cell is, and
 * draws each picture. A picture still loading is drawn with mDefaultDrawable. Tapping a picture
 * reports its index and url to the OnImageClickListener.
 */
public abstract class ImageViewMult extends View {

    /** One picture: its url or path, and once loaded its drawable and cell matrix. */
    public static class Param {
        public String param;
        public Drawable drawable;
        public Matrix matrix;

        Param(String param) {
            this.param = param;
        }
    }

    public interface OnImageClickListener {
        void onClick(ImageViewMult view, int position, String param);
    }

    /** Scratch rect of the picture setRect was last asked for. */
    protected final Rect mRect = new Rect();
    protected Drawable mDefaultDrawable;
    private final List<Param> mParams = new ArrayList<>();
    private boolean mPaths;
    private OnImageClickListener mListener;
    private int mDownIndex = -1;

    public ImageViewMult(Context context) {
        super(context);
    }

    public ImageViewMult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewMult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public ImageViewMult(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Sets mRect to where picture index is drawn (empty when there is none). */
    protected abstract void setRect(int index);

    protected abstract int getImageWidth(int index);

    protected abstract int getImageHeight(int index);

    /** The set of pictures changed. */
    protected abstract void invalidate_this();

    /** Picture index has loaded. */
    protected abstract void invalidate_index(int index);

    protected abstract void configureDefauleDrawableBounds();

    /** Draws picture index; the canvas is already moved past the padding. */
    protected abstract void DrawDrawable(Canvas canvas, int index);

    /** How many pictures the view shows at most. */
    protected abstract int getMultSize();

    public int getImageSize() {
        return mParams.size();
    }

    public Param getParam(int index) {
        return index >= 0 && index < mParams.size() ? mParams.get(index) : null;
    }

    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
        configureDefauleDrawableBounds();
        invalidate();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mListener = listener;
    }

    public void setImageUrl(List<String> urls) {
        setImages(urls, false);
    }

    public void setImagePath(List<String> paths) {
        setImages(paths, true);
    }

    /** The first picture as loaded, or null while it loads. */
    public Bitmap getFirstBitmap() {
        Param param = getParam(0);
        if (param != null && param.drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) param.drawable).getBitmap();
        return null;
    }

    /** A list equal to the one shown (same texts, same kind) changes nothing. */
    private void setImages(List<String> list, boolean paths) {
        int size = list == null ? 0 : Math.min(list.size(), getMultSize());
        if (paths == mPaths && size == mParams.size()) {
            boolean same = true;
            for (int i = 0; i < size && same; i++)
                same = TextUtils.equals(list.get(i), mParams.get(i).param);
            if (same)
                return;
        }
        mPaths = paths;
        mParams.clear();
        for (int i = 0; i < size; i++)
            mParams.add(new Param(list.get(i)));
        for (int i = 0; i < size; i++)
            load(i, mParams.get(i));
        invalidate_this();
        invalidate();
    }

    private void load(final int index, final Param param) {
        if (TextUtils.isEmpty(param.param))
            return;
        FileCacheForImage.ImageCacheListener listener = new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onStarted(View view, String url) {
            }

            @Override
            public void onFailed(View view, String url) {
            }

            @Override
            public void onCompleted(View view, Bitmap bitmap, String url, String filePath) {
                if (getParam(index) != param)
                    return;
                param.drawable = new BitmapDrawable(getResources(), bitmap);
                configureBounds(index);
                invalidate_index(index);
            }
        };
        if (mPaths) {
            FileCacheForImage.DecodeBitmap(this, param.param, listener);
            return;
        }
        Bitmap bitmap = FileCacheForImage.getInstance(getContext()).getBitmap(param.param);
        if (bitmap == null) {
            FileCacheForImage.DownloadImage(param.param, this, listener);
        } else {
            param.drawable = new BitmapDrawable(getResources(), bitmap);
            configureBounds(index);
        }
    }

    protected void configureAllBounds() {
        for (int i = 0; i < mParams.size(); i++)
            configureBounds(i);
    }

    /**
     * A lone picture keeps its own size (the subclass scales it); several are cropped to fill
     * their cells, centred.
     */
    private void configureBounds(int index) {
        Param param = getParam(index);
        if (param == null || param.drawable == null)
            return;
        Drawable drawable = param.drawable;
        int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        int w = getImageWidth(index), h = getImageHeight(index);
        if (getImageSize() == 1) {
            drawable.setBounds(0, 0, Math.max(dw, 0), Math.max(dh, 0));
            param.matrix = null;
        } else if (dw <= 0 || dh <= 0) {
            drawable.setBounds(0, 0, w, h);
            param.matrix = null;
        } else {
            drawable.setBounds(0, 0, dw, dh);
            if (param.matrix == null)
                param.matrix = new Matrix();
            getMatrix(drawable, param.matrix, w, h);
        }
    }

    /** Sets matrix to scale the drawable's bounds so they cover width x height, centred. */
    protected void getMatrix(Drawable drawable, Matrix matrix, int width, int height) {
        matrix.reset();
        Rect bounds = drawable.getBounds();
        int dw = bounds.width(), dh = bounds.height();
        if (dw <= 0 || dh <= 0 || width <= 0 || height <= 0)
            return;
        float scale, dx = 0, dy = 0;
        if (dw * height > width * dh) {
            scale = (float) height / dh;
            dx = (width - dw * scale) * 0.5f;
        } else {
            scale = (float) width / dw;
            dy = (height - dh * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (int i = 0; i < mParams.size(); i++)
            DrawDrawable(canvas, i);
        canvas.restoreToCount(count);
    }

    private int indexAt(float x, float y) {
        for (int i = 0; i < mParams.size(); i++) {
            setRect(i);
            if (mRect.contains((int) x, (int) y))
                return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || !isEnabled())
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownIndex = indexAt(event.getX(), event.getY());
                return mDownIndex >= 0 || super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                int index = indexAt(event.getX(), event.getY());
                if (index >= 0 && index == mDownIndex) {
                    mDownIndex = -1;
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    mListener.onClick(this, index, mParams.get(index).param);
                    return true;
                }
                mDownIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownIndex = -1;
                break;
        }
        return mDownIndex >= 0 || super.onTouchEvent(event);
    }
}
