// Stand-in for XRefreshView's default footer (com.andview.refreshview.XRefreshViewFooter): one line of text that follows the load-more state.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class XRefreshViewFooter extends TextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_COMPLETE = 3;
    private static final String[] TEXTS = {"上拉加载更多", "松开加载更多", "正在加载...", "没有更多了"};

    private int mState = -1;

    public XRefreshViewFooter(Context context) {
        this(context, null);
    }

    public XRefreshViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        if (state != mState) {
            mState = state;
            setText(TEXTS[state]);
        }
    }

    public int getState() {
        return mState;
    }
}
