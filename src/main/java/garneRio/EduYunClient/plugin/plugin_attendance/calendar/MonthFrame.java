/*
 * Lays out one month as a vertical LinearLayout: a Sunday-first header row, then rows of seven
 * equal-width cells with blank padding before day 1 and after the last day. Day cells are kept in
 * an array indexed by day of month. updateSelected recolors them from the panel's selected time
 * and the abnormal-day set. A tap on a day sends that day's local midnight in milliseconds to
 * CalendarPanl.onCalendarClick.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import garneRio.EduYunClient.R;

/**
 * A month grid: a week-day header and one row per week; a day with an abnormal record is marked,
 * the selected day is highlighted, and a tap on a day picks it.
 */
public class MonthFrame extends LinearLayout implements View.OnClickListener {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final CalendarPanl mPanl;
    private final int mYear;
    private final int mMonth;
    /**
     * Indexed by day of month, 1 to 31; index 0 and the days a short month lacks stay null.
     */
    private final TextView[] mDays = new TextView[32];
    /**
     * Maps a day of month to true when that day is flagged; a day that is missing counts as false.
     */
    private SparseBooleanArray mUnnormal = new SparseBooleanArray();

    public MonthFrame(Context context, CalendarPanl panl, int year, int month) {
        super(context);
        mPanl = panl;
        mYear = year;
        mMonth = month;
        setOrientation(VERTICAL);
        LinearLayout header = row();
        for (String w : WEEK)
            header.addView(cell(w));
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1.
        calendar.set(year, month - 1, 1, 0, 0, 0);
        // Calendar.SUNDAY is 1, so subtracting 1 gives the number of blank cells before day 1 in a
        // Sunday-first row. For example, a month that starts on Wednesday (DAY_OF_WEEK 4) gets 3
        // blanks.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout line = row();
        for (int i = 0; i < offset; i++)
            line.addView(cell(""));
        for (int day = 1; day <= max; day++) {
            // Starts a new row whenever the cell index (blanks plus prior days) is a multiple of
            // 7, except for day 1, which goes into the first row. With offset 3, day 5 sits at
            // index 7 and opens row two.
            if ((offset + day - 1) % 7 == 0 && day != 1)
                line = row();
            TextView text = cell(String.valueOf(day));
            text.setTag(day);
            text.setOnClickListener(this);
            mDays[day] = text;
            line.addView(text);
        }
        // Pads the last row so its cells keep the same one-seventh width as the full rows.
        while (line.getChildCount() < 7)
            line.addView(cell(""));
        updateSelected();
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        // Each row is added to this frame when it is created, so rows appear in creation order
        // below the header.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        // Zero width with weight 1 shares the row width equally among the seven cells.
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    private long dayMillis(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth - 1, day, 0, 0, 0);
        // getInstance carries the current milliseconds, which set does not clear, so this is
        // needed for an exact local-midnight value.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void updateSelected() {
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(mPanl.getSelectedDayTimeMillis());
        // Only the frame showing the selected time's year and month highlights a day; every other
        // frame clears all its highlights.
        boolean thisMonth = selected.get(Calendar.YEAR) == mYear && selected.get(Calendar.MONTH) == mMonth - 1;
        int flagColor = getResources().getColor(R.color.attendance_calendar_day_flag_color);
        for (int day = 1; day < mDays.length; day++) {
            if (mDays[day] == null)
                continue;
            boolean isSelected = thisMonth && selected.get(Calendar.DAY_OF_MONTH) == day;
            mDays[day].setSelected(isSelected);
            mDays[day].setBackgroundColor(isSelected ? getResources().getColor(R.color.app_common_color) : Color.TRANSPARENT);
            // The selected style wins over the abnormal flag color; a day that is neither selected
            // nor flagged is black.
            mDays[day].setTextColor(isSelected ? Color.WHITE : mUnnormal.get(day) ? flagColor : Color.BLACK);
        }
    }

    public void setUnnormalData(SparseBooleanArray unnormal) {
        // A null argument is replaced by an empty set, so later lookups never touch a null array.
        mUnnormal = unnormal == null ? new SparseBooleanArray() : unnormal;
        updateSelected();
    }

    @Override
    public void onClick(View v) {
        // Only day cells have this listener, and each carries its Integer day tag; blank and
        // header cells have neither.
        mPanl.onCalendarClick(dayMillis((Integer) v.getTag()));
    }
}
