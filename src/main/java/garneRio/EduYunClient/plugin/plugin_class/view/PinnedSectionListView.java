/*
 * Pins the section header that owns the top visible row by drawing a separate copy of that header
 * over the list. The view takes its own scroll-listener slot and forwards every callback to the
 * listener set through setOnScrollListener. On each onScroll it finds the section, builds and lays
 * out the copy when the section changes, and works out mTranslateY from the next visible header.
 * dispatchDraw then paints the copy after the children. setAdapter drops the copy, because its
 * position belongs to the old adapter.
 */
package garneRio.EduYunClient.plugin.plugin_class.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose adapter marks some view types as section headers: the header of the section
 * at the top stays drawn over the first row while the list scrolls, and the next header pushes
 * it up.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * This listener receives forwarded scroll callbacks, because the real listener slot always
     * holds this view.
     */
    private OnScrollListener mDelegate;
    private View mPinnedView;
    /**
     * The adapter position mPinnedView was built for, or -1 when nothing is pinned. Together with
     * the view it decides whether to rebuild.
     */
    private int mPinnedPosition = -1;
    /**
     * Zero or negative; the amount the pinned copy is pushed up by the approaching next header.
     */
    private int mTranslateY;

    public PinnedSectionListView(Context context) {
        super(context);
        // Calls the super method directly because the override below only stores a delegate.
        super.setOnScrollListener(this);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mDelegate = l;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mDelegate != null)
            mDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        ListAdapter adapter = getAdapter();
        if (adapter == null || visibleItemCount == 0) {
            mPinnedView = null;
            return;
        }
        // Converts the list position to an adapter position. While list header views are visible
        // this is negative, the search loop does not run, and nothing is pinned.
        int first = firstVisibleItem - getHeaderViewsCount();
        int section = -1;
        // Walks back from the first visible row to the nearest pinned row; the min keeps the start
        // inside the adapter.
        for (int i = Math.min(first, adapter.getCount() - 1); i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // The section row itself is still fully in place: nothing to pin.
        View firstChild = getChildAt(0);
        // Nothing is pinned when no section lies above, or when the section row is itself the
        // first child and has not yet slid above the top padding.
        if (section < 0 || (section == first && firstChild != null && firstChild.getTop() >= getPaddingTop())) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        // A fresh view is built with convertView null, so it is never one of the list's own
        // children. It is measured at the list's inner width and at its natural height.
        if (section != mPinnedPosition || mPinnedView == null) {
            mPinnedView = adapter.getView(section, null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
            mPinnedPosition = section;
        }
        // Only the first pinned row after the top one is checked. If its top is within the pinned
        // height of the padding, the copy moves up by the overlap. For example, height 40, padding
        // 0 and next top 25 give -15.
        mTranslateY = 0;
        for (int i = 1; i < visibleItemCount; i++) {
            int position = first + i;
            if (position >= 0 && position < adapter.getCount() && isPinned(adapter, position)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < mPinnedView.getHeight() + getPaddingTop())
                    mTranslateY = next.getTop() - mPinnedView.getHeight() - getPaddingTop();
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mDelegate != null)
            mDelegate.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cached copy is cleared before the new adapter is installed.
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the copy over the first row, offset by the padding and
        // the push-up amount.
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
