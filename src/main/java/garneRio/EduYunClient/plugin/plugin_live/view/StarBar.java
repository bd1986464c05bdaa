/*
 * Draws five stars sized to fit the view and fills as many as the mark covers. setStarMark clamps
 * the mark and, in integer mode, rounds it up. A touch on a clickable bar turns the x position
 * into a mark through that same method.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 五颗星的评分条：mark 为 0-5 颗星，整数模式下向上取整
 */
public class StarBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean integerMark = true;
    private float starMark;

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntegerMark(boolean integerMark) {
        // Doesn't re-round the current mark; it affects only later setStarMark calls.
        this.integerMark = integerMark;
        invalidate();
    }

    public void setStarMark(float mark) {
        mark = Math.max(0, Math.min(5, mark));
        // For example, 3.2 becomes 4 in integer mode, 7 becomes 5 and -1 becomes 0.
        starMark = integerMark ? (float) Math.ceil(mark) : mark;
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    /** When clickable, a touch sets the mark to the star under it. */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (!isClickable())
            return super.onTouchEvent(event);
        // Each star cell is square: the smaller of the height and a fifth of the width.
        float size = Math.min(getHeight(), getWidth() / 5f);
        // Skipped while the view has no size; with size 40, x = 95 gives ceil(2.375) = 3 stars, a
        // touch past the fifth cell clamps to 5, and the left edge gives 0.
        if (size > 0)
            setStarMark((float) Math.ceil(event.getX() / size));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / 5f);
        for (int i = 0; i < 5; i++) {
            // Star i fills when i < starMark, so a fractional mark of 2.5 fills three stars.
            paint.setColor(i < starMark ? 0xFFFF9800 : 0xFFDDDDDD);
            Path star = new Path();
            float cx = size * i + size / 2, cy = size / 2, r = size / 2;
            for (int k = 0; k < 10; k++) {
                double a = Math.PI / 5 * k - Math.PI / 2;
                // Ten points alternate between the outer radius and an inner radius of r/2.5, 36
                // degrees apart, starting straight up.
                float rr = k % 2 == 0 ? r : r / 2.5f;
                float x = cx + (float) (rr * Math.cos(a)), y = cy + (float) (rr * Math.sin(a));
                if (k == 0)
                    star.moveTo(x, y);
                else
                    star.lineTo(x, y);
            }
            star.close();
            canvas.drawPath(star, paint);
        }
    }
}
