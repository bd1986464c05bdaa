/*
 * Shows a scrollable calendar of 600 months, starting January 2000, and lets the user pick one
 * date or several, depending on the CALENDAR_SELECT_MULT extra, before returning them as Dates
 * through the activity result. MonthAdapter binds one MonthHolder per month. Each holder owns a
 * seven-column DayAdapter that lays out DayHolder cells from a MonthBean. A click on a cell goes
 * through clickDay, which updates mSelectDay or mSelectDaySet, and cells are then redrawn with the
 * UPDATE_SELECT payload so that only their selected state changes. One shared Calendar, mTool, is
 * reused by nearly every method, so each caller sets the fields it needs right before reading
 * them.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 选择单个或多个日期的日历控件
 */

public class CalendarSelectDateActivity extends BaseTitleActivity {

    /**
     * Columns in each month grid, one per weekday, with Sunday first because of how firstDayIndex
     * is derived.
     */
    private static final int LINE_SPAN_COUNT = 7;
    /**
     * Total months in the list: 600 months are 50 years, so positions 0 to 599 cover January 2000
     * through December 2049.
     */
    private static final int DEFAULT_MONTH_COUNT = 600;
    private static final int DEFAULT_START_YEAR = 2000;

    /**
     * Payload passed to the notify calls so that a bind refreshes only the selection highlight
     * instead of rebinding whole months or days.
     */
    private static final int UPDATE_SELECT = 1;

    /**
     * Scratch calendar shared by the activity and all holders; it is not thread-confined beyond
     * the UI thread that uses it.
     */
    private final Calendar mTool = Calendar.getInstance(Locale.getDefault());
    private final DayBean mToday = new DayBean();

    public static final String CALENDAR_SELECT_MULT = "calendar_select_mult";

    /**
     * Fixed from the launching intent; it decides whether selection state lives in mSelectDay or
     * mSelectDaySet.
     */
    private boolean mMultSelected = false;

    /**
     * Single-select state; day 0 means nothing is selected, which onClickRight and getMonthIndex
     * both check.
     */
    private final DayBean mSelectDay = new DayBean();
    /**
     * Multi-select state; membership relies on DayBean.equals comparing only year, month and day.
     */
    private Set<DayBean> mSelectDaySet = new HashSet<>();

    private MonthAdapter mAdapter;

    /**
     * One pool shared by every month's inner RecyclerView, so day cells scrolled out with one
     * month can be reused by another.
     */
    RecyclerView.RecycledViewPool mDayPool = new RecyclerView.RecycledViewPool();
    private ColorStateList mCurrentColor;
    private ColorStateList mWorkDayColor;
    private ColorStateList mEndDayColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_select_date);
        initIntentData();
        initView();
    }

    /**
     * Restores a previous selection passed in as "IntentData": an ArrayList of Date in multi mode,
     * a single Date otherwise. Any other type is ignored.
     */
    private void initIntentData() {
        mMultSelected = getIntent().getBooleanExtra(CALENDAR_SELECT_MULT, false);
        Serializable serializable = getIntent().getSerializableExtra("IntentData");
        if (mMultSelected) {
            if (serializable instanceof ArrayList) {
                //多选
                @SuppressWarnings("unchecked") ArrayList<Date> list = (ArrayList<Date>) serializable;
                for (Date date : list) {
                    DayBean dayBean = getDayBean(date);
                    // Dates before 2000 or past the last month cannot be shown by the list, so
                    // they are dropped rather than kept as invisible selections.
                    if (isDayValid(dayBean)) {
                        mSelectDaySet.add(dayBean);
                    }
                }
            }
        } else {
            //单选
            if (serializable instanceof Date) {
                DayBean dayBean = getDayBean((Date) serializable);
                if (isDayValid(dayBean)) {
                    mSelectDay.setDay(dayBean);
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择日期");
        setTitleRight("完成");
    }

    /**
     * Builds the result from the current selection. With nothing selected it shows a message and
     * stays open instead of finishing.
     */
    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        intent.putExtra(CALENDAR_SELECT_MULT, mMultSelected);
        if (mMultSelected) {
            //多选
            if (mSelectDaySet.isEmpty()) {
                showMessage("请选择日期！");
                return;
            }
            ArrayList<Date> dateList = new ArrayList<>();
            for (DayBean dayBean : mSelectDaySet) {
                // clear() resets the time fields, so each date falls at midnight. The
                // list follows HashSet iteration order, not date order.
                mTool.clear();
                mTool.set(dayBean.year, dayBean.month, dayBean.day);
                dateList.add(mTool.getTime());
            }
            intent.putExtra("IntentData", dateList);
        } else {
            //单选
            if (mSelectDay.day <= 0) {
                showMessage("请选择日期！");
                return;
            }
            mTool.clear();
            mTool.set(mSelectDay.year, mSelectDay.month, mSelectDay.day);
            intent.putExtra("IntentData", mTool.getTime());
        }
        // The result echoes the mode flag so the caller knows whether IntentData holds a list or a
        // single Date.
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Loads the three text colours, prepares the shared day pool, computes today, then attaches
     * the month list.
     */
    private void initView() {
        Resources resource = getResources();
        mCurrentColor = resource.getColorStateList(R.color.calendar_select_date_color_current_day);
        mWorkDayColor = resource.getColorStateList(R.color.calendar_select_date_color_work_day);
        mEndDayColor = resource.getColorStateList(R.color.calendar_select_date_color_end_day);

        // Replaces the pool from the field initializer before any MonthHolder exists, so every
        // holder picks up this configured pool.
        mDayPool = new RecyclerView.RecycledViewPool();
        mDayPool.setMaxRecycledViews(0, 120);//dayAdapter的viewType都为0，只需要设置一个

        updateToday();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.calendar_date_recycleview);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        //垂直
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setClipChildren(false);
        mAdapter = new MonthAdapter();
        recyclerView.setAdapter(mAdapter);
        // The scroll waits 50 ms so the list has been laid out first. For example, if today is
        // March 2024, the index is (2024-2000)*12+2 = 290.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = getMonthIndex(mToday.year, mToday.month);
                manager.scrollToPositionWithOffset(index, 0);
            }
        }, 50);
    }


    /**
     * Today's date drives the initial scroll and the "current day" colour. It is computed once, so
     * the highlight does not move if the screen stays open past midnight.
     */
    private void updateToday() {
        mTool.setTimeInMillis(System.currentTimeMillis());
        mToday.year = mTool.get(Calendar.YEAR);
        mToday.month = mTool.get(Calendar.MONTH);
        mToday.day = mTool.get(Calendar.DAY_OF_MONTH);
    }


    private class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {

        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MonthHolder(LayoutInflater.from(CalendarSelectDateActivity.this).inflate(R.layout.view_calendar_select_date_month_item, parent, false));
        }

        /**
         * Payload binds only refresh selection highlights inside the month. A full bind happens
         * only when no payload is given.
         */
        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object object : payloads) {
                    if (object instanceof Integer && ((Integer) object) == UPDATE_SELECT) {
                        holder.udpateDaySelect();
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            // Position to month: position 290 gives year 290/12+2000 = 2024 and month 290%12 = 2,
            // which is March, zero-based as Calendar uses.
            int year = (position / 12) + DEFAULT_START_YEAR;
            int month = position % 12;
            holder.udpateHolder(year, month);
        }

        @Override
        public int getItemCount() {
            return DEFAULT_MONTH_COUNT;
        }
    }

    /**
     * Holds one month: a title and its own grid of day cells. iYear and iMonth remember which
     * month is bound.
     */
    private class MonthHolder extends RecyclerView.ViewHolder {
        private TextView month;
        private DayAdapter dayAdapter;
        private int iYear, iMonth;

        private MonthHolder(View itemView) {
            super(itemView);
            month = (TextView) itemView.findViewById(R.id.month_item_text);
            RecyclerView monthRecycler = (RecyclerView) itemView.findViewById(R.id.month_item_recycler);
            // Seven columns, so day cells wrap into weeks. Change animations are turned off so
            // selection updates do not flash cells.
            GridLayoutManager manager = new GridLayoutManager(CalendarSelectDateActivity.this, LINE_SPAN_COUNT);
            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
            defaultItemAnimator.setSupportsChangeAnimations(false);
            monthRecycler.setItemAnimator(defaultItemAnimator);
            monthRecycler.setLayoutManager(manager);
            monthRecycler.setHasFixedSize(true);
            monthRecycler.setRecycledViewPool(mDayPool);
            dayAdapter = new DayAdapter();
            monthRecycler.setAdapter(dayAdapter);
        }

        /**
         * Calendar months are zero-based, so one is added for display.
         */
        private void updateMonth() {
            month.setText(String.format(Locale.getDefault(), "%d年%d月", iYear, iMonth + 1));
        }

        /**
         * Rebinds the holder to another month: it recomputes that month's layout, hands it to the
         * day adapter, and then updates the title.
         */
        private void udpateHolder(int year, int month) {
            iYear = year;
            iMonth = month;
            MonthBean bean = createMonthBean(year, month);
            dayAdapter.updateMonth(bean);
            updateMonth();
        }

        /**
         * Sends the UPDATE_SELECT payload to every cell of this month, including leading blanks;
         * blanks have day 0 and never match a selection.
         */
        private void udpateDaySelect() {
            dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), UPDATE_SELECT);
        }

    }

    /**
     * Supplies one month's cells: firstDayIndex blank cells followed by one cell per day.
     */
    private class DayAdapter extends RecyclerView.Adapter<DayHolder> {
        private MonthBean mMonthBean;

        /**
         * The old count is captured before mMonthBean is swapped, so RecyclerUtil receives both
         * the previous and the new item counts.
         */
        private void updateMonth(MonthBean bean) {
            int oldCount = getItemCount();
            mMonthBean = bean;
            RecyclerUtil.notifyItemChanged(this, oldCount, getItemCount());
        }

        @NonNull
        @Override
        public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DayHolder(LayoutInflater.from(CalendarSelectDateActivity.this).inflate(R.layout.view_calendar_select_date_day_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DayHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object object : payloads) {
                    if (object instanceof Integer && ((Integer) object) == UPDATE_SELECT) {
                        holder.checkDaySelected();
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull DayHolder holder, int position) {
            // Cells before firstDayIndex are blanks ahead of the 1st. With firstDayIndex 3,
            // positions 0 to 2 are blank and position 3 is day 3-3+1 = 1.
            if (position < mMonthBean.firstDayIndex) {
                holder.setNullDay();
            } else {
                int day = position - mMonthBean.firstDayIndex + 1;
                holder.setDay(mMonthBean.year, mMonthBean.month, day);
            }
        }

        @Override
        public int getItemCount() {
            // Example: a 31-day month starting on Wednesday gives 3 + 31 = 34 cells. Before any
            // month is bound, the count is 0.
            return mMonthBean == null ? 0 : mMonthBean.firstDayIndex + mMonthBean.days;
        }
    }

    /**
     * One day cell. mDay is reused and overwritten on each bind, so it must be copied before it is
     * stored anywhere.
     */
    private class DayHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        private DayBean mDay = new DayBean();

        DayHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.day_item_text);
            // Blank cells have day 0 and are ignored. In multi mode a click always toggles, so the
            // cell is always refreshed; in single mode it is refreshed only when clickDay reports
            // a change.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mDay.day > 0) {
                        boolean change = clickDay(mDay);
                        if (mMultSelected || change) {
                            checkDaySelected();
                        }
                    }
                }
            });
        }

        /**
         * A blank cell stays in the grid as an invisible placeholder, and day 0 marks it as not
         * clickable.
         */
        void setNullDay() {
            mDay.day = 0;
            dayText.setVisibility(View.INVISIBLE);
        }

        void setDay(int year, int month, int day) {
            // The weekday is recomputed only when the bound date changes, which saves a Calendar
            // lookup on rebinds of the same cell.
            if (!mDay.equalsDay(year, month, day)) {
                mDay.year = year;
                mDay.month = month;
                mDay.day = day;
                mTool.set(year, month, day);
                mDay.dayOfWeek = mTool.get(Calendar.DAY_OF_WEEK);
            }
            // Always true when reached from onBindViewHolder, since days there start at 1.
            if (mDay.day > 0) {
                dayText.setVisibility(View.VISIBLE);
                dayText.setText(String.valueOf(mDay.day));
                checkDayType();
                checkDaySelected();
            }
        }

        private void checkDaySelected() {
            dayText.setSelected(isSelected(mDay));
        }

        /**
         * Picks the text colour: today first, then weekday versus weekend. The applied
         * ColorStateList is cached in the view tag, compared by reference, so setTextColor is
         * skipped when the colour is unchanged.
         */
        void checkDayType() {
            if (mDay.day > 0) {
                if (mDay.equals(mToday)) {//当前日期
                    if (mCurrentColor != dayText.getTag()) {
                        dayText.setTag(mCurrentColor);
                        dayText.setTextColor(mCurrentColor);
                    }
                } else if (mDay.isWorkDay()) {//工作日
                    if (mWorkDayColor != dayText.getTag()) {
                        dayText.setTag(mWorkDayColor);
                        dayText.setTextColor(mWorkDayColor);
                    }
                } else {//休息日
                    if (mEndDayColor != dayText.getTag()) {
                        dayText.setTag(mEndDayColor);
                        dayText.setTextColor(mEndDayColor);
                    }
                }
            }
        }
    }

    /**
     * The selection test depends on the mode, matching the state that clickDay updates.
     */
    private boolean isSelected(@NonNull DayBean dayBean) {
        if (mMultSelected) {
            return mSelectDaySet.contains(dayBean);
        } else {
            return dayBean.equals(mSelectDay);
        }
    }

    /**
     * Updates the selection for a clicked day and reports whether it changed. In multi mode it
     * toggles membership and always returns true.
     */
    private boolean clickDay(@NonNull DayBean dayBean) {
        if (mMultSelected) {
            //多选
            if (mSelectDaySet.contains(dayBean)) {
                mSelectDaySet.remove(dayBean);
            } else {
                // A copy is stored because the DayBean passed in belongs to a DayHolder and is
                // overwritten when that holder is rebound.
                mSelectDaySet.add(new DayBean(dayBean));
            }
        } else {
            //单选
            if (dayBean.equals(mSelectDay)) {
                return false;
            }
            // The old month index is taken before mSelectDay is overwritten. That month is then
            // told to clear its old highlight; the clicked cell refreshes itself.
            int oldIndex = getMonthIndex(mSelectDay);
            mSelectDay.setDay(dayBean);
            if (oldIndex >= 0) {
                mAdapter.notifyItemChanged(oldIndex, UPDATE_SELECT);
            }
        }
        return true;
    }

    /**
     * Returns -1 for a null or unselected day, so callers can skip notifying. Otherwise it returns
     * the list position of that day's month.
     */
    private int getMonthIndex(DayBean dayBean) {
        if (dayBean == null || dayBean.day <= 0) {
            return -1;
        } else {
            return getMonthIndex(dayBean.year, dayBean.month);
        }
    }

    /**
     * Computes grid layout for a month from its 1st day: DAY_OF_WEEK runs from Sunday = 1 to
     * Saturday = 7, so subtracting 1 gives the number of leading blanks.
     */
    private MonthBean createMonthBean(int year, int month) {
        MonthBean monthBean = new MonthBean(year, month);
        mTool.set(year, month, 1);
        monthBean.firstDayIndex = mTool.get(Calendar.DAY_OF_WEEK) - 1;
        monthBean.days = mTool.getActualMaximum(Calendar.DAY_OF_MONTH);
        return monthBean;
    }

    /**
     * 判断是数据有效:
     * year>=2000,
     * (year-2000)*12+month < DEFAULT_MONTH_COUNT
     */
    private boolean isDayValid(@NonNull DayBean dayBean) {
        // The year check keeps the index from going negative, because month is never above 11.
        if (dayBean.year < DEFAULT_START_YEAR) {
            return false;
        }
        int index = getMonthIndex(dayBean.year, dayBean.month);
        return index < DEFAULT_MONTH_COUNT;
    }

    /**
     * Splits a Date into a DayBean using the device's default time zone and locale. dayOfWeek is
     * left unset.
     */
    private DayBean getDayBean(@NonNull Date date) {
        mTool.setTime(date);
        DayBean dayBean = new DayBean();
        dayBean.year = mTool.get(Calendar.YEAR);
        dayBean.month = mTool.get(Calendar.MONTH);
        dayBean.day = mTool.get(Calendar.DAY_OF_MONTH);
        return dayBean;
    }

    /**
     * Inverse of the position mapping in MonthAdapter: (year - 2000) * 12 + zero-based month.
     */
    private int getMonthIndex(int year, int month) {
        return (year - DEFAULT_START_YEAR) * 12 + month;
    }

    /**
     * A calendar day as year, zero-based month and day of month. Equality ignores dayOfWeek, so a
     * copy matches its source.
     */
    private static class DayBean {
        private int year;
        private int month;
        private int day;
        private int dayOfWeek;

        //复制
        private DayBean(DayBean dayBean) {
            setDay(dayBean);
        }

        private DayBean() {
        }

        /**
         * Anything other than Saturday or Sunday counts as a workday, so the colour choice depends
         * on dayOfWeek having been set.
         */
        private boolean isWorkDay() {
            return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
        }

        private boolean equalsDay(int year, int month, int day) {
            return this.year == year &&
                    this.month == month &&
                    this.day == day;
        }

        /**
         * Copies only the date fields and not dayOfWeek, which is enough for equality and
         * selection checks.
         */
        private void setDay(DayBean dayBean) {
            year = dayBean.year;
            month = dayBean.month;
            day = dayBean.day;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof DayBean) {
                DayBean other = (DayBean) obj;
                return year == other.year &&
                        month == other.month &&
                        day == other.day;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return 1;
        }
    }

    /**
     * Layout data for one month's grid: its number of days and how many blank cells come before
     * the 1st.
     */
    private static class MonthBean {
        private int year;
        private int month;
        private int days;
        private int firstDayIndex;

        private MonthBean(int year, int month) {
            this.year = year;
            this.month = month;
        }
    }
}
