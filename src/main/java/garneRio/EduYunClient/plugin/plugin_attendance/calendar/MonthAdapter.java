/*
 * Pager adapter that shows one MonthFrame page per calendar month over a fixed span of years. A
 * page position maps to a year and a month. Each page is tagged with a "yyyy-MM" string and gets
 * any abnormal-day data the panel has cached for that month.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * One page per month from January of the first year to December of the last year.
 */
public class MonthAdapter extends PagerAdapter {
    private final Context mContext;
    private final CalendarPanl mPanl;
    private final int mStartYear;
    private final int mCount;

    public MonthAdapter(Context context, CalendarPanl panl, int startYear, int endYear) {
        mContext = context;
        mPanl = panl;
        mStartYear = startYear;
        // There are twelve pages per year in the inclusive range; for example, 2020 to 2021 gives
        // 24 pages.
        mCount = (endYear - startYear + 1) * 12;
    }

    public String getMonthTag(int year, int month) {
        return String.format(Locale.getDefault(), "%04d-%02d", year, month);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with a start year of 2020, position 13 gives year 2021 and month 2
        // (1-based).
        int year = mStartYear + position / 12;
        int month = position % 12 + 1;
        MonthFrame frame = new MonthFrame(mContext, mPanl, year, month);
        // Zero-padded tag, for example "2021-02", built by getMonthTag so other code can build the
        // same key.
        frame.setTag(getMonthTag(year, month));
        // When the panel has no cached data for the month, the frame keeps its own empty set and
        // no day is flagged.
        SparseBooleanArray unnormal = mPanl.getUnnormalCache(year, month);
        if (unnormal != null)
            frame.setUnnormalData(unnormal);
        container.addView(frame);
        return frame;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
