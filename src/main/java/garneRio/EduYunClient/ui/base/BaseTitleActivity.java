/*
 * Wraps the view or layout given to setContentView in a BaseLayout with a title bar. Setters for
 * its left, middle and right slots reuse the views already there and fit text to the available
 * width. setContentView builds the layout, reads default text sizes in contentInit, and then calls
 * the subclass's initTitle, so the title setters work only from initTitle onwards; before that,
 * mBaseLayout is null. A layout-change listener compares old and new bottoms and reports the
 * keyboard opening or closing through onKeyboardPopListener. fitsSystemWindows decides both the
 * BaseLayout mode and whether the status bar is opaque white or translucent.
 */
package garneRio.EduYunClient.ui.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.BaseLayout;
import garneRio.EduYunClient.support.layout.TitleBar;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public abstract class BaseTitleActivity extends BaseActivity implements TitleBar.BarClickListener, View.OnLayoutChangeListener {

    private BaseLayout mBaseLayout;

    private int mDefualtTitleTextSize = 0;
    private int mDefualtLeftTextSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // On M and later, fitting layouts get an opaque white bar with dark icons; otherwise,
            // from KitKat on, the status bar turns translucent and content draws under it.
            if (fitsSystemWindows() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public final void setContentView(int layoutResID) {
        mBaseLayout = new BaseLayout(this, layoutResID,fitsSystemWindows());
        super.setContentView(mBaseLayout);
        contentInit();
        initTitle();
        mBaseLayout.addOnLayoutChangeListener(this);
    }

    @Override
    public final void setContentView(View view) {
        mBaseLayout = new BaseLayout(this, view,fitsSystemWindows());
        super.setContentView(mBaseLayout);
        contentInit();
        initTitle();
        mBaseLayout.addOnLayoutChangeListener(this);
    }

    /**
     * The threshold in pixels; it stays 0 until the first usable layout change computes it.
     */
    private int mKeyBoardFlag = 0;//键盘高度判定基准

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A zero bottom means there is no earlier or current layout to compare, so nothing is
        // reported.
        if (oldBottom != 0 && bottom != 0) {
            if (mKeyBoardFlag == 0) {
                int screenSize;
                // Portrait takes the larger screen side and landscape the smaller, so both give
                // the screen height. For example, 1080x1920 in portrait gives 1920 / 3 = 640. The
                // value is computed once and then kept.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenSize = Math.max(ScreenlUtil.getScreenHeight(BaseTitleActivity.this),
                            ScreenlUtil.getScreenWidth(BaseTitleActivity.this));
                } else {
                    screenSize = Math.min(ScreenlUtil.getScreenHeight(BaseTitleActivity.this),
                            ScreenlUtil.getScreenWidth(BaseTitleActivity.this));
                }
                mKeyBoardFlag = screenSize / 3;
            }
            //新的底部坐标小于原来的底部坐标做处理
            if ((oldBottom - bottom) > mKeyBoardFlag) {
                // If the bottom moves up by more than the threshold, the keyboard is reported
                // open; for example, 1920 to 1100 is 820, which is more than 640. A move down by
                // as much reports it closed, and smaller changes report nothing.
                onKeyboardPopListener(true);
            } else if ((bottom - oldBottom) > mKeyBoardFlag) {
                onKeyboardPopListener(false);
            }
        }
    }

    /**
     * An empty hook for subclasses.
     */
    protected void onKeyboardPopListener(boolean isOpen) {
    }

    @Override
    protected void onDestroy() {
        if (mBaseLayout != null) {
            // Removes the listener added in setContentView; the layout is null if no content view
            // was ever set.
            mBaseLayout.removeOnLayoutChangeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Called from setContentView once the layout and default text sizes are ready.
     */
    public abstract void initTitle();


    public void setTitleLeft(final View left) {
        mBaseLayout.setTitleLeft(left);
    }

    public void setDefaultBack() {
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.backgray);
        // Duplicate parent state lets the title slot's pressed look show on the icon.
        back.setDuplicateParentStateEnabled(true);
        setTitleLeft(back);
    }

    public void setTitleRightImage(int res) {
        // A resource of 0 clears the right slot.
        if (res == 0) {
            setTitleRight((View) null);
            return;
        }
        View view = mBaseLayout.getRightView();
        ImageView image;
        // An ImageView already in the slot is reused; any other view is replaced.
        if (view instanceof ImageView) {
            image = (ImageView) view;
        } else {
            image = new ImageView(this);
            image.setDuplicateParentStateEnabled(true);
            setTitleRight(image);
        }
        image.setImageResource(res);
    }

    public void setTitleRight(final View right) {
        mBaseLayout.setTitleRight(right);
    }

    public void setTitleRight(CharSequence str) {
        // Null or empty text clears the slot.
        if (TextUtils.isEmpty(str)) {
            mBaseLayout.setTitleRight(null);
            return;
        }
        View view = mBaseLayout.getRightView();
        TextView text;
        if (view instanceof TextView) {
            text = (TextView) view;
        } else {
            text = new TextView(this);
            text.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setDuplicateParentStateEnabled(true);
            text.setMaxLines(1);
            mBaseLayout.setTitleRight(text);
        }
        // Fitted to the left slot's maximum width and the medium default size, the same limits
        // setTitleLeft uses.
        adjustTvTextSize(text, mBaseLayout.getTitleBarLeftMaxWidth(), str, mDefualtLeftTextSize);
    }

    public void setTitleLeft(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            mBaseLayout.setTitleLeft(null);
            return;
        }
        View view = mBaseLayout.getLeftView();
        TextView text;
        // An existing TextView is reused; any other view is replaced by a new single-line one
        // whose colour follows a colour state list.
        if (view instanceof TextView) {
            text = (TextView) view;
        } else {
            text = new TextView(this);
            text.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setDuplicateParentStateEnabled(true);
            text.setMaxLines(1);
            mBaseLayout.setTitleLeft(text);
        }
        adjustTvTextSize(text, mBaseLayout.getTitleBarLeftMaxWidth(), str, mDefualtLeftTextSize);
    }


    public void setTitleMiddle(final View middle) {
        mBaseLayout.setTitleMiddle(middle);
    }

    public void setTitleMiddle(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            mBaseLayout.setTitleMiddle(null);
            return;
        }
        View view = mBaseLayout.getMidView();
        TextView text;
        if (view instanceof TextView) {
            text = (TextView) view;
        } else {
            // A new middle title is cut off with an ellipsis rather than shrunk, and it uses the
            // title default size. The middle slot is disabled once it is installed.
            text = new TextView(this);
            text.setTextColor(getResources().getColor(R.color.app_titleBar_text_color));
            text.setGravity(Gravity.CENTER);
            text.setMaxLines(1);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefualtTitleTextSize);
            mBaseLayout.setTitleMiddle(text);
            setMidEnabled(false);
        }
        // A reused TextView keeps its size and only gets the new text.
        text.setText(str);
    }

    /**
     * Starts at defTextSize pixels and lowers the size one pixel at a time until the text fits
     * maxWidth, then applies it in pixels. For example, text 300 px wide at 42 px with a maxWidth
     * of 280 shrinks to about 39 px, where it measures about 279.
     */
    public static void adjustTvTextSize(TextView tv, int maxWidth, CharSequence str, int defTextSize) {
        TextPaint textPaint = new TextPaint(tv.getPaint());
        float textSize = defTextSize;
        textPaint.setTextSize(textSize);
        // Plain Strings use the String overload; other sequences, such as spanned text, are
        // measured by range.
        if (str instanceof String) {
            String string = (String) str;
            while (textPaint.measureText(string) > maxWidth) {
                textPaint.setTextSize(--textSize);
            }
        } else {
            while (textPaint.measureText(str, 0, str.length()) > maxWidth) {
                textPaint.setTextSize(--textSize);
            }
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setText(str);
    }

    public void setTitleBarBackground(int bgColor) {
        mBaseLayout.setTitleBarBackground(bgColor);
    }

    public void setTitleVisibility(int visibility) {
        mBaseLayout.setTitleVisibility(visibility);
    }

    public void removeLeft() {
        mBaseLayout.removeLeft();
    }

    public void removeRight() {
        mBaseLayout.removeRight();
    }

    public void removeMid() {
        mBaseLayout.removeMid();
    }

    private void contentInit() {
        // Sizes are read in pixels to match the pixel unit that adjustTvTextSize and
        // setTitleMiddle apply.
        mBaseLayout.setBarClickListener(this);
        Resources resources = getResources();
        mDefualtTitleTextSize = resources.getDimensionPixelSize(R.dimen.title_textsize);
        mDefualtLeftTextSize = resources.getDimensionPixelSize(R.dimen.medium_textsize);
    }

    public TitleBar getTitleBar() {
        return mBaseLayout.getTitleBar();
    }

    public int getTitleHeight() {
        return mBaseLayout.getTitleBar().getTitleHeight();
    }

    @Override
    public void onClickLeft() {
        // By default the left slot acts as back and finishes the activity.
        finish();
    }

    @Override
    public void onClickMiddle() {
    }

    @Override
    public void onClickRight() {
    }

    public void setLeftEnabled(boolean enabled) {
        // Calls through only when the state would actually change.
        if (enabled != mBaseLayout.isLeftEnabled()) {
            mBaseLayout.setLeftEnabled(enabled);
        }
    }

    public void setRightEnabled(boolean enabled) {
        if (enabled != mBaseLayout.isRightEnabled()) {
            mBaseLayout.setRightEnabled(enabled);
        }
    }

    public void setMidEnabled(boolean enabled) {
        if (enabled != mBaseLayout.isMidEnabled()) {
            mBaseLayout.setMidEnabled(enabled);
        }
    }

    public boolean isLeftEnabled() {
        return mBaseLayout.isLeftEnabled();
    }

    public boolean isRightEnabled() {
        return mBaseLayout.isRightEnabled();
    }

    public boolean isMidEnabled() {
        return mBaseLayout.isMidEnabled();
    }


    /**
     * Defaults to true; it is read in onCreate for the status bar and in setContentView for
     * BaseLayout.
     */
    public boolean fitsSystemWindows() {
        return true;
    }
}
