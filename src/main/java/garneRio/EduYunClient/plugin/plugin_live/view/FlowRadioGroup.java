/*
 * Lays out the group's visible children left to right and wraps to a new row when the next child
 * would pass the right padding edge. onMeasure and onLayout apply the same wrapping rule, so
 * measured size and placement agree.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose children flow into as many rows as they need.
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width available inside the padding; children that are GONE take no space in either pass.
        int max = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, row = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > 0 test keeps the first child on its row even when it is wider than max, so
            // an oversized child never leaves an empty row above it.
            if (x > 0 && x + w > max) {
                x = 0;
                y += row;
                row = 0;
            }
            // For example, with max 300 and widths 120, 120, 120, the third child wraps, width
            // ends at 240, and the height is the first row's tallest child plus the second row's.
            x += w;
            width = Math.max(width, x);
            row = Math.max(row, h);
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + row + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right edge in the group's own coordinates, so the wrap test matches
        // onMeasure's with x offset by the left padding.
        int max = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), row = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > max) {
                x = getPaddingLeft();
                y += row;
                row = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            row = Math.max(row, h);
        }
    }
}
