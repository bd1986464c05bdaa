/*
 * Adds equal gaps of offset pixels around every item of a grid RecyclerView and, when a divider
 * drawable is given, paints those gaps with it. getItemOffsets reserves the space: each item gets
 * right and bottom gaps, and items in the first column and first row also get left and top gaps,
 * so the outer border matches the inner ones. onDraw fills the same strips, relying on the column
 * count that getItemOffsets caches during layout.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SimpleGridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int offset = 0;// 间距
    /**
     * Cached column count: 0 means it has not been read yet, and the first getItemOffsets call
     * with a positive offset fills it in.
     */
    private int mSpanCount = 0;

    public SimpleGridItemDecoration(int offset) {
        this.offset = offset;
    }

    public SimpleGridItemDecoration(Drawable divider, int offset) {
        mDivider = divider;
        this.offset = offset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn without a divider or with a zero offset; with only an offset, the
        // reserved gaps stay empty.
        if (mDivider != null && offset > 0) {
            drawHorizontal(c, parent);
            drawVertical(c, parent);
        }
    }

    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int position = params.getViewLayoutPosition();
            int left, right;

            // First-column strips extend left by offset, and every strip extends right by offset,
            // so they also cover the corner squares where horizontal and vertical gaps cross.
            if (isFistColumn(position)) {
                left = child.getLeft() - params.leftMargin - offset;
            } else {
                left = child.getLeft() - params.leftMargin;
            }
            right = child.getRight() + params.rightMargin + offset;

            if (isFistRow(position)) {
                final int top = child.getTop() - params.topMargin;
                // Strip above a first-row item: bottom is computed as top minus offset, so the two
                // are passed to setBounds swapped to keep the upper edge first.
                final int bottom = top - offset;
                mDivider.setBounds(left, bottom, right, top);
                mDivider.draw(c);
            }
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + offset;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int position = params.getViewLayoutPosition();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            // Items in the first column also get a strip along their left edge, covering the left
            // gap reserved by getItemOffsets.
            if (isFistColumn(position)) {
                final int left = child.getLeft() - params.leftMargin;
                final int right = left - offset;
                mDivider.setBounds(right, top, left, bottom);
                mDivider.draw(c);
            }
            final int left = child.getRight() + params.rightMargin;
            final int right = left + offset;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private boolean isFistRow(int position) {
        return position < mSpanCount;
    }

    private boolean isFistColumn(int position) {
        // For example, with 3 columns, positions 0, 3 and 6 are first column. A column count of 0
        // here would throw ArithmeticException, which is why drawing depends on getItemOffsets
        // having run.
        return position % mSpanCount == 0;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (offset > 0) {
            // The column count is read once and kept, so a later change to the layout manager's
            // span count is not picked up.
            if (mSpanCount == 0) {
                mSpanCount = getSpanCount(parent);
            }
            // 第一列额外留出左边距，第一行额外留出上边距
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams())
                    .getViewLayoutPosition();
            // For example, with 3 columns and offset 10, position 0 gets (10,10,10,10), position 3
            // gets (10,0,10,10) and position 4 gets (0,0,10,10).
            outRect.set(isFistColumn(position) ? offset : 0, isFistRow(position) ? offset : 0,
                    offset, offset);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

}
