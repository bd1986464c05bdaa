/*
 * Renders a square avatar that shows either one user image loaded by URL or a collage of three to
 * nine group images in rows, with its four corners cut round. setUserUrl and setGroupUrls take
 * bitmaps from FileCacheForImage's cache or start downloads, and ImageLoadListener applies a
 * finished download only if its URL is still current. Group URLs are stored as Param entries that
 * hold the URL, its loaded drawable and a center-crop matrix. onSizeChanged fixes the side length,
 * spacing and corner radius and recomputes every tile's bounds. onDraw draws the ImageView content
 * into an offscreen layer, paints the tiles over it in group mode, then erases the corners.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.FileCacheForImage;

public class GroupAvatar extends AppCompatImageView {
    private String mUrl;
    /**
     * Side of the drawn square, the smaller of width and height; it stays 0 until the first
     * layout, and while it is 0 onDraw draws nothing and getImageSize returns 0.
     */
    private int mSize = 0;
    /**
     * Corner radius, set to a tenth of mSize in onSizeChanged, so 30 for a 300 pixel view.
     */
    private float mRadius = 0;

    /**
     * Scratch objects rebuilt on each use; the corner methods overwrite mRectF after saveLayer has
     * used it, so onDraw sets it again every time.
     */
    private final Path mPath = new Path();
    /**
     * Because of DST_OUT, whatever this paint fills is cleared to transparent in the layer; the
     * opaque color only supplies full alpha, so nothing white is drawn.
     */
    private final Paint roundPaint = new Paint();
    /**
     * A null xfermode lets the offscreen layer blend normally onto the canvas when onDraw restores
     * it.
     */
    private final Paint mLayerPaint = new Paint();
    final RectF mRectF = new RectF();

    /**
     * When true, onDraw paints the tiles and showGroup clears mUrl.
     */
    private boolean mShowGroup = false;
    /**
     * Holds either nothing or three to nine entries, because setParam fills it only from lists of
     * at least three and setGroupUrls clears it for shorter ones; its size picks the layout.
     */
    final List<Param> mParamList = new ArrayList<>();
    /**
     * Center-crop matrix shared by every tile that falls back to mHeadDefaultDrawable, recomputed
     * by configureHeadDefaultBound.
     */
    final Matrix mHeadMatrix = new Matrix();
    Drawable mHeadDefaultDrawable;
    Drawable mGroupDefaultDrawable;
    Drawable mGroupbackDrawable;

    /**
     * Returns null for an out-of-range index, so a stale listener index or an empty list cannot
     * throw.
     */
    private Param getParam(int i) {
        if (i >= 0 && i < mParamList.size()) {
            return mParamList.get(i);
        }
        return null;
    }

    // The scale type is fixed to CENTER_CROP in init().
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    public GroupAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GroupAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupAvatar(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Calls the superclass directly because this class's own setScaleType ignores every call.
        super.setScaleType(ScaleType.CENTER_CROP);

        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mLayerPaint.setXfermode(null);
    }

    /**
     * Resets only the state; the displayed drawable and the tile list stay as they are and no
     * redraw is requested.
     */
    public void clearAllUrls() {
        mUrl = null;
        mShowGroup = false;
    }

    /**
     * With mUrl null, a pending user download is dropped in onCompleted, and the next setUserUrl
     * reloads even an unchanged URL.
     */
    public void clearUserUrl() {
        mUrl = null;
    }

    public void setUserUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            setImageDrawable(mHeadDefaultDrawable);
        } else {
            // An unchanged URL skips both the cache lookup and the download, leaving the current
            // image in place.
            if (TextUtils.isEmpty(mUrl) || !mUrl.equals(url)) {
                mUrl = url;
                FileCacheForImage bitmapByUrl = FileCacheForImage.getInstance(getContext().getApplicationContext());
                Bitmap bitmap = bitmapByUrl.getBitmap(url);
                if (bitmap == null) {
                    // Index 0 with false marks a user-image download; mHeadDefaultDrawable is
                    // shown until onCompleted swaps in the bitmap.
                    FileCacheForImage.DownloadImage(url, GroupAvatar.this, new ImageLoadListener(0, false));
                    setImageDrawable(mHeadDefaultDrawable);
                } else {
                    setImageBitmap(bitmap);
                }
            }
        }
        // Leaves group mode and redraws only if group mode was on before, so the tiles disappear.
        showGroup(false, mShowGroup);
    }

    public void setGroupUrls(List<String> urls) {
        boolean show = true;
        // With fewer than three URLs the tile list is emptied, so onDraw paints no tiles and only
        // mGroupDefaultDrawable shows.
        if (urls == null || urls.size() < 3) {
            int originSize = mParamList.size();
            mParamList.clear();
            setImageDrawable(mGroupDefaultDrawable);
            // A redraw is skipped only when group mode was already on and the list already held
            // fewer than three entries, that is, when nothing visible changes.
            if (!mShowGroup || originSize >= 3) {
                show = true;
            } else {
                show = false;
            }
            showGroup(true, show);
            return;
        }
        // False means the first nine URLs match the stored ones, so existing drawables and pending
        // downloads are kept.
        boolean change = setParam(urls);
        if (change) {
            // Tile size depends on the number of entries, so the shared default matrix must be
            // recomputed before the tiles are filled.
            configureHeadDefaultBound();
            int urlCount = getImageCount();
            for (int i = 0; i < urlCount; i++) {
                Param param = mParamList.get(i);
                String url = param.param;
                if (!TextUtils.isEmpty(url)) {
                    FileCacheForImage bitmapByUrl = FileCacheForImage.getInstance(getContext().getApplicationContext());
                    Bitmap bitmap = bitmapByUrl.getBitmap(url);
                    if (bitmap == null) {
                        // Passing the tile index lets onCompleted find the entry again and check
                        // that it still holds this URL.
                        FileCacheForImage.DownloadImage(url, GroupAvatar.this, new ImageLoadListener(i, true));
                    } else {
                        param.drawable = new BitmapDrawable(getResources(), bitmap);
                        // Does nothing while mSize is 0; onSizeChanged then calls
                        // configureAllBounds to set the bounds later.
                        configureBounds(param, getImageSize(), getImageSize());
                    }
                }
            }
        }
        // mGroupbackDrawable becomes the ImageView content, which super.onDraw paints beneath the
        // tiles.
        setImageDrawable(mGroupbackDrawable);
        // Redraws only when the list changed; tiles that finish downloading invalidate on their
        // own.
        showGroup(true, change);
    }

    public void showGroup(boolean show) {
        showGroup(show, false);
    }

    /**
     * The refresh flag alone decides whether invalidate is called; turning group mode on also
     * drops any user URL.
     */
    public void showGroup(boolean show, boolean refresh) {
        mShowGroup = show;
        if (mShowGroup) {
            clearUserUrl();
        }
        if (refresh) {
            invalidate();
        }
    }

    public void setUserDefaultDrawable(Drawable drawable) {
        if (mHeadDefaultDrawable != drawable) {
            mHeadDefaultDrawable = drawable;
            // The new drawable needs fresh bounds and a fresh mHeadMatrix for the current tile
            // size.
            configureHeadDefaultBound();
        }
    }

    public void setGroupDefaultDrawable(Drawable drawable) {
        mGroupDefaultDrawable = drawable;
    }

    public void setGroupBackDrawable(Drawable drawable) {
        mGroupbackDrawable = drawable;
    }

    /**
     * The first drawable is the fallback shown when fewer than three URLs are given, the second
     * the background behind the tiles.
     */
    public void setGroupDefaultDrawable(Drawable head, Drawable group) {
        mGroupDefaultDrawable = head;
        mGroupbackDrawable = group;
    }

    /**
     * Keeps at most 9 URLs. It returns false when the first entries match the stored ones index by
     * index and in number. Null and empty are treated as equal here.
     */
    private boolean setParam(List<String> param) {
        // Short lists are rejected here as well, so the tile list never holds one or two entries.
        if (param == null || param.size() < 3) {
            return false;
        }
        // Entries past the ninth are dropped; twelve URLs keep nine.
        int maxIndex = Math.min(param.size(), 9);

        // Equal sizes are needed too, so a longer or shorter list counts as a change even when the
        // shared prefix matches.
        boolean equal = mParamList.size() == maxIndex;
        for (int i = 0; i < maxIndex; i++) {
            Param p = getParam(i);
            if (p == null) {
                equal = false;
                break;
            }
            String str = param.get(i);
            if (TextUtils.isEmpty(str)) {
                if (!TextUtils.isEmpty(p.param)) {
                    equal = false;
                    break;
                }
            } else {
                if (!str.equals(p.param)) {
                    equal = false;
                    break;
                }
            }
        }
        if (equal) {
            return false;
        }
        // A change rebuilds every entry, discarding all loaded drawables and matrices, including
        // ones whose URL did not change.
        mParamList.clear();
        for (int i = 0; i < maxIndex; i++) {
            mParamList.add(new Param(param.get(i)));
        }
        return true;
    }

    /**
     * Builds a center-crop transform that scales the source to cover the destination and centers
     * the overflow. Example: a 200 by 100 source into 135 by 135 gets scale 1.35 and dx -67.5,
     * translated by -67.
     */
    private Matrix getMatrix(int srcWidth, int srcHeight, int desWidth, int desHeight, Matrix dst) {
        // An empty source or a same-size source needs no transform, so dst is reset to identity; a
        // null dst is returned as null.
        if (srcWidth <= 0 || srcHeight <= 0 || (srcWidth == desWidth && srcHeight == desHeight)) {
            if (dst != null) {
                dst.set(null);
            }
            return dst;
        }
        if (dst == null) {
            dst = new Matrix();
        } else {
            dst.set(null);
        }
        float scale;
        float dx = 0, dy = 0;
        // Cross-multiplying compares the two aspect ratios without division; a wider source scales
        // to the height and is shifted left.
        if (srcWidth * desHeight > desWidth * srcHeight) {
            scale = (float) desHeight / srcHeight;
            dx = (desWidth - srcWidth * scale) * 0.5f;
        } else {
            scale = (float) desWidth / srcWidth;
            dy = (desHeight - srcHeight * scale) * 0.5f;
        }
        dst.setScale(scale, scale);
        // Offsets are rounded to whole pixels before translating.
        dst.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        return dst;
    }

    private void configureAllBounds() {
        // The tile size depends on mSize, so the shared default bounds and every tile are
        // recomputed after a resize.
        configureHeadDefaultBound();

        if (mParamList.size() > 0) {
            int size = getImageSize();
            for (Param param : mParamList) {
                configureBounds(param, size, size);
            }
        }
    }

    /**
     * Gap between tiles and around the edge: 10 for a 300 pixel view.
     */
    private float getSpace() {
        return mSize / 30f;
    }

    /**
     * Two columns for three or four images, three for five to nine, leaving one gap on each side
     * and between columns. Example with 300: (300-30)/2 = 135 and (300-40)/3 rounded = 87.
     */
    private int getImageSize() {
        if (mSize > 0) {
            switch (getImageCount()) {
                case 3:
                case 4:
                    return (int) ((mSize - getSpace() * 3) / 2f + 0.5f);
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    return (int) ((mSize - getSpace() * 4) / 3f + 0.5f);
                // With no tiles the whole square is used.
                default:
                    return mSize;
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout nothing is drawn, not even the ImageView content.
        if (mSize <= 0) {
            return;
        }
        mRectF.set(0, 0, mSize, mSize);
        final int saveCount = canvas.getSaveCount();

        canvas.save();
        // Drawing into an offscreen layer makes the corner erasure clear only this view's pixels
        // instead of the window behind it.
        canvas.saveLayer(mRectF, mLayerPaint, Canvas.ALL_SAVE_FLAG);

        super.onDraw(canvas);

        if (mShowGroup) {
            int count = getImageCount();
            // The list holds either no entries or at least three, so this skips the tiles when no
            // group URLs are set.
            if (count >= 3) {
                int canvasSaveCount = canvas.getSaveCount();
                canvas.save();
                // Shifts every tile by one gap so translateDraw can place tiles relative to the
                // inner edge.
                canvas.translate(getSpace(), getSpace());
                Drawable drawable = null;
                for (int i = 0; i < count; i++) {
                    drawable = null;
                    Param p = getParam(i);
                    if (p != null) {
                        drawable = p.drawable;
                    }
                    // A tile whose image has not loaded yet shows the default head drawable.
                    if (drawable == null) {
                        drawable = mHeadDefaultDrawable;
                    }
                    DrawDrawable(canvas, drawable, i);
                }
                canvas.restoreToCount(canvasSaveCount);
            }
        }

        // Drawn last so the corners are erased from both the ImageView content and the tiles.
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);

        // Restores past both save and saveLayer, compositing the layer onto the canvas.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Traces the region between the corner point and the quarter circle of radius mRadius; filling
     * it with roundPaint rounds that corner. The other three corners mirror this.
     */
    private void drawTopLeft(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(0, mRadius);
        mPath.lineTo(0, 0);
        mPath.lineTo(mRadius, 0);
        mRectF.set(0, 0, mRadius * 2, mRadius * 2);
        // Sweeps counterclockwise from the top of the circle at (mRadius, 0) to its left side at
        // (0, mRadius), closing the corner region.
        mPath.arcTo(mRectF, -90, -90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    private void drawTopRight(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(mSize - mRadius, 0);
        mPath.lineTo(mSize, 0);
        mPath.lineTo(mSize, mRadius);
        mRectF.set(mSize - mRadius * 2, 0, mSize, mRadius * 2);
        mPath.arcTo(mRectF, 0, -90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    private void drawBottomLeft(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(0, mSize - mRadius);
        mPath.lineTo(0, mSize);
        mPath.lineTo(mRadius, mSize);
        mRectF.set(0, mSize - mRadius * 2, mRadius * 2, mSize);
        mPath.arcTo(mRectF, 90, 90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    private void drawBottomRight(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(mSize - mRadius, mSize);
        mPath.lineTo(mSize, mSize);
        mPath.lineTo(mSize, mSize - mRadius);
        mRectF.set(mSize - mRadius * 2, mSize - mRadius * 2, mSize, mSize);
        mPath.arcTo(mRectF, 0, 90);
        mPath.close();
        canvas.drawPath(mPath, roundPaint);
    }

    /**
     * Draws one tile within its own save so the translate, clip and matrix do not leak into the
     * next tile.
     */
    private void DrawDrawable(Canvas canvas, Drawable drawable, int i) {
        if (drawable == null) {
            return;
        }
        int saveCount = canvas.getSaveCount();
        canvas.save();

        translateDraw(canvas, i);
        // Clipping to the tile square crops whatever the center-crop matrix scaled past the tile
        // edges.
        canvas.clipRect(0, 0, getImageSize(), getImageSize());
        // The default drawable is shared by many tiles, so it uses the shared matrix rather than
        // the entry's own.
        if (mHeadDefaultDrawable != null && drawable == mHeadDefaultDrawable) {
            canvas.concat(mHeadMatrix);
        } else {
            Param param = getParam(i);
            if (param != null) {
                // A null matrix means the drawable's bounds already equal the tile size.
                if (param.matrix != null) {
                    canvas.concat(param.matrix);
                }
            }
        }

        drawable.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Offsets are relative to the one-gap margin set in onDraw; index 0 in the four and nine
     * layouts stays at that origin.
     */
    private void translateDraw(Canvas canvas, int i) {
        switch (getImageCount()) {
            // One image on top shifted right by half the leftover width, then two below. Example
            // with 300: (300-135-20)/2 = 72.5.
            case 3:
                switch (i) {
                    case 0:
                        canvas.translate((mSize - getImageSize() - getSpace() * 2) / 2f, 0);
                        return;
                    case 1:
                        canvas.translate(0, getImageSize() + getSpace());
                        return;
                    case 2:
                        canvas.translate(getImageSize() + getSpace(), getImageSize() + getSpace());
                        return;
                }
                return;
            // A plain two by two grid.
            case 4:
                switch (i) {
                    case 1:
                        canvas.translate(getImageSize() + getSpace(), 0);
                        break;
                    case 2:
                        canvas.translate(0, getImageSize() + getSpace());
                        break;
                    case 3:
                        canvas.translate(getImageSize() + getSpace(), getImageSize() + getSpace());
                        break;
                }
                return;
            case 5:
                // Two centered tiles above three, with both rows centered vertically. Example with
                // 300: (300-174-30)/2 = 48, so the rows start 58 and 155 down.
                float top53 = (mSize - getImageSize() * 2 - getSpace() * 3) / 2f;
                switch (i) {
                    case 0:
                        canvas.translate(top53, top53);
                        return;
                    case 1:
                        canvas.translate(getImageSize() + getSpace() + top53, top53);
                        return;
                    case 2:
                        canvas.translate(0, getImageSize() + getSpace() + top53);
                        return;
                    case 3:
                        canvas.translate(getImageSize() + getSpace(), getImageSize() + getSpace() + top53);
                        return;
                    case 4:
                        canvas.translate(getImageSize() * 2 + getSpace() * 2, getImageSize() + getSpace() + top53);
                        return;
                }
                return;
            case 6:
                // Two full rows of three, shifted down by the same 48 to center them vertically.
                float top6 = (mSize - getImageSize() * 2 - getSpace() * 3) / 2f;
                switch (i) {
                    case 0:
                        canvas.translate(0, top6);
                        return;
                    case 1:
                        canvas.translate(getImageSize() + getSpace(), top6);
                        return;
                    case 2:
                        canvas.translate(getImageSize() * 2 + getSpace() * 2, top6);
                        return;
                    case 3:
                        canvas.translate(0, getImageSize() + getSpace() + top6);
                        return;
                    case 4:
                        canvas.translate(getImageSize() + getSpace(), getImageSize() + getSpace() + top6);
                        return;
                    case 5:
                        canvas.translate(getImageSize() * 2 + getSpace() * 2, getImageSize() + getSpace() + top6);
                        return;
                }
                return;
            case 7:
                // One tile in the middle column on top, then two full rows of three.
                float size7 = getImageSize() + getSpace();
                switch (i) {
                    case 0:
                        canvas.translate(size7, 0);
                        return;
                    case 1:
                        canvas.translate(0, size7);
                        return;
                    case 2:
                        canvas.translate(size7, size7);
                        return;
                    case 3:
                        canvas.translate(size7 * 2, size7);
                        return;
                    case 4:
                        canvas.translate(0, size7 * 2);
                        return;
                    case 5:
                        canvas.translate(size7, size7 * 2);
                        return;
                    case 6:
                        canvas.translate(size7 * 2, size7 * 2);
                        return;
                }
                break;
            case 8:
                // Two tiles on top centered horizontally by the same offset, then two full rows of
                // three.
                float left8 = (mSize - getImageSize() * 2 - getSpace() * 3) / 2f;
                float size8 = getImageSize() + getSpace();
                switch (i) {
                    case 0:
                        canvas.translate(left8, 0);
                        return;
                    case 1:
                        canvas.translate(left8 + size8, 0);
                        return;
                    case 2:
                        canvas.translate(0, size8);
                        return;
                    case 3:
                        canvas.translate(size8, size8);
                        return;
                    case 4:
                        canvas.translate(size8 * 2, size8);
                        return;
                    case 5:
                        canvas.translate(0, size8 * 2);
                        return;
                    case 6:
                        canvas.translate(size8, size8 * 2);
                        return;
                    case 7:
                        canvas.translate(size8 * 2, size8 * 2);
                        return;
                }
                break;
            case 9:
                // A full three by three grid, stepping by one tile plus one gap.
                float size9 = getImageSize() + getSpace();
                switch (i) {
                    case 0:
                        canvas.translate(0, 0);
                        return;
                    case 1:
                        canvas.translate(size9, 0);
                        return;
                    case 2:
                        canvas.translate(size9 * 2, 0);
                        return;
                    case 3:
                        canvas.translate(0, size9);
                        return;
                    case 4:
                        canvas.translate(size9, size9);
                        return;
                    case 5:
                        canvas.translate(size9 * 2, size9);
                        return;
                    case 6:
                        canvas.translate(0, size9 * 2);
                        return;
                    case 7:
                        canvas.translate(size9, size9 * 2);
                        return;
                    case 8:
                        canvas.translate(size9 * 2, size9 * 2);
                        return;
                }
                break;
        }
    }

    /**
     * Does nothing until a drawable is loaded and the tile size is known.
     */
    private void configureBounds(Param param, int width, int height) {
        if (param == null || param.drawable == null || width <= 0 || height <= 0) {
            return;
        }
        int drawableWidth = param.drawable.getIntrinsicWidth();
        int drawableHeight = param.drawable.getIntrinsicHeight();
        // A drawable with its own differing size keeps its natural bounds and is fitted by a
        // center-crop matrix.
        if (drawableWidth > 0 && drawableHeight > 0 && (drawableWidth != width || drawableHeight != height)) {
            param.drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            param.matrix = getMatrix(drawableWidth, drawableHeight, width, height, param.matrix);
        } else {
            // A drawable without intrinsic size, or one already tile-sized, is simply stretched
            // over the tile.
            param.drawable.setBounds(0, 0, width, height);
            param.matrix = null;
        }
    }

    private void configureHeadDefaultBound() {
        if (mHeadDefaultDrawable == null) {
            return;
        }
        int size = getImageSize();
        // Before layout or with an empty tile list the size is 0 and the old bounds are kept.
        if (size <= 0) {
            return;
        }
        int drawableWidth = mHeadDefaultDrawable.getIntrinsicWidth();
        int drawableHeight = mHeadDefaultDrawable.getIntrinsicHeight();
        if (drawableWidth > 0 && drawableHeight > 0 && (drawableWidth != size || drawableHeight != size)) {
            mHeadDefaultDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
            getMatrix(drawableWidth, drawableHeight, size, size, mHeadMatrix);
        } else {
            mHeadDefaultDrawable.setBounds(0, 0, size, size);
            mHeadMatrix.set(null);
        }
    }

    /**
     * Also picks the layout in getImageSize and translateDraw.
     */
    public int getImageCount() {
        return mParamList.size();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The smaller side is used so the square fits inside a non-square view.
        mSize = Math.min(w, h);

        if (mSize > 0) {
            mRadius = mSize / 10f;
            configureAllBounds();
            invalidate();
        }
    }

    /**
     * Writes a finished download back into the tile at index when param is true, otherwise into
     * the single user image.
     */
    private final class ImageLoadListener implements FileCacheForImage.ImageCacheListener {
        int index;
        boolean param;

        ImageLoadListener(int i, boolean p) {
            index = i;
            param = p;
        }

        @Override
        public void onStarted(View v, String url) {

        }

        @Override
        public void onCompleted(View v, Bitmap bitmap, String url, String path) {
            if (param) {
                Param p = getParam(index);
                // The list may have been rebuilt since the download started, so the bitmap is used
                // only if that slot still holds this URL.
                if (p != null && url.equals(p.param)) {
                    p.drawable = new BitmapDrawable(getResources(), bitmap);
                    configureBounds(p, getImageSize(), getImageSize());
                    invalidate();
                }
            } else {
                // Skips the bitmap if another URL was set since, or if group mode cleared mUrl.
                if (url.equals(mUrl)) {
                    setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void onFailed(View v, String url) {

        }
    }

    /**
     * One group tile: its URL, the drawable once loaded (null until then), and the center-crop
     * matrix, which is null when no scaling is needed.
     */
    protected static final class Param {
        public final String param;
        public Drawable drawable;
        public Matrix matrix;

        Param(String str) {
            param = str;
        }
    }
}
