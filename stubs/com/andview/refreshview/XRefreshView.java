// Stand-in for XRefreshView (com.andview:xrefreshview): a vertical container around its one content view, with a header pulled down to refresh and a footer that loads more when pulled up or when the content is scrolled to its end.
package com.andview.refreshview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Shows the pull only through the header's height. The first child becomes the content and takes
 * the leftover height, with the header above it at mHeaderOffset pixels and the footer below it.
 * onInterceptTouchEvent claims a vertical drag once it passes the touch slop: downward only when
 * the nested view is at its top, upward only when it is at its end. onTouchEvent then sets the
 * header to half the finger distance and, on release, refreshes if that reaches the header's
 * measured height. mRefreshing, mLoading and mLoadComplete gate startRefresh and startLoadMore,
 * and the stop and loadCompleted calls clear them and redraw the footer.
 */
public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore();

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }

    private View mHeader;
    private View mFooter;
    private View mContent;
    private View mNested;
    private int mNestedId;
    private XRefreshViewListener mListener;
    private AbsListView.OnScrollListener mAbsScrollListener;

    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mLoadComplete;
    private boolean mAutoRefresh;
    private boolean mMoveForHorizontal;
    private int mFootVisibility = VISIBLE;
    private int mPinnedTime;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDragging; // 1 pulling the header down, -1 pulling the footer up
    private int mHeaderOffset;

    private final Runnable mHideHeader = new Runnable() {
        @Override
        public void run() {
            if (!mRefreshing) {
                setHeaderOffset(0);
                setHeaderState(XRefreshViewHeader.STATE_NORMAL);
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new XRefreshViewHeader(context);
        mHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mFooter = new XRefreshViewFooter(context);
        mFooter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureContent();
    }

    /**
     * The first child added (from XML or in code) is the content.
     */
    private void ensureContent() {
        if (mContent == null && getChildCount() > 0)
            setContent(getChildAt(0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureContent();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setContent(View content) {
        mContent = content;
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        attachHeader();
        attachFooter();
        if (mNested == null)
            setNested(content);
    }

    private void attachHeader() {
        if (mHeader.getParent() != null)
            ((ViewGroup) mHeader.getParent()).removeView(mHeader);
        super.addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderOffset));
    }

    private void attachFooter() {
        if (mFooter.getParent() != null)
            ((ViewGroup) mFooter.getParent()).removeView(mFooter);
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateFooter();
    }

    public void setCustomHeaderView(View header) {
        if (header == null)
            return;
        mHeader = header;
        if (header.getLayoutParams() == null)
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderOffset));
        if (mContent != null)
            attachHeader();
        setHeaderState(mRefreshing ? XRefreshViewHeader.STATE_REFRESHING : XRefreshViewHeader.STATE_NORMAL);
    }

    public void setCustomFooterView(View footer) {
        if (footer == null)
            return;
        mFooter = footer;
        if (footer.getLayoutParams() == null)
            footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (mContent != null)
            attachFooter();
    }

    public void setNestedScrollView(int id) {
        mNestedId = id;
        View view = findViewById(id);
        if (view != null)
            setNested(view);
    }

    public void setNestedScrollView(View view) {
        if (view != null)
            setNested(view);
    }

    private void setNested(View view) {
        mNested = view;
        if (view instanceof AbsListView) {
            ((AbsListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView v, int scrollState) {
                    if (mAbsScrollListener != null)
                        mAbsScrollListener.onScrollStateChanged(v, scrollState);
                }

                @Override
                public void onScroll(AbsListView v, int first, int visible, int total) {
                    if (mAbsScrollListener != null)
                        mAbsScrollListener.onScroll(v, first, visible, total);
                    if (total > 0 && first + visible >= total && !v.canScrollVertically(1) && v.canScrollVertically(-1))
                        startLoadMore();
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                    if (!v.canScrollVertically(1) && v.canScrollVertically(-1))
                        startLoadMore();
                }
            });
        }
    }

    private View nested() {
        if (mNested == null && mNestedId != 0)
            mNested = findViewById(mNestedId);
        return mNested != null ? mNested : mContent;
    }

    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener listener) {
        mAbsScrollListener = listener;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        updateFooter();
    }

    public void setPinnedTime(int time) {
        mPinnedTime = Math.max(0, time);
    }

    public void setMoveForHorizontal(boolean move) {
        mMoveForHorizontal = move;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        mAutoRefresh = autoRefresh;
        if (autoRefresh && isAttachedToWindow())
            startRefresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoRefresh && !mRefreshing)
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
    }

    public void setFootViewVisibility(int visibility) {
        mFootVisibility = visibility;
        updateFooter();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean hasLoadCompleted() {
        return mLoadComplete;
    }

    /**
     * Shows the header and asks the listener to refresh; does nothing while a refresh runs or when
     * pull refresh is off.
     */
    public void startRefresh() {
        ensureContent();
        if (!mPullRefreshEnable || mRefreshing)
            return;
        removeCallbacks(mHideHeader);
        mRefreshing = true;
        mLoadComplete = false;
        updateFooter();
        setHeaderOffset(headerHeight());
        setHeaderState(XRefreshViewHeader.STATE_REFRESHING);
        if (mListener != null)
            mListener.onRefresh();
    }

    public void stopRefresh() {
        if (!mRefreshing)
            return;
        mRefreshing = false;
        setHeaderState(XRefreshViewHeader.STATE_COMPLETE);
        removeCallbacks(mHideHeader);
        if (mPinnedTime > 0)
            postDelayed(mHideHeader, mPinnedTime);
        else
            mHideHeader.run();
    }

    /**
     * Asks the listener for more, unless loading is off, running, complete, or a refresh runs.
     */
    public void startLoadMore() {
        ensureContent();
        if (!mPullLoadEnable || mLoading || mLoadComplete || mRefreshing)
            return;
        mLoading = true;
        updateFooter();
        if (mListener != null)
            mListener.onLoadMore();
    }

    public void stopLoadMore() {
        mLoading = false;
        updateFooter();
    }

    /**
     * hasComplete true: everything is loaded, so the footer says so and loading more stops until
     * the next refresh or a call with false.
     */
    public void loadCompleted(boolean hasComplete) {
        mLoading = false;
        mLoadComplete = hasComplete;
        updateFooter();
    }

    public void loadCompleted(boolean hasComplete, boolean hideFooter) {
        loadCompleted(hasComplete);
        setFootViewVisibility(hideFooter ? GONE : VISIBLE);
    }

    private void updateFooter() {
        mFooter.setVisibility(mPullLoadEnable || mLoadComplete ? mFootVisibility : GONE);
        if (mFooter instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) mFooter).setState(mLoadComplete ? XRefreshViewFooter.STATE_COMPLETE
                    : mLoading ? XRefreshViewFooter.STATE_LOADING
                    : mDragging < 0 ? XRefreshViewFooter.STATE_READY : XRefreshViewFooter.STATE_NORMAL);
        }
    }

    private void setHeaderState(int state) {
        if (mHeader instanceof XRefreshViewHeader)
            ((XRefreshViewHeader) mHeader).setState(state);
    }

    private int headerHeight() {
        if (mHeader.getMeasuredHeight() == 0)
            mHeader.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return Math.max(mHeader.getMeasuredHeight(), 1);
    }

    /**
     * In this stub the header resizes through its layout height and jumps straight to each offset
     * with no animation, whereas XRefreshView scrolls its header into and out of view smoothly.
     */
    private void setHeaderOffset(int offset) {
        mHeaderOffset = offset;
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        if (lp != null) {
            lp.height = offset;
            mHeader.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = ev.getX() - mDownX;
                if (Math.abs(dy) < mTouchSlop || (mMoveForHorizontal && Math.abs(dx) > Math.abs(dy)))
                    break;
                View nested = nested();
                if (dy > 0 && mPullRefreshEnable && !mRefreshing && (nested == null || !nested.canScrollVertically(-1))) {
                    mDragging = 1;
                    return true;
                }
                if (dy < 0 && mPullLoadEnable && !mLoading && !mLoadComplete && (nested == null || !nested.canScrollVertically(1))) {
                    mDragging = -1;
                    updateFooter();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 1) {
                    int offset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                    int height = headerHeight();
                    setHeaderOffset(offset);
                    setHeaderState(offset >= height ? XRefreshViewHeader.STATE_READY : XRefreshViewHeader.STATE_NORMAL);
                    if (mListener != null)
                        mListener.onHeaderMove((double) offset / height, offset);
                }
                return mDragging != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dragging = mDragging;
                mDragging = 0;
                if (dragging == 1) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mHeaderOffset >= headerHeight())
                        startRefresh();
                    else
                        mHideHeader.run();
                } else if (dragging == -1) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP)
                        startLoadMore();
                    updateFooter();
                }
                return dragging != 0;
        }
        return super.onTouchEvent(ev);
    }
}
