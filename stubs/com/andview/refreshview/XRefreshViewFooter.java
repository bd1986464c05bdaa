// Stand-in for XRefreshView's default footer (com.andview.refreshview.XRefreshViewFooter): one line of text that follows the load-more state.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;

/** STATE_NORMAL, STATE_READY and STATE_COMPLETE are the header's; STATE_LOADING stands where it has STATE_REFRESHING. */
public class XRefreshViewFooter extends XRefreshViewHeader {
    public static final int STATE_LOADING = 2;
    private static final String[] TEXTS = {"上拉加载更多", "松开加载更多", "正在加载...", "没有更多了"};

    public XRefreshViewFooter(Context context) {
        this(context, null);
    }

    public XRefreshViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs, TEXTS);
    }
}
