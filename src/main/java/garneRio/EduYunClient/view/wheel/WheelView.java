/*
 * Draws a wheel of texts from an AbstractWheelTextAdapter and turns it with vertical drags. Touch
 * moves add to mOffset, and each half row crossed calls turn, which changes mCurrentItem and wraps
 * or stops at the ends. onDraw paints the rows around mCurrentItem, shifted by mOffset. Setting an
 * adapter resets the current item and the offset to zero.
 */
package garneRio.EduYunClient.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of texts: five rows show, the middle one is the current item. Dragging turns it
 * row by row; on release it settles on the nearest row. Cyclic wheels wrap at both ends.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private AbstractWheelTextAdapter mAdapter;
    /**
     * Index of the middle row. It stays within 0 to count-1 because turn only stores such values.
     */
    private int mCurrentItem;
    private boolean mCyclic;
    private boolean mShowShadow = true;
    private float mLastY;
    /**
     * Vertical drag in pixels not yet turned into whole rows. It stays within about half a row
     * either way, and it shifts every drawn row.
     */
    private float mOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadow = new Paint();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setShowShadow(boolean show) {
        mShowShadow = show;
    }

    private int rowHeight() {
        // Without an adapter, a row is 40 dp, so measuring works before one is set.
        return mAdapter == null ? (int) (40 * getResources().getDisplayMetrics().density) : mAdapter.height();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall plus padding: 80 px rows and 10 px padding at each edge give 420.
        int height = rowHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel ignores touches, which also keeps turn from wrapping by a count of zero.
        if (count() == 0)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                int h = rowHeight();
                // Dragging up past half a row moves to the next item and shifts the offset back by
                // a row. With h at 40, an offset of -25 turns once and becomes 15.
                while (mOffset <= -h / 2f && turn(1))
                    mOffset += h;
                while (mOffset >= h / 2f && turn(-1))
                    mOffset -= h;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rows already turn at the half-row mark, so clearing the offset on release
                // settles on the nearest row.
                mOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the current item by step; false at an end of a wheel that is not cyclic. */
    private boolean turn(int step) {
        int next = mCurrentItem + step, n = count();
        // Wraps both ways: with 12 items, -1 becomes 11 and 12 becomes 0.
        if (mCyclic)
            next = (next % n + n) % n;
        else if (next < 0 || next >= n) {
            // Clearing the offset here pins the drag at the first or last item.
            mOffset = 0;
            return false;
        }
        mCurrentItem = next;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count(), h = rowHeight();
        if (n == 0)
            return;
        // Top of the middle row: two rows below the top padding, moved by the current drag.
        float centerTop = getPaddingTop() + h * (VISIBLE_ITEMS / 2) + mOffset;
        mPaint.setTextSize(mAdapter.textSize());
        mPaint.setTypeface(mAdapter.bold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Only the horizontal part of gravity counts; any value other than left or right centres
        // the text.
        int g = mAdapter.gravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        mPaint.setTextAlign(g == Gravity.LEFT ? Paint.Align.LEFT : g == Gravity.RIGHT ? Paint.Align.RIGHT : Paint.Align.CENTER);
        float x = g == Gravity.LEFT ? getPaddingLeft() : g == Gravity.RIGHT ? getWidth() - getPaddingRight() : getWidth() / 2f;
        // Paints seven rows, one beyond each visible edge, so a row sliding in during a drag is
        // already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mCurrentItem + i;
            if (mCyclic)
                index = (index % n + n) % n;
            else if (index < 0 || index >= n)
                continue;
            mPaint.setColor(i == 0 ? mAdapter.textColorCenter() : mAdapter.textColor());
            float top = centerTop + i * h;
            // Centres the text in its row: ascent is negative, so subtracting half of descent plus
            // ascent lowers the baseline to the middle.
            float baseline = top + h / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
            CharSequence text = mAdapter.text(index);
            canvas.drawText(text == null ? "" : text.toString(), x, baseline, mPaint);
        }
        if (mShowShadow) {
            // Fades translucent white to clear over two rows' height at the top and at the bottom,
            // so the middle row stands out.
            int band = h * 2;
            mShadow.setShader(new LinearGradient(0, 0, 0, band, 0xAAFFFFFF, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), band, mShadow);
            mShadow.setShader(new LinearGradient(0, getHeight() - band, 0, getHeight(), Color.TRANSPARENT, 0xAAFFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - band, getWidth(), getHeight(), mShadow);
        }
    }
}
