/*
 * Turns to the next page every 4 seconds on the main thread while auto-scroll runs.
 * startAutoScroll posts mNext after one interval, and mNext posts itself again after each turn, so
 * the loop continues until stopAutoScroll removes it.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that turns to its next page every few seconds while auto-scroll is on.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final long INTERVAL_MS = 4000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // With no adapter, or with zero or one page, nothing moves, but the timer keeps
            // running.
            if (getAdapter() != null && getAdapter().getCount() > 1)
                setCurrentItem(getCurrentItem() + 1, true);
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing any pending mNext first keeps repeated starts from stacking several loops,
        // which would turn pages faster.
        mHandler.removeCallbacks(mNext);
        mHandler.postDelayed(mNext, INTERVAL_MS);
    }

    public void stopAutoScroll() {
        mHandler.removeCallbacks(mNext);
    }
}
