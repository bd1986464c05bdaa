/*
 * Builds a fixed-height bar from three FrameLayout slots, created hidden in init. Left and right
 * are pinned to the edges; the middle is centered with a quarter-screen margin on each side.
 * setTitleLeft, setTitleMiddle and setTitleRight move a caller's view into a slot and show it, or
 * hide the slot when given null; the getters read back the slot's single child. Every slot sends
 * its clicks to onClick, which matches the slot by identity and calls the one BarClickListener.
 * The enabled setters decide which slots get through.
 */
package garneRio.EduYunClient.support.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * The screens' title bar: a left, a middle and a right slot, each a clickable frame around one
 * view. Views put in a slot that duplicate their parent's state show it pressed or disabled.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    public interface BarClickListener {
        void onClickLeft();

        void onClickMiddle();

        void onClickRight();
    }

    private FrameLayout mLeft, mMid, mRight;
    private BarClickListener mListener;
    /**
     * Read once from a dimension resource. onMeasure and every slot use it, so the bar never grows
     * with its content.
     */
    private int mTitleHeight;
    private int mLeftMaxWidth;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        mTitleHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        // A side slot takes at most a quarter of the screen; the middle one keeps clear of both.
        mLeftMaxWidth = ScreenlUtil.getScreenWidth(context) / 4;
        int padding = getResources().getDimensionPixelSize(R.dimen.titlebar_padding);
        setBackgroundColor(getResources().getColor(R.color.app_titleBar_background));

        mLeft = slot(context, padding);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mTitleHeight);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeft, lp);

        mRight = slot(context, padding);
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mTitleHeight);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRight, lp);

        // The middle slot gets no padding; its room comes from the margins set below.
        mMid = slot(context, 0);
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mTitleHeight);
        lp.addRule(CENTER_IN_PARENT);
        // On a 1080 px screen each margin is 270 px, leaving the 540 px that getMidMaxWidth
        // reports.
        lp.leftMargin = lp.rightMargin = mLeftMaxWidth;
        addView(mMid, lp);
    }

    private FrameLayout slot(Context context, int padding) {
        FrameLayout slot = new FrameLayout(context);
        slot.setPadding(padding, 0, padding, 0);
        slot.setOnClickListener(this);
        // Slots start hidden and take no space until setSlot gives them a view.
        slot.setVisibility(GONE);
        return slot;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly mTitleHeight, whatever the parent asked for; the width
        // keeps the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mTitleHeight, MeasureSpec.EXACTLY));
    }

    private void setSlot(FrameLayout slot, View view) {
        // A slot holds at most one child, so the old view is dropped before the new one goes in.
        slot.removeAllViews();
        if (view == null) {
            slot.setVisibility(GONE);
            return;
        }
        // A view can have only one parent, so it is taken out of its current one first; otherwise
        // addView would throw.
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        slot.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        slot.setVisibility(VISIBLE);
    }

    public void setTitleLeft(View left) {
        setSlot(mLeft, left);
    }

    public void setTitleRight(View right) {
        setSlot(mRight, right);
    }

    public void setTitleMiddle(View middle) {
        setSlot(mMid, middle);
    }

    public View getLeftView() {
        // Returns null when the slot is empty, including after setTitleLeft(null).
        return mLeft.getChildCount() > 0 ? mLeft.getChildAt(0) : null;
    }

    public View getRightView() {
        return mRight.getChildCount() > 0 ? mRight.getChildAt(0) : null;
    }

    public View getMidView() {
        return mMid.getChildCount() > 0 ? mMid.getChildAt(0) : null;
    }

    public void setBarClickListener(BarClickListener listener) {
        mListener = listener;
    }

    /**
     * onClick checks the slot frame, so disable the frame, not the view inside it.
     */
    public void setLeftEnabled(boolean enabled) {
        mLeft.setEnabled(enabled);
    }

    public void setRightEnabled(boolean enabled) {
        mRight.setEnabled(enabled);
    }

    public void setMidEnabled(boolean enabled) {
        mMid.setEnabled(enabled);
    }

    public boolean isLeftEnabled() {
        return mLeft.isEnabled();
    }

    public boolean isRightEnabled() {
        return mRight.isEnabled();
    }

    public boolean isMidEnabled() {
        return mMid.isEnabled();
    }

    public int getLeftMaxWidth() {
        return mLeftMaxWidth;
    }

    public int getMidMaxWidth() {
        // Worked out from the current screen width on each call, while mLeftMaxWidth is fixed at
        // construction.
        return ScreenlUtil.getScreenWidth(getContext()) - 2 * mLeftMaxWidth;
    }

    public int getTitleHeight() {
        return mTitleHeight;
    }

    /**
     * A disabled slot takes no clicks, so only enabled slots reach the listener.
     */
    @Override
    public void onClick(View v) {
        if (mListener == null || !v.isEnabled())
            return;
        // Slots are matched by reference to the three frames; any other view is ignored.
        if (v == mLeft)
            mListener.onClickLeft();
        else if (v == mMid)
            mListener.onClickMiddle();
        else if (v == mRight)
            mListener.onClickRight();
    }
}
