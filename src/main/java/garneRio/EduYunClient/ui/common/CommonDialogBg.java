/*
 * Draws a red right triangle over the top-left corner of a LinearLayout, on top of its children.
 * The path and paint are built once in init from the dialog_red color and from dimension
 * resources, and dispatchDraw paints them after the children are drawn.
 */
package garneRio.EduYunClient.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import garneRio.EduYunClient.R;

public class CommonDialogBg extends LinearLayout {
    private final Paint mRedPaint;
    private final Path mPath;

    public CommonDialogBg(Context context) {
        super(context);
        this.mPath = new Path();
        this.mRedPaint = new Paint();
        init();
    }


    public CommonDialogBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mPath = new Path();
        this.mRedPaint = new Paint();
        init();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonDialogBg(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.mPath = new Path();
        this.mRedPaint = new Paint();
        init();
    }

    /**
     * Delegates with a defStyle of 0, so init runs here through the three-argument constructor.
     */
    public CommonDialogBg(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    private void init() {
        mRedPaint.setAntiAlias(true);
        Resources res = getContext().getResources();
        mRedPaint.setColor(res.getColor(R.color.dialog_red));
        // The vertices are (0,0), (0, common_dp_30) and (common_dp_40, 0) in pixels, so the legs
        // run 30dp down the left edge and 40dp along the top edge.
        mPath.moveTo(0f, 0f);
        mPath.lineTo(0f, res.getDimensionPixelSize(R.dimen.common_dp_30));
        mPath.lineTo(res.getDimensionPixelSize(R.dimen.common_dp_40), 0f);
        mPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The triangle is drawn after super.dispatchDraw, so it sits above any child views in that
        // corner.
        super.dispatchDraw(canvas);
        canvas.drawPath(mPath, mRedPaint);
    }
}
