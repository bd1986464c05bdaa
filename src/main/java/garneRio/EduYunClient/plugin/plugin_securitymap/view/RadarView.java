/*
 * Draws three evenly spaced orange rings. While searching is on, a line from the centre sweeps
 * round because each draw posts another one 40 ms later. setSearching(false) stops the sweep at
 * the next draw, since that draw posts nothing further.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Rings with a sweeping line that turns while a device is being searched for. */
public class RadarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean searching;
    private float angle;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(255, 140, 0));
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        invalidate();
    }

    public boolean isSearching() {
        return searching;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is the smaller half-side less 2 px, keeping the outer stroke inside the view; the
        // rings sit at r/3, 2r/3 and r.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - 2;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3, paint);
        }
        if (searching) {
            double a = Math.toRadians(angle);
            canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), paint);
            // 6 degrees per frame and 40 ms per frame give one full turn every 60 frames, which is
            // 2.4 s.
            angle = (angle + 6) % 360;
            postInvalidateDelayed(40);
        }
    }
}
