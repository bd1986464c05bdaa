/*
 * Builds a screen frame on a RelativeLayout: a status-bar-high strip at the top, a
 * navigation-bar-high strip at the bottom, and a full-size vertical LinearLayout that holds a
 * TitleBar above the caller's content. The three-argument constructors create the strips and the
 * LinearLayout first, then add the title bar and content, since both of those steps use the fields
 * set up earlier. The top strip copies the title bar's visibility, and most public methods pass
 * straight through to the title bar.
 */
package garneRio.EduYunClient.support.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class BaseLayout extends RelativeLayout {
    private LinearLayout mMainLayout;
    private TitleBar mTitlebar;
    private View mStateBarView;
    private View mNavBarView;

    /**
     * Creates no children, so mTitlebar stays null and the title-bar methods below would fail.
     * Only the other two constructors build a usable layout.
     */
    public BaseLayout(Context context) {
        super(context);
    }

    public BaseLayout(Context context, int layoutId, boolean fitsSystemWindow) {
        super(context);
        addMainLayout(fitsSystemWindow);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mMainLayout is passed as parent only so the XML's layout attributes can be resolved.
        // attachToRoot is false because initLayout adds the view itself.
        initLayout(inflater.inflate(layoutId, mMainLayout, false));
    }

    public BaseLayout(Context context, View contentView, boolean fitsSystemWindow) {
        super(context);
        addMainLayout(fitsSystemWindow);
        initLayout(contentView);
    }

    public int getTitleBarMidMaxWidth() {
        return mTitlebar.getMidMaxWidth();
    }

    public int getTitleBarLeftMaxWidth() {
        return mTitlebar.getLeftMaxWidth();
    }

    private void addMainLayout(boolean fitsSystemWindow) {
        Context context = getContext();
        mStateBarView = new View(context);
        mStateBarView.setBackgroundColor(0xffffffff);//Color.WHITE
        // The strip stays hidden until the title bar's visibility changes. The override in
        // initLayout then gives this strip the same visibility value.
        mStateBarView.setVisibility(View.GONE);
        addView(mStateBarView, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenlUtil.getStatusBarHeight(context)));

        mNavBarView = new View(context);
        mNavBarView.setBackgroundColor(context.getResources().getColor(R.color.app_body_background));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenlUtil.getNavBarHeight(context));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mNavBarView, layoutParams);

        mMainLayout = new LinearLayout(getContext());
        addView(mMainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // When set, the LinearLayout applies system-window insets as padding, which keeps its
        // title bar and content clear of the status and navigation bars.
        if(fitsSystemWindow)
            mMainLayout.setFitsSystemWindows(true);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
    }

    private void initLayout(View contentView) {
        Context context = getContext();
        setBackgroundColor(context.getResources().getColor(R.color.app_body_background));
        // This anonymous subclass makes the top strip take whatever visibility the title bar gets,
        // whether visible, invisible or gone.
        mTitlebar = new TitleBar(context) {
            @Override
            protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                mStateBarView.setVisibility(visibility);
            }
        };
        mMainLayout.addView(mTitlebar);
        // The content goes after the title bar in the vertical layout at full width and height,
        // replacing any params the XML gave it.
        mMainLayout.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitleBarBackground(int color) {
        // Both get the same color so the strip and the title bar read as one band.
        mStateBarView.setBackgroundColor(color);
        mTitlebar.setBackgroundColor(color);
    }

    public TitleBar getTitleBar() {
        return mTitlebar;
    }

    public void setTitleLeft(View left) {
        mTitlebar.setTitleLeft(left);
    }

    public void setTitleRight(View right) {
        mTitlebar.setTitleRight(right);
    }

    public void setTitleMiddle(View middle) {
        mTitlebar.setTitleMiddle(middle);
    }

    public void setBarClickListener(TitleBar.BarClickListener listener) {
        mTitlebar.setBarClickListener(listener);
    }


    public void setLeftEnabled(boolean enabled) {
        mTitlebar.setLeftEnabled(enabled);
    }

    public void setRightEnabled(boolean enabled) {
        mTitlebar.setRightEnabled(enabled);
    }

    public void setMidEnabled(boolean enabled) {
        mTitlebar.setMidEnabled(enabled);
    }

    public boolean isLeftEnabled(){
        return mTitlebar.isLeftEnabled();
    }
    public boolean isRightEnabled(){
        return mTitlebar.isRightEnabled();
    }

    public boolean isMidEnabled(){
        return mTitlebar.isMidEnabled();
    }

    public void removeLeft() {
        mTitlebar.setTitleLeft(null);
    }

    public void removeRight() {
        mTitlebar.setTitleRight(null);
    }

    public void removeMid() {
        mTitlebar.setTitleMiddle(null);
    }

    public View getRightView() {
        return mTitlebar.getRightView();
    }

    public View getLeftView() {
        return mTitlebar.getLeftView();
    }

    public View getMidView() {
        return mTitlebar.getMidView();
    }

    /**
     * This goes through mTitlebar.setVisibility, so the top strip follows through the override
     * made in initLayout.
     */
    public void setTitleVisibility(int visibility) {
        mTitlebar.setVisibility(visibility);
    }
}
