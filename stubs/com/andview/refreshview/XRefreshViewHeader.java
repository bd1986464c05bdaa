// Stand-in for XRefreshView's default header (com.andview.refreshview.XRefreshViewHeader): one line of text that follows the pull state.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class XRefreshViewHeader extends TextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_COMPLETE = 3;
    private static final String[] TEXTS = {"下拉刷新", "松开刷新", "正在刷新...", "刷新完成"};

    private final String[] mTexts;
    private int mState = -1;

    public XRefreshViewHeader(Context context) {
        this(context, null);
    }

    public XRefreshViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, TEXTS);
    }

    /** The footer (XRefreshViewFooter) is the same line of text with its own state texts. */
    protected XRefreshViewHeader(Context context, AttributeSet attrs, String[] texts) {
        super(context, attrs);
        mTexts = texts;
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        if (state != mState) {
            mState = state;
            setText(mTexts[state]);
        }
    }

    public int getState() {
        return mState;
    }
}
