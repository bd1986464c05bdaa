/*
 * Each Select* call goes through open. open records the mode and listener and shows the dialog,
 * whose first show builds the wheels. It then loads the date into the wheels and hides the ones
 * the mode doesn't use. Changing the year or month re-bounds the day wheel. Confirm dismisses the
 * dialog and passes getSelected's date to the listener; cancel only dismisses. The anchor argument
 * is not used.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * Bottom sheet with year, month, day, hour and minute wheels; each mode shows the wheels it needs.
 */
public class SelectDateTimeImpl extends BaseDialog implements SelectDateTime, View.OnClickListener,
        NumberPicker.OnValueChangeListener {
    /**
     * Date hides hour and minute, date-time shows all five wheels, and year-month shows only year
     * and month.
     */
    private static final int MODE_DATE = 0, MODE_DATE_TIME = 1, MODE_YEAR_MONTH = 2;

    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Holds the date the dialog was opened with; getSelected works on a clone, so the fields the
     * mode doesn't show keep their opening values.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private int mMode;
    private OnComfirm mListener;

    public SelectDateTimeImpl(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_date_time);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        mYear = picker(R.id.select_date_time_year, 1900, 2100);
        mMonth = picker(R.id.select_date_time_month, 1, 12);
        mDay = picker(R.id.select_date_time_day, 1, 31);
        mHour = picker(R.id.select_date_time_hour, 0, 23);
        mMinute = picker(R.id.select_date_time_minute, 0, 59);
        findViewById(R.id.select_date_time_cancel).setOnClickListener(this);
        findViewById(R.id.select_date_time_confirm).setOnClickListener(this);
    }

    private NumberPicker picker(int id, int min, int max) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(this);
        // Keeps focus off the wheel's text field, so values change only by scrolling and no
        // keyboard comes up.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    @Override
    public void SelectData(View anchor, Date date, OnComfirm listener) {
        open(MODE_DATE, date, listener);
    }

    @Override
    public void SelectDataTime(View anchor, Date date, OnComfirm listener) {
        open(MODE_DATE_TIME, date, listener);
    }

    @Override
    public void SelectYearMonth(View anchor, Date date, OnComfirm listener) {
        open(MODE_YEAR_MONTH, date, listener);
    }

    private void open(int mode, Date date, OnComfirm listener) {
        mMode = mode;
        mListener = listener;
        mCalendar.setTime(date != null ? date : new Date());
        show();
        // The wheels are still null only if the dialog was never created, for example when its
        // first show was refused because the owner is finishing.
        if (mYear == null)
            return;
        mYear.setValue(mCalendar.get(Calendar.YEAR));
        mMonth.setValue(mCalendar.get(Calendar.MONTH) + 1);
        // The day bound is set before the day value, so a day such as 31 is not held back by the
        // bound left from an earlier month like February.
        updateDayMax();
        mDay.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
        mHour.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
        mMinute.setValue(mCalendar.get(Calendar.MINUTE));
        mDay.setVisibility(mode == MODE_YEAR_MONTH ? View.GONE : View.VISIBLE);
        int time = mode == MODE_DATE_TIME ? View.VISIBLE : View.GONE;
        mHour.setVisibility(time);
        mMinute.setVisibility(time);
    }

    /**
     * The day wheel ends at the last day of the chosen month (28 to 31).
     */
    private void updateDayMax() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() and day 1 make getActualMaximum depend only on the wheels' year and month; for
        // example 2024 and month 2 give 29.
        c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The year matters too, because February has 29 days in leap years.
        if (picker == mYear || picker == mMonth)
            updateDayMax();
    }

    /**
     * The result keeps the fields the mode does not show from the date it was opened with, except
     * that year-month gives the first day of the month.
     */
    public Date getSelected() {
        Calendar c = (Calendar) mCalendar.clone();
        // Day 1 is set before the new month so a kept day can't roll over. Opened on Jan 31 with
        // February picked, the lenient calendar would otherwise give early March. In the date
        // modes the real day, which is at most the month's length, is set below.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, mYear.getValue());
        c.set(Calendar.MONTH, mMonth.getValue() - 1);
        if (mMode == MODE_YEAR_MONTH) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        } else {
            c.set(Calendar.DAY_OF_MONTH, mDay.getValue());
        }
        // In date-only mode the time of day stays as it was in the opening date.
        if (mMode == MODE_DATE_TIME) {
            c.set(Calendar.HOUR_OF_DAY, mHour.getValue());
            c.set(Calendar.MINUTE, mMinute.getValue());
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return c.getTime();
    }

    @Override
    public void onClick(View v) {
        // The wheels keep their values after dismiss, so getSelected still reads the choice.
        dismiss();
        if (v.getId() == R.id.select_date_time_confirm && mListener != null)
            mListener.comfirm(getSelected());
    }
}
