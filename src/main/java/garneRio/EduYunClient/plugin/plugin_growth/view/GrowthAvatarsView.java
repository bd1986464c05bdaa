/*
 * Draws up to ten square images in a fixed grid inside one view, with no child views. setImageUrl
 * stores the URLs and takes each bitmap from FileCacheForImage, or starts a download whose
 * listener fills the URL-to-drawable map and redraws. setImageSize sets the cell side and gap and
 * recomputes every drawable's bounds. configureBounds gives each drawable whose size differs from
 * the cell a centre-crop Matrix kept in mMatrixs, which DrawDrawable applies while clipping to the
 * cell. One to five images sit in one row; six, seven to eight and nine to ten images put three,
 * four and five in the top row and the rest below.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.support.util.FileCacheForImage;

public class GrowthAvatarsView extends View{

    /**
     * Placeholder drawn in any cell whose URL is empty or whose bitmap is not loaded yet,
     * including after a failed download.
     */
    Drawable mDefaultDrawable;
    /**
     * Current URLs, at most ten after setParam; its size is the image count that drives measuring
     * and drawing.
     */
    List<String> mParamList;
    /**
     * Loaded drawables keyed by URL, so repeated URLs share one drawable.
     */
    Map<String, Drawable> mDrawables;
    /**
     * Centre-crop matrix for each drawable, keyed by the drawable object; drawables that already
     * fit their cell have no entry.
     */
    Map<Drawable, Matrix> mMatrixs;
    /**
     * Gap in pixels between neighbouring cells, both across and down.
     */
    int mSpace;
    /**
     * Side in pixels of each square cell; while it is 0, configureBounds does nothing and the view
     * measures as just its padding.
     */
    int mSingleSize;


    public GrowthAvatarsView(Context context) {
        super(context);
        mSpace = mSingleSize = 0;
    }

    public GrowthAvatarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = mSingleSize = 0;
    }

    public GrowthAvatarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpace = mSingleSize = 0;
    }

    /**
     * Returns null rather than throwing for any position outside the list, or before a list is
     * set; onDraw and the download listener rely on this.
     */
    public String getParam(int position) {
        if (mParamList == null) return null;
        if (position < 0 || position >= mParamList.size()) return null;
        return mParamList.get(position);
    }

    /**
     * Negative values are ignored, and an unchanged pair skips all work. A change rescales the
     * placeholder and every loaded drawable before relayout, because bounds and matrices depend on
     * the cell size.
     */
    public void setImageSize(int singleSize, int space) {
        if (singleSize < 0 || space < 0) return;
        if (mSingleSize != singleSize || mSpace != space) {
            mSingleSize = singleSize;
            mSpace = space;
            configureAllBounds();
            requestLayout();
        }
    }

    /**
     * Does work only when setParam reports a different list. Cached bitmaps become drawables at
     * once; the rest are downloaded and arrive through mImageLoadListener, which is given the
     * index so that a late result can be matched to its slot.
     */
    public void setImageUrl(List<String> params) {
        // Count before setParam replaces the list, used below to tell whether the measured size
        // can change.
        int oldSize = getImageSize();
        if (setParam(params)) {
            if (mDrawables == null) {
                mDrawables = new HashMap<>();
            }
            int size = getImageSize();
            for (int index = 0; index < size; ++index) {
                String param = mParamList.get(index);
                Bitmap bitmap = FileCacheForImage.getInstance(getContext()
                        .getApplicationContext()).getBitmap(param);
                if (bitmap == null) {
                    FileCacheForImage.DownloadImage(param, this, new mImageLoadListener(index));
                } else {
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    mDrawables.put(param, drawable);
                    configureBounds(drawable,mSingleSize,mSingleSize);
                }
            }

            // A different count changes the measured grid, so layout is requested; a single image
            // also requests layout, while any other same-count change only needs a redraw.
            if (getImageSize() == 1 || oldSize != getImageSize()) {
                requestLayout();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Replaces the stored URLs and returns whether anything changed. A null or empty list clears
     * everything unless it is already empty. Otherwise the list is cut to ten entries and compared
     * slot by slot, with null and empty strings counted as equal; for example, ["a", null] matches
     * a stored ["a", ""], so it returns false and nothing reloads.
     */
    private boolean setParam(List<String> params) {
        if (params == null || params.isEmpty()) {
            if (getImageSize() == 0) return false;
            if (mParamList != null) {
                mParamList.clear();
            }
            if (mDrawables != null) {
                mDrawables.clear();
            }
            // Matrices of the old drawables are dropped, but the placeholder's is kept, since the
            // placeholder stays in use and its bounds do not depend on the URLs.
            if (mMatrixs != null) {
                Matrix matrix = null;
                if (mDefaultDrawable != null) {
                    matrix = mMatrixs.get(mDefaultDrawable);
                }
                mMatrixs.clear();
                if (matrix != null) {
                    mMatrixs.put(mDefaultDrawable, matrix);
                }
            }
            return true;
        } else {
            // Entries beyond ten are ignored, because the grid layouts cover at most ten cells.
            int size = Math.min(params.size(), 10);
            boolean equals = false;
            if (mParamList != null && mParamList.size() == size) {
                equals = true;
                for (int index = 0; index < size; ++index) {
                    String param = params.get(index);
                    if (TextUtils.isEmpty(param)) {
                        if (!TextUtils.isEmpty(getParam(index))) {
                            equals = false;
                            break;
                        }
                    } else {
                        if (!param.equals(getParam(index))) {
                            equals = false;
                            break;
                        }
                    }
                }
            }
            if (equals) return false;

            if (mDrawables != null) {
                mDrawables.clear();
            }

            if (mMatrixs != null) {
                Matrix matrix = null;
                if (mDefaultDrawable != null) {
                    matrix = mMatrixs.get(mDefaultDrawable);
                }
                mMatrixs.clear();
                if (matrix != null) {
                    mMatrixs.put(mDefaultDrawable, matrix);
                }
            }

            if (mParamList == null) {
                mParamList = new ArrayList<>();
            } else {
                mParamList.clear();
            }
            // Copies the first size entries, so later changes to the caller's list do not affect
            // the view.
            mParamList.addAll(params.subList(0, size));
            return true;
        }
    }

    /**
     * Download callback bound to one slot. Start and failure are ignored, so a failed slot keeps
     * showing the placeholder.
     */
    private final class mImageLoadListener implements FileCacheForImage.ImageCacheListener {
        int index;
        mImageLoadListener(int index) {
            this.index = index;
        }

        @Override
        public void onStarted(View v, String imagePath) {

        }

        @Override
        public void onCompleted(View v, Bitmap bitmap, String imagePath, String tag) {
            // Drops the result if the slot now holds another URL, for example when setImageUrl was
            // called again before this download finished.
            if (imagePath.equals(getParam(index))) {
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                if (mDrawables == null) {
                    mDrawables = new HashMap<>();
                }
                mDrawables.put(imagePath, drawable);
                // Bounds use the current cell size; if that is still 0, nothing is set here and
                // setImageSize configures the drawable later.
                configureBounds(drawable,mSingleSize,mSingleSize);
                invalidate();
            }
        }

        @Override
        public void onFailed(View v, String imagePath) {

        }
    }

    /**
     * Re-applies bounds and matrices for the placeholder and every loaded drawable at the current
     * cell size.
     */
    private void configureAllBounds() {
        configureBounds(mDefaultDrawable,mSingleSize,mSingleSize);
        if (mDrawables != null) {
            for (Drawable drawable : mDrawables.values()) {
                configureBounds(drawable,mSingleSize,mSingleSize);
            }
        }
    }

    /**
     * The old placeholder's matrix is removed first, so mMatrixs keeps no entry for a drawable
     * that is no longer drawn.
     */
    public void setDefaultDrawable(Drawable drawable) {
        removeMatrix(mDefaultDrawable);
        mDefaultDrawable = drawable;
        configureBounds(mDefaultDrawable,mSingleSize,mSingleSize);
    }

    private void removeMatrix(Drawable drawable) {
        if (drawable != null && mMatrixs != null) {
            mMatrixs.remove(drawable);
        }
    }

    /**
     * 获取宽和高的测量大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are not applied: the size is padding plus the grid. For example, seven
        // images of 50 px with 5 px gaps give 4*50+3*5 = 215 wide and 2*50+5 = 105 high.
        int dw = getPaddingLeft() + getPaddingRight();
        int dh = getPaddingTop() + getPaddingBottom();
        dw += measureWidth();
        dh += measureHeight();
        setMeasuredDimension(dw, dh);
    }

    /**
     * Width of the widest row: one row of n cells for up to five images, otherwise the top row of
     * three, four or five cells; 0 when there are no images.
     */
    private int measureWidth() {
        int width = 0;
        switch (getImageSize()){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                width = mSingleSize * getImageSize() + mSpace *  (getImageSize() - 1);
                break;
            case 6:
                width = mSingleSize * 3 + mSpace * 2;
                break;
            case 7:
            case 8:
                width = mSingleSize * 4 + mSpace * 3;
                break;
            case 9:
            case 10:
                width = mSingleSize * 5 + mSpace * 4;
                break;
        }
        return width;
    }

    /**
     * One cell high for up to five images, and two rows plus one gap for six to ten.
     */
    private int measureHeight() {
        int height = 0;
        switch (getImageSize()){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: height = mSingleSize;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: height = mSingleSize * 2 + mSpace;
                break;
        }
        return height;
    }


    /**
     * 保存当前canvas(为了下面对其做移动和restore),并将画布移动到最初点
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getImageSize();
        // Nothing is drawn without URLs, even when a placeholder is set.
        if (size == 0) return;
        int sc = canvas.getSaveCount();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Each cell draws the drawable loaded for its URL, falling back to the placeholder when
        // the URL is empty or still loading.
        for (int position = 0; position < size; ++position) {
            Drawable drawable = null;
            String param = getParam(position);
            if (!TextUtils.isEmpty(param) && mDrawables != null) {
                drawable = mDrawables.get(param);
            }
            if (drawable == null) {
                drawable = mDefaultDrawable;
            }
            DrawDrawable(canvas,drawable,position);
        }
        // Restores to the count taken before save, undoing the padding offset.
        canvas.restoreToCount(sc);
    }

    /**
     * Draws one cell inside its own save and restore, so the cell offset, clip and matrix never
     * carry over to the next position. The clip hides the parts of a centre-cropped image that
     * overflow the cell.
     */
    private void DrawDrawable(Canvas canvas,Drawable drawable,int position) {
        if (drawable == null) return;
        int sc = canvas.getSaveCount();
        canvas.save();
        translateDraw(canvas,position);
        canvas.clipRect(0, 0, mSingleSize, mSingleSize);
        if (mMatrixs != null) {
            Matrix matrix = mMatrixs.get(drawable);
            if (matrix != null) {
                canvas.concat(matrix);
            }
        }
        drawable.draw(canvas);
        canvas.restoreToCount(sc);
    }

    /**
     * Moves the canvas to the top-left corner of a cell, measured from cell 0. For example, with
     * seven images, position 5 is in the second row at x = 1*(size+space), y = size+space.
     * Position 0, and so a single image, needs no move.
     */
    private void translateDraw(Canvas canvas,int position) {
        if (position == 0) return;
        int x = 0, y = 0;
        switch (getImageSize()){
            case 2:
            case 3:
            case 4:
            case 5:
                x = 0 + 1 * position * (mSingleSize + mSpace);
                canvas.translate(x,y);
                break;
            case 6:
                switch (position) {
                    case 1:
                    case 2:
                        x = 0 + 1 * position * (mSingleSize + mSpace);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        y = 0 + 1 * (mSingleSize + mSpace);
                        x = 0 + 1 * (position - 3)  * (mSingleSize + mSpace);
                        break;
                }
                canvas.translate(x,y);
                break;
            case 7:
            case 8:
                switch (position) {
                    case 1:
                    case 2:
                    case 3:
                        x = 0 + 1 * position * (mSingleSize + mSpace);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        y = 0 + 1 * (mSingleSize + mSpace);
                        x = 0 + 1 * (position - 4)  * (mSingleSize + mSpace);
                        break;
                }
                canvas.translate(x,y);
                break;
            case 9:
            case 10:
                switch (position) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        x = 0 + 1 * position * (mSingleSize + mSpace);
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        y = 0 + 1 * (mSingleSize + mSpace);
                        x = 0 + 1 * (position - 5)  * (mSingleSize + mSpace);
                        break;
                }
                canvas.translate(x,y);
                break;
        }
    }


    /**
     * 设置Drawable的边界和Matrix
     */
    private void configureBounds(Drawable d, int vWidth, int vHeight) {
        // Skipped for a null drawable, or before a positive cell size is known.
        if (d == null || vWidth <= 0 || vHeight <= 0) return;

        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();

        // A drawable fits when each intrinsic dimension is either unknown (negative) or equal to
        // the cell. Fitting or sizeless drawables are stretched to the cell and lose any matrix.
        boolean fits = (dWidth < 0 || vWidth == dWidth) && (dHeight < 0 || vHeight == dHeight);
        if (dWidth <= 0 || dHeight <= 0 || fits) {
            d.setBounds(0, 0, vWidth, vHeight);
            if (mMatrixs != null && mMatrixs.get(d) != null) {
                mMatrixs.remove(d);
            }
        } else {
            // Otherwise the drawable keeps its own size, and the matrix scales it by the larger of
            // the two cell-to-image ratios so that it covers the cell, then centres the overflow.
            // For example, a 400x200 image in a 100 px cell gets scale 0.5 and dx = (100-200)*0.5
            // = -50.
            d.setBounds(0, 0, dWidth, dHeight);
            Matrix mDrawMatrix = new Matrix();
            // We need to do the scaling ourself, so have the drawable
            // use its native size.
            // Compute the scale factor.
            float scaleX, scaleY;
            float dx = 0, dy = 0;
            // Scale in Y-dimension if needed.
            if (dWidth * vHeight > vWidth * dHeight) {
                scaleY = (float) vHeight / dHeight;
                scaleX = scaleY;
                // Center in X.
                dx = (vWidth - dWidth * scaleX) * 0.5f;
            }
            // Scale in X-dimension if needed.
            else {
                scaleX = (float) vWidth / dWidth;
                scaleY = scaleX;
                // Center in Y.
                dy = (vHeight - dHeight * scaleY) * 0.5f;

            }


            mDrawMatrix.setScale(scaleX, scaleY);
            // postTranslate applies the offset after the scale, so dx and dy are in cell pixels;
            // adding 0.5 before the int cast rounds them.
            mDrawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

            if (mMatrixs == null) {
                mMatrixs = new HashMap<>();
            }
            mMatrixs.put(d, mDrawMatrix);
        }


    }


    /**
     * Image count, 0 before any URLs are set.
     */
    public int getImageSize() {
        if (mParamList == null) return 0;
        return mParamList.size();
    }

    @Override
    public void setVisibility(int v) {
        // Passes the new visibility on to every loaded drawable and to the placeholder, without
        // restarting them.
        super.setVisibility(v);
        if (mDrawables != null) {
            for (Drawable d : mDrawables.values()) {
                d.setVisible(v == VISIBLE, false);
            }
        }
        if (mDefaultDrawable != null) {
            mDefaultDrawable.setVisible(v == VISIBLE, false);
        }

    }
    @Override
    protected void onAttachedToWindow() {
        // On attach, the drawables take the view's current visibility; on detach they are all
        // marked hidden.
        super.onAttachedToWindow();
        if (mDrawables != null) {
            for (Drawable d : mDrawables.values()) {
                d.setVisible(getVisibility() == VISIBLE, false);
            }
        }
        if (mDefaultDrawable != null) {
            mDefaultDrawable.setVisible(getVisibility() == VISIBLE,false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDrawables != null) {
            for (Drawable d : mDrawables.values()) {
                d.setVisible(false, false);
            }
        }
        if (mDefaultDrawable != null) {
            mDefaultDrawable.setVisible(false,false);
        }
    }

}
