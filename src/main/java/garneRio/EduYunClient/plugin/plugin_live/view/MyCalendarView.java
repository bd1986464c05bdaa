/*
 * A scrollable month-style date grid: a seven-column RecyclerView lays out a fixed run of days
 * from a start day, with blank cells in front so the first day lands in its weekday column, Monday
 * first. Every day is addressed by one integer index (days since the first day plus the number of
 * blank cells). The selection set, corner images, centre images and enabled flags are all kept in
 * sparse arrays keyed by that index. Public setters change those arrays and then send typed
 * payload notifications, and DayHolder reads the arrays back when it binds. The two shared
 * Calendar fields are scratch state that many methods overwrite.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class MyCalendarView extends LinearLayout {
    /**
     * Seven columns per week; with six rows (LINE_COUNT) the visible grid holds 42 cells, which is
     * why setStartDate refuses spans below 42.
     */
    private final int SPAN_COUNT = 7;
    private final int LINE_COUNT = 6;
    private final int DEFAULT_DAY_SPAN = 400;
    private final int DEFAULT_IMAGE = R.drawable.my_calendar_orange_oval;
    private final int DEFAULT_IMAGEC = R.drawable.my_calendar_red_oval;

    /**
     * Payload codes passed to notifyItemChanged so that onBindViewHolder refreshes only one aspect
     * of a cell instead of rebinding it.
     */
    private final int UPDATE_SELECT = 1;
    private final int UPDATE_IMAGE = 2;
    private final int UPDATE_IMAGEC = 3;
    private final int UPDATE_ENABLE = 4;

    private GridLayoutManager manager;
    private DayAdapter dayAdapter;
    private onDateChangeListener changeListener;
    private onMultDateChangeListener multChangeListener;

    private ColorStateList mCurrentColor;
    private ColorStateList mNormalColor;

    /**
     * mTool keeps the time-of-day fields it got at creation, because it is only ever changed
     * through set(year, month, day). Day differences between it and mFirstDayMillis therefore come
     * out as whole multiples of 86400000.
     */
    private final Calendar mTool = Calendar.getInstance(Locale.getDefault());
    /**
     * Scratch calendar shared by setStartDate, getCalendarIndex and DayHolder.checkCurrentDay;
     * each call overwrites it.
     */
    private final Calendar mTempC = Calendar.getInstance(Locale.getDefault());
    private int mFirstDayIndex = 0;//表格第一天的索引
    private long mFirstDayMillis = 0;//表格第一天的毫秒值
    /**
     * In single mode this is the one selected index. In multi mode it is the primary selection,
     * which is also a key in mSelectArray.
     */
    private int mSelected;//选中日期的索引

    private int mDateDaySpan = DEFAULT_DAY_SPAN;//表格共显示的天数

    private boolean mMultSelected = false;//开启多选
    private boolean mMultChangeSelected = false;//开启多选改变
    /**
     * Keyed by grid index. Outside multi mode it holds just the entry for mSelected.
     */
    private final SparseArray<Date> mSelectArray = new SparseArray<>();//选中的日期

    private final SparseIntArray mImageArray = new SparseIntArray();//展示右上角的图片
    private final SparseIntArray mImageArrayC = new SparseIntArray();//展示中央的图片

    private boolean mOpenEnable = false;//是否开启enable
    /**
     * Consulted only while mOpenEnable is true; an index missing from it then counts as disabled.
     */
    private final SparseBooleanArray mSelectEnable = new SparseBooleanArray();//可点的日期

    public MyCalendarView(Context context) {
        super(context);
        initView();
    }

    public MyCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public MyCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Builds the view as a week-header layout, a 1px line, the day grid and another 1px line, in
     * that order. By default the grid starts on the first of the month six months back, and today
     * is selected.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_my_calendar_week_layout, this, true);
        // In the layout editor only the header is inflated; resources and the grid are skipped.
        if (isInEditMode())
            return;
        Resources resources = context.getResources();
        mCurrentColor = resources.getColorStateList(R.color.my_calendar_view_text_color_current_month);
        mNormalColor = resources.getColorStateList(R.color.my_calendar_view_text_color_normal);

        int grayColor = Color.rgb(238, 238, 238);

        View lineView = new View(context);
        lineView.setBackgroundColor(grayColor);
        // -1 is MATCH_PARENT, so the divider spans the full width at 1 pixel high.
        addView(lineView, new LayoutParams(-1, 1));

        final int confMonth = mTool.get(Calendar.MONTH);
        int confYear = mTool.get(Calendar.YEAR);

        final Date selectDate = mTool.getTime();
        final long selectMillis = mTool.getTimeInMillis();
        // Six months back, wrapping into the previous year. Example: in March (month 2)
        // selectMonth is -4, so the start becomes September (8) of the previous year.
        final int selectMonth = confMonth - 6;
        if (selectMonth < 0) {
            mTool.set(confYear - 1, selectMonth + 12, 1);
        } else {
            mTool.set(confYear, selectMonth, 1);
        }
        mFirstDayIndex = getFirstDayIndex();
        mFirstDayMillis = mTool.getTimeInMillis();

        // Index of today. Example: the start month begins on a Wednesday (mFirstDayIndex 2) and
        // today is 40 days later, so mSelected = 40 + 2 = 42.
        mSelected = (int) ((selectMillis - mFirstDayMillis) / 86400000L) + mFirstDayIndex;
        mSelectArray.put(mSelected, selectDate);

        final float itemHeight = resources.getDimension(R.dimen.my_calendar_item_height);
        RecyclerView recyclerView = new RecyclerView(context);
        manager = new GridLayoutManager(context, SPAN_COUNT);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Payload-driven item changes are not cross-faded.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 56);
        int dp = resources.getDimensionPixelOffset(R.dimen.common_dp_5);
        recyclerView.setPadding(0, 0, 0, dp);
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        dayAdapter = new DayAdapter();
        recyclerView.setAdapter(dayAdapter);
        // Height is six rows of items plus the bottom padding; the +0.5F rounds to the nearest
        // pixel, e.g. 40.3 × 6 = 241.8 becomes 242.
        addView(recyclerView, new LayoutParams(-1, (int) (itemHeight * LINE_COUNT + 0.5F) + dp));
        manager.scrollToPositionWithOffset(mSelected, 0);

        View lineView2 = new View(context);
        lineView2.setBackgroundColor(grayColor);
        addView(lineView2, new LayoutParams(-1, 1));
    }

    public void setOnDateChangeListener(onDateChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnMultDateChangeListener(onMultDateChangeListener multChangeListener) {
        this.multChangeListener = multChangeListener;
    }

    /**
     * Turning multi mode off collapses the selection to the primary date and refreshes every cell.
     * Turning it on keeps the current selection as the first entry.
     */
    public void setMultSelected(boolean mult) {
        if (mMultSelected != mult) {
            mMultSelected = mult;
            if (!mMultSelected) {
                Date date = mSelectArray.get(mSelected);
                mSelectArray.clear();
                mSelectArray.put(mSelected, date);
                dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), UPDATE_SELECT);
            }
        }
    }

    /**
     * Dates outside the grid, including those that would fall on the blank leading cells, are
     * ignored. In multi mode the date is added, and becomes primary, without dropping the others.
     * In single mode it replaces the previous selection. The listener fires only when the index
     * changes, but the grid scrolls to the date either way.
     */
    public void selectDate(Date date) {
        if (date == null)
            return;
        int index = getCalendarIndex(date);
        if (index < mFirstDayIndex || index >= dayAdapter.getItemCount())
            return;
        if (mSelected != index) {
            if (mMultSelected) {
                mSelected = index;
                if (mSelectArray.get(mSelected, null) == null) {
                    mSelectArray.put(mSelected, date);
                    dayAdapter.notifyItemChanged(mSelected, UPDATE_SELECT);
                }
            } else {
                final int previous = mSelected;
                mSelected = index;
                mSelectArray.remove(previous);
                mSelectArray.put(mSelected, date);
                dayAdapter.notifyItemChanged(mSelected, UPDATE_SELECT);
                // The old cell must be redrawn too, or it would keep its selected look.
                dayAdapter.notifyItemChanged(previous, UPDATE_SELECT);
            }
            dateChange(date);
        }
        manager.scrollToPositionWithOffset(index, 0);
    }

    /**
     * 将今天设置为初始时间
     */
    public void setTodayStartDate() {
        setStartDate(new Date());
    }

    /**
     * @return 返回是否可以设置为初始时间
     */
    public boolean setStartDate(Date date) {
        return setStartDate(date, mDateDaySpan);
    }

    /**
     * @return 返回是否可以设置为初始时间
     */
    public boolean setStartDate(Date date, int span) {
        if (date == null)
            return false;
        if (span < 42)
            span = 42;

        mTempC.setTime(date);
        long time = mTempC.getTimeInMillis();
        long now = System.currentTimeMillis();
        boolean result = time <= now && time + (span * 86400000L) > now;
        if (result) {
            mDateDaySpan = span;
            // The new first day is the given calendar date, with mTool's existing time-of-day
            // kept.
            mTool.set(mTempC.get(Calendar.YEAR), mTempC.get(Calendar.MONTH), mTempC.get(Calendar.DATE));
            mFirstDayIndex = getFirstDayIndex();
            mFirstDayMillis = mTool.getTimeInMillis();
            // Stored indices are relative to the old first day and would now point at the wrong
            // dates, so all images and enabled flags are dropped.
            resetData();

            mTempC.setTimeInMillis(System.currentTimeMillis());
            int year = mTempC.get(Calendar.YEAR);
            int month = mTempC.get(Calendar.MONTH);
            int day = mTempC.get(Calendar.DATE);
            mTool.set(year, month, day);
            // Today is reselected and becomes the only selection. The stored Date is the current
            // instant, not midnight.
            mSelected = (int) ((mTool.getTimeInMillis() - mFirstDayMillis) / 86400000L) + mFirstDayIndex;
            mSelectArray.clear();
            mSelectArray.put(mSelected, mTempC.getTime());
            dateChange(mSelectArray.get(mSelected));
            dayAdapter.notifyDataSetChanged();
            manager.scrollToPositionWithOffset(mSelected, 0);
        }
        return result;
    }

    /**
     * 设置某天的角标图
     * 默认图标
     */
    public void setDateImage(Date date) {
        setDateImage(date, DEFAULT_IMAGE);
    }

    /**
     * 设置某天的角标图
     */
    public void setDateImage(Date date, int drawable) {
        if (date == null)
            return;
        mImageArray.put(getCalendarIndex(date), drawable);
    }

    /**
     * 设置某天的角标图并立即刷新
     * 默认图标
     */
    public void setDateImageWithUpdate(Date date) {
        setDateImageWithUpdate(date, DEFAULT_IMAGE);
    }

    /**
     * 设置某天的角标图并立即刷新
     */
    public void setDateImageWithUpdate(Date date, int drawable) {
        if (date == null)
            return;
        int index = getCalendarIndex(date);
        mImageArray.put(index, drawable);
        dayAdapter.notifyItemChanged(index, UPDATE_IMAGE);
    }

    /**
     * 刷新角标图
     */
    public void updateDateImage() {
        dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), UPDATE_IMAGE);
    }

    /**
     * 批量为某天设置角标图
     * 默认图标
     */
    public void setDateImage(List<Date> dateList) {
        setDateImage(dateList, DEFAULT_IMAGE);
    }

    /**
     * 批量为某天设置角标图
     */
    public void setDateImage(List<Date> dateList, int drawable) {
        if (dateList == null || dateList.size() == 0)
            return;
        for (Date date : dateList) {
            setDateImage(date, drawable);
        }
        // One full-range refresh after the loop, rather than one per date.
        updateDateImage();
    }

    /**
     * 清除所有的角标图
     */
    public void clearDateImage() {
        // Cells that are already drawn keep their images until they are rebound or updateDateImage
        // is called.
        mImageArray.clear();
    }

    /**
     * 清除所有的角标图并立即刷新
     */
    public void clearDateImageWithUpdate() {
        clearDateImage();
        updateDateImage();
    }

    /**
     * 设置某天的中央图
     * 默认图标
     */
    public void setDateImageC(Date date) {
        setDateImageC(date, DEFAULT_IMAGEC);
    }

    /**
     * 设置某天的中央图
     */
    public void setDateImageC(Date date, int drawable) {
        if (date == null)
            return;
        mImageArrayC.put(getCalendarIndex(date), drawable);
    }

    /**
     * 设置某天的中央图
     * 默认图标
     */
    public void setDateImageCWithUpdate(Date date) {
        setDateImageCWithUpdate(date, DEFAULT_IMAGEC);
    }

    /**
     * 设置某天的中央图
     */
    public void setDateImageCWithUpdate(Date date, int drawable) {
        if (date == null)
            return;
        final int index = getCalendarIndex(date);
        mImageArrayC.put(index, drawable);
        dayAdapter.notifyItemChanged(index, UPDATE_IMAGEC);
    }

    /**
     * 刷新中央图
     */
    public void updateDateImageC() {
        dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), UPDATE_IMAGEC);
    }

    /**
     * 批量为某天设置中央图
     */
    public void setDateImageC(List<Date> dateList) {
        setDateImageC(dateList, DEFAULT_IMAGEC);
    }

    /**
     * 批量为某天设置中央图
     */
    public void setDateImageC(List<Date> dateList, int drawable) {
        if (dateList == null || dateList.size() == 0)
            return;
        for (Date date : dateList) {
            setDateImageC(date, drawable);
        }
        updateDateImageC();
    }

    /**
     * 清除所有的中央图
     */
    public void clearDateImageC() {
        // Like clearDateImage, this leaves drawn cells unchanged until they are refreshed.
        mImageArrayC.clear();
    }

    /**
     * 清除所有的中央图并立即刷新
     */
    public void clearDateImageCWithUpdate() {
        clearDateImageC();
        updateDateImageC();
    }

    /**
     * 清除可选日期的设置
     */
    public void clearDateEnable() {
        mSelectEnable.clear();
    }

    /**
     * 清除可选日期的设置并立即刷新
     */
    public void clearDateEnableWithUpdate() {
        clearDateEnable();
        updateDateEnable();
    }

    /**
     * 开启日期enable
     */
    public void openEnable(boolean open) {
        if (mOpenEnable != open) {
            mOpenEnable = open;
            updateDateEnable();
        }
    }

    /**
     * 处理某一天是否可以点击
     *
     * @return 返回值为当前日期的坐标 负数为无效
     */
    public int setDateEnable(Date date) {
        return setDateEnable(date, true);
    }

    /**
     * 处理某一天是否可以点击
     *
     * @return 返回值为当前日期的坐标 负数为无效
     */
    public int setDateEnable(Date date, boolean enable) {
        if (date == null)
            return -1;
        final int index = getCalendarIndex(date);
        mSelectEnable.put(index, enable);
        return index;
    }

    /**
     * 处理某一天是否可以点击并立即刷新
     */
    public void setDateEnableWithUpdate(Date date) {
        setDateEnableWithUpdate(date, true);
    }

    /**
     * 处理某一天是否可以点击并立即刷新
     */
    public void setDateEnableWithUpdate(Date date, boolean enable) {
        int index = setDateEnable(date, enable);
        // A negative index is not sent to the adapter; indices past the end are still notified.
        if (index >= 0) {
            dayAdapter.notifyItemChanged(index, UPDATE_ENABLE);
        }
    }

    /**
     * 批量处理某一天是否可以点击
     */
    public void setDateEnable(List<Date> dateList) {
        setDateEnable(dateList, true);
    }

    /**
     * 批量处理某一天是否可以点击
     */
    public void setDateEnable(List<Date> dateList, boolean enable) {
        if (dateList == null || dateList.isEmpty())
            return;
        for (Date date : dateList) {
            setDateEnable(date, enable);
        }
        updateDateEnable();
    }

    /**
     * 刷新日期可点击
     */
    public void updateDateEnable() {
        dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), UPDATE_ENABLE);
    }

    /**
     * @return 返回选中日期
     */
    public Date getSelectDate() {
        // Reads the primary selection; in multi mode getSelectDates returns the full set.
        return mSelectArray.get(mSelected);
    }

    public List<Date> getSelectDates() {
        List<Date> dateList = new ArrayList<>();
        // SparseArray iterates in ascending key order, so the list runs from earliest to latest
        // date.
        final int size = mSelectArray.size();
        for (int i = 0; i < size; i++) {
            dateList.add(mSelectArray.valueAt(i));
        }
        return dateList;
    }

    public Date getCalendarFirstDate() {
        return new Date(mFirstDayMillis);
    }

    public Date getCalendarLastDate() {
        // Equals the first day plus (mDateDaySpan - 1) days, because getItemCount adds
        // mFirstDayIndex back in.
        return new Date(mFirstDayMillis + (dayAdapter.getItemCount() - 1 - mFirstDayIndex) * 86400000L);
    }

    /**
     * Converts mTool's weekday into a Monday-first column, Monday 0 through Sunday 6. This is also
     * the number of blank cells placed before the first day; a Wednesday start gives 2.
     */
    private int getFirstDayIndex() {
        int first = 0;
        final int day = mTool.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SUNDAY:
                first = 6;
                break;
            case Calendar.MONDAY:
                first = 0;
                break;
            case Calendar.TUESDAY:
                first = 1;
                break;
            case Calendar.WEDNESDAY:
                first = 2;
                break;
            case Calendar.THURSDAY:
                first = 3;
                break;
            case Calendar.FRIDAY:
                first = 4;
                break;
            case Calendar.SATURDAY:
                first = 5;
                break;
        }
        return first;
    }

    /**
     * 所点击的日期是否可选
     *
     * @return 是否可选 且是否更新
     */
    private boolean clickDay(DayHolder holder) {
        final int index = holder.getLayoutPosition();
        if (mMultSelected) {
            if (mSelectArray.get(index, null) != null) {
                // The last remaining selected date cannot be deselected.
                if (mSelectArray.size() <= 1)
                    return false;//保留一个不能反选
                //更新选择
                if (mMultChangeSelected) {
                    if (mSelected == index) {
                        // The primary moves to the lowest selected index before this one is
                        // removed.
                        mSelected = mSelectArray.keyAt(0);
                        dateChange(mSelectArray.valueAt(0));
                    }
                } else {
                    if (mSelected == index)
                        return false;//不能反选自己
                }

                mSelectArray.remove(index);
            } else {
                // The enabled state is whatever the cell was last bound with, so it follows
                // mOpenEnable and mSelectEnable.
                if (holder.isEnabled()) {
                    mSelectArray.put(index, holder.mCalendar.getTime());
                } else
                    return false;//不能选中不可点的日期
            }
        } else {
            if (mSelected != index && holder.isEnabled()) {
                int previous = mSelected;
                mSelected = index;
                mSelectArray.remove(previous);
                Date date = holder.mCalendar.getTime();
                mSelectArray.put(mSelected, date);
                // Only the previous cell is notified; the clicked cell is redrawn directly by
                // checkSelected below.
                dayAdapter.notifyItemChanged(previous, UPDATE_SELECT);
                dateChange(date);
            } else
                return false;
        }
        // Updates the clicked cell at once, without a notify round trip.
        holder.checkSelected();
        return true;
    }

    private class DayAdapter extends RecyclerView.Adapter<DayHolder> {
        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_my_calendar_day_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                if (position < mFirstDayIndex)
                    return;
                for (Object payload : payloads) {
                    switch ((Integer) payload) {
                        case UPDATE_SELECT:
                            holder.checkSelected();
                            break;
                        case UPDATE_IMAGE:
                            holder.updateImage();
                            break;
                        case UPDATE_IMAGEC:
                            holder.updateCenterImage();
                            break;
                        case UPDATE_ENABLE:
                            holder.checkEnable();
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position) {
            if (position < mFirstDayIndex) {
                holder.empayHolder();
            } else {
                // Day for this position: first day plus (position - mFirstDayIndex) whole days.
                holder.setDay(mFirstDayMillis + ((position - mFirstDayIndex) * 86400000L));
            }
        }

        @Override
        public int getItemCount() {
            // The blank leading cells count as items, so every index maps one-to-one onto an
            // adapter position.
            return mDateDaySpan + mFirstDayIndex;
        }
    }

    /**
     * Holds one grid cell. mCalendar carries the cell's own date, which clicks and the
     * multi-select callback read.
     */
    private class DayHolder extends RecyclerView.ViewHolder {
        Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
        TextView dayText;
        ImageView image;
        ImageView centerImage;

        DayHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.my_calendar_day_text);
            image = (ImageView) itemView.findViewById(R.id.my_calendar_day_image);
            centerImage = (ImageView) itemView.findViewById(R.id.my_calendar_day_center_image);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // dayText's selected state was already updated inside clickDay, so it reports
                    // whether the date was just added or removed.
                    if (clickDay(DayHolder.this) && mMultSelected) {
                        multDateChange(mCalendar.getTime(), dayText.isSelected());
                    }
                }
            });
        }

        /**
         * On the first of a month the cell shows the month number followed by 月 instead of the day
         * number. checkEnable runs last so that disabled days end up with both images hidden.
         */
        void setDay(long millis) {
            mCalendar.setTimeInMillis(millis);
            final int year = mCalendar.get(Calendar.YEAR);
            final int month = mCalendar.get(Calendar.MONTH);
            final int day = mCalendar.get(Calendar.DATE);
            if (day == 1) {
                dayText.setText(String.format(Locale.getDefault(), "%d月", month + 1));
            } else {
                dayText.setText(String.valueOf(day));
            }
            checkCurrentDay(year, month, day);
            checkSelected();
            updateImage();
            updateCenterImage();
            checkEnable();
        }

        /**
         * The ColorStateList last applied is kept in the view tag, so setTextColor is called only
         * when the colour actually changes on rebinding.
         */
        void checkCurrentDay(int year, int month, int day) {
            mTempC.setTimeInMillis(System.currentTimeMillis());
            if (day == mTempC.get(Calendar.DATE) && year == mTempC.get(Calendar.YEAR) && month == mTempC.get(Calendar.MONTH)) {
                if (mCurrentColor != dayText.getTag()) {
                    dayText.setTag(mCurrentColor);
                    dayText.setTextColor(mCurrentColor);
                }
            } else {
                if (mNormalColor != dayText.getTag()) {
                    dayText.setTag(mNormalColor);
                    dayText.setTextColor(mNormalColor);
                }
            }
        }

        /**
         * Blank cell: disabled, so clickDay refuses it, and with no text or images.
         */
        void empayHolder() {
            dayText.setEnabled(false);
            dayText.setSelected(false);
            dayText.setText("");
            if (image.getVisibility() != View.GONE)
                image.setVisibility(View.GONE);
            if (centerImage.getVisibility() != View.GONE)
                centerImage.setVisibility(View.GONE);
        }

        void checkSelected() {
            if (mMultSelected) {
                dayText.setSelected(mSelectArray.get(getLayoutPosition(), null) != null);
            } else {
                dayText.setSelected(mSelected == getLayoutPosition());
            }
        }

        void updateImage() {
            // SparseIntArray returns 0 for missing keys, and 0 is treated as "no image".
            int drawableId = mImageArray.get(getLayoutPosition(), 0);
            if (drawableId == 0) {
                if (image.getVisibility() != View.GONE)
                    image.setVisibility(View.GONE);
            } else {
                if (image.getVisibility() != View.VISIBLE)
                    image.setVisibility(View.VISIBLE);
                image.setImageResource(drawableId);
            }
        }

        void updateCenterImage() {
            int drawableId = mImageArrayC.get(getLayoutPosition(), 0);
            if (drawableId == 0) {
                if (centerImage.getVisibility() != View.GONE)
                    centerImage.setVisibility(View.GONE);
            } else {
                if (centerImage.getVisibility() != View.VISIBLE)
                    centerImage.setVisibility(View.VISIBLE);
                centerImage.setImageResource(drawableId);
            }
        }

        void checkEnable() {
            // Example: with mOpenEnable true, a day never passed to setDateEnable reads false and
            // is disabled.
            boolean enabled = !mOpenEnable || mSelectEnable.get(getLayoutPosition(), false);
            if (!enabled) {
                if (image.getVisibility() != View.GONE)
                    image.setVisibility(View.GONE);
                if (centerImage.getVisibility() != View.GONE)
                    centerImage.setVisibility(View.GONE);
            }
            dayText.setEnabled(enabled);
        }

        boolean isEnabled() {
            return dayText.isEnabled();
        }
    }

    /**
     * 更换时间的监听
     */
    public interface onDateChangeListener {
        /**
         * 日期改变监听
         * @param date 新的日期
         */
        void onSelectedDayChange(Date date);
    }

    public interface onMultDateChangeListener {
        /**
         * 日期改变监听
         *
         * @param date       新的日期
         * @param isSelected 是否选中
         */
        void onMultSelectedDayChange(Date date, boolean isSelected);
    }

    /**
     * @param index 日期的索引
     * @return 日期
     */
    private Date getDateWithIndex(int index) {//传入索引获取日期对象
        if (index < mFirstDayIndex || index >= dayAdapter.getItemCount())
            return null;
        return new Date(mFirstDayMillis + ((index - mFirstDayIndex) * 86400000L));
    }

    /**
     * @param date 日期
     * @return 日期的索引
     */
    private int getCalendarIndex(Date date) {//获取日期指定的索引
        mTempC.setTime(date);
        final int y = mTempC.get(Calendar.YEAR);
        final int m = mTempC.get(Calendar.MONTH);
        final int d = mTempC.get(Calendar.DATE);
        mTool.set(y, m, d);
        return (int) ((mTool.getTimeInMillis() - mFirstDayMillis) / 86400000L) + mFirstDayIndex;
    }

    /**
     * 重置某些数据
     * 当重新设置最小日期时用
     */
    private void resetData() {
        clearDateImage();
        clearDateImageC();
        clearDateEnable();
    }

    /**
     * Called whenever the primary date changes, including after setStartDate.
     */
    private void dateChange(Date date) {
        //回调改变的日期 初始化监听之前不会回调
        if (date == null)
            return;
        if (changeListener != null)
            changeListener.onSelectedDayChange(date);
    }

    private void multDateChange(Date date, boolean isSelected) {
        //回调改变的日期 初始化监听之前不会回调
        if (date == null)
            return;
        if (multChangeListener != null)
            multChangeListener.onMultSelectedDayChange(date, isSelected);
    }
}
