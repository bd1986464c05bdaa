/*
 * Shows a horizontal dark menu of text items as a popup centred above an anchor view, with rounded
 * corners and a small downward pointer at its bottom middle. The constructor lays out one
 * fixed-size TextView per menu string, separated by 1-pixel dividers, and measures the row once so
 * show can centre it. show records a caller-supplied object, which onClick passes back with the
 * tapped index before dismissing. The shape is cut in TextMenuLayout.dispatchDraw by erasing
 * pixels from an offscreen layer, and the transparent window background lets those areas show what
 * lies beneath.
 */
package garneRio.EduYunClient.support.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ResourcesUtil;

public class TextPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Shared by all instances and filled lazily with 48dp by getWindowHeight; it is both each
     * item's height and the upward offset used by show.
     */
    private static int viewheight;
    private onClickText listener;
    private final int[] mLocation = new int[2];//屏幕位置
    /**
     * Object from the last show call, returned unchanged to the listener on click.
     */
    private Object mParam;
    private int viewwidth = 0;

    public TextPopupWindow(Context context,String[] menu,onClickText listener) {
        super(context);
        if(menu==null||menu.length==0){
            throw new Error("menus null");
        }
        this.listener = listener;
        LinearLayout view = new TextMenuLayout(context);
        ResourcesUtil util = ResourcesUtil.getInstance(context);
        int height = TextPopupWindow.getWindowHeight(context);
        // Bottom padding of 8dp matches the 8dp cut radius, keeping text above the band that
        // TextMenuLayout trims into the pointer.
        int bottom = util.get_dimen_dp_int(8);
        float textsize = util.get_dimen_size("small_textsize");
        int width = util.get_dimen_dp_int(70);
        // Tag i records each item's position for onClick; a divider follows every item, so three
        // items add six children.
        for (int i=0,length=menu.length;i<length;i++){
            TextView tv = getView(context,bottom,textsize,width,height);
            tv.setText(menu[i]);
            tv.setTag(i);
            tv.setOnClickListener(this);
            view.addView(tv);
            view.addView(getDividerView(context, 0xFF5D6160, height));
        }
        // Dropping the last child removes the trailing divider, so with three items five children
        // remain and dividers sit only between items.
        view.removeViewAt(view.getChildCount() - 1);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(view);
        setFocusable(true);
        setAnimationStyle(R.style.anim_growth_text_menu);
        // Measuring with 0 specs (UNSPECIFIED) yields the natural row width before the popup is
        // ever shown; show centres with it.
        view.measure(0,0);
        viewwidth = view.getMeasuredWidth();
    }

    private TextView getView(Context context,int bottom,float textsize,int width,int height) {
        TextView v = new TextView(context);
        v.setPadding(0, 0, 0, bottom);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        v.setTextColor(android.graphics.Color.WHITE);
        v.setGravity(android.view.Gravity.CENTER);
        v.setSingleLine();
        StateListDrawable style = new StateListDrawable();
        // Pressed is listed first because StateListDrawable uses the first matching state set; the
        // empty set matches every state and acts as the default.
        style.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xff393a3a));
        style.addState(new int[]{}, new ColorDrawable(0xff292a2a));
        v.setBackgroundDrawable(style);
        v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return v;
    }

    private View getDividerView(Context context, int color, int height) {
        View view = new View(context);
        view.setBackgroundColor(color);
        view.setLayoutParams(new LinearLayout.LayoutParams(1, height));
        return view;
    }

    public static int getWindowHeight(Context context) {
        if (viewheight == 0) {
            ResourcesUtil util = ResourcesUtil.getInstance(context);
            viewheight = util.get_dimen_dp_int(48);
        }
        return viewheight;
    }

    @Override
    public void onClick(View v) {
        // The tag is the index set in the constructor; the popup dismisses even when no listener
        // is set.
        Integer i = (Integer) v.getTag();
        if(i!=null&&listener!=null) {
            listener.click(i,mParam);
        }
        dismiss();
    }

    public void show(View anchor,Object param) {
        mParam = param;
        anchor.getLocationOnScreen(mLocation);
        // Centres over the anchor: an anchor at x 100, width 60, and a 140-pixel popup give 100 +
        // (60 - 140) / 2 = 60; negative results are clamped to the left screen edge.
        int x = mLocation[0] + (anchor.getWidth() - viewwidth) / 2;
        if(x<0) x = 0;
        // The top sits one item height above the anchor's top, placing the popup directly over it.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, mLocation[1] - viewheight);
    }



    public interface onClickText {
        void click(int index, Object param);
    }

    private static class TextMenuLayout extends LinearLayout {

        private float mRadius = 0;
        final RectF mRectF = new RectF();
        private final Path mPath = new Path();
        private final Paint roundPaint = new Paint();
        private final Paint mLayerPaint = new Paint();

        public TextMenuLayout(Context context) {
            super(context);
            init();
        }

        public TextMenuLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TextMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public TextMenuLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        private void init() {
            setOrientation(LinearLayout.HORIZONTAL);
            mRadius = ResourcesUtil.getInstance(getContext()).get_dimen_dp(8);
            roundPaint.setAntiAlias(true);
            // DST_OUT erases destination pixels wherever a path is filled, so each corner draw
            // cuts the shape instead of painting on it.
            roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            mLayerPaint.setXfermode(null);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            mRectF.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // The offscreen layer confines erasing to the children just drawn; restore then
            // composites the trimmed result.
            canvas.saveLayer(mRectF, mLayerPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            drawTopLeft(canvas);
            drawTopRight(canvas);
            drawBottomLeft(canvas);
            drawBottomRight(canvas);
            canvas.restore();
        }

        /**
         * Fills the area between the corner and a quarter circle of radius mRadius, erasing pixels
         * outside the rounded top-left corner.
         */
        private void drawTopLeft(Canvas canvas) {
            mPath.reset();
            mPath.moveTo(0, mRadius);
            mPath.lineTo(0, 0);
            mPath.lineTo(mRadius, 0);
            mRectF.set(0, 0, mRadius * 2, mRadius * 2);
            mPath.arcTo(mRectF, -90, -90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }

        private void drawTopRight(Canvas canvas) {
            mPath.reset();
            int width = getWidth();
            mPath.moveTo(width - mRadius, 0);
            mPath.lineTo(width, 0);
            mPath.lineTo(width, mRadius);
            mRectF.set(width - mRadius * 2, 0, width, mRadius * 2);
            mPath.arcTo(mRectF, 0, -90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }

        private void drawBottomLeft(Canvas canvas) {
            // The first shape erases the left half of the bottom band mRadius high, with a
            // 45-degree edge forming the pointer's left side; the second rounds the body's corner,
            // which now ends mRadius above the bottom.
            float height = getHeight();
            float width = getWidth()/2f;
            mPath.reset();
            mPath.moveTo(0, height);
            mPath.lineTo(width, height);
            mPath.lineTo(width - mRadius,height - mRadius);
            mPath.lineTo(0, height - mRadius);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);

            mPath.reset();
            mPath.moveTo(0, height - mRadius * 2);
            mPath.lineTo(0, height - mRadius);
            mPath.lineTo(mRadius, height - mRadius);
            mRectF.set(0, height - mRadius * 3, mRadius * 2, height - mRadius);
            mPath.arcTo(mRectF, 90, 90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }

        private void drawBottomRight(Canvas canvas) {
            float height = getHeight();
            float fwidth = getWidth();
            float width = fwidth/2f;
            mPath.reset();
            // Mirrors the left side, leaving in the bottom band only a triangle at (w/2 - r, h -
            // r), (w/2 + r, h - r) and (w/2, h); with r = 8 the pointer is 16 pixels wide.
            mPath.moveTo(width + mRadius, height - mRadius);
            mPath.lineTo(width, height);
            mPath.lineTo(fwidth + 0.5f,height );
            mPath.lineTo(fwidth +0.5f, height - mRadius);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);

            mPath.reset();
            mPath.moveTo(fwidth - mRadius, height - mRadius);
            mPath.lineTo(fwidth, height -mRadius);
            mPath.lineTo(fwidth, height - mRadius * 2);
            mRectF.set(fwidth - mRadius * 2, height - mRadius * 3, fwidth, height - mRadius);
            mPath.arcTo(mRectF, 0, 90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }
    }
}
