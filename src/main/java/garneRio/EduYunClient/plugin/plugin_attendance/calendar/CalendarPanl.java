/*
 * Shows a month calendar as a dialog and marks abnormal days for one user. ViewPager pages map to
 * months counted from January 1900, at position (year - 1900) * 12 + month index. show(long) jumps
 * to the selected month, and each page change sends a TCP request for that month chosen by
 * attendanceType. onResult parses the reply into a day-to-flag map, then on the main thread caches
 * it by year, month and uid and passes it to the attached MonthFrame whose tag matches.
 * setUserParam and setAttendanceType must be set before show, because the requests read them, and
 * no request is sent without a user param.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class CalendarPanl extends AlertDialog implements ViewPager.OnPageChangeListener, onCalendarListener, onTcpListener {
    private onCalendarListener mListener;
    private CalendarUserParam mUserParam;
    private TextView textMonth;
    private ViewPager mMonthPager;
    private MonthAdapter mMonthAdapter;
    /**
     * Milliseconds of the selected day, exposed through getSelectedDayTimeMillis.
     */
    private long mSelectedTimeInMillis;
    /**
     * Example of the flag: year 1901, month 2 gives 190102. Requests for any month above this flag
     * are skipped.
     */
    private int mCurrentMonthFlag = 0;//当前月(格式为：年+月)
    /**
     * Picks the query: 1 or 2 use the student request, and 4 to 8 the teacher request. Any other
     * value sends nothing.
     */
    private int attendanceType = 1;
    /**
     * Holds up to 100 month maps. Keys combine year, month and uid, so months of different users
     * never share an entry.
     */
    private final LruCache<String, SparseBooleanArray> mCache = new LruCache<>(100);

    public CalendarPanl(@NonNull Context context) {
        super(context);
    }

    public void setAttendanceType(int type) {
        attendanceType = type;
    }

    public void setOnCalendarListener(onCalendarListener listener) {
        mListener = listener;
    }

    public void setUserParam(CalendarUserParam mUserParam) {
        this.mUserParam = mUserParam;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context mContext = getContext();
        int padding = 0;
        // Portrait and landscape use different layouts and side insets. The inset is applied below
        // through a transparent InsetDrawable background, not through view padding.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.view_attendance_calendar);
            padding = getContext().getResources().getDimensionPixelOffset(R.dimen.attendance_activity_padding_left_right);//用该值保持日历与屏幕两边的距离相同
        } else {
            setContentView(R.layout.view_attendance_calendar_land);
            padding = getContext().getResources().getDimensionPixelOffset(R.dimen.attendance_calender_padding_left_right);
        }
        initView();
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), padding, 0, padding, 0));


        // show and onPageSelected compute page positions from 1900, so the adapter's first bound
        // must stay in step with them.
        mMonthAdapter = new MonthAdapter(mContext, this, 1900, 2100);
        mMonthPager.setAdapter(mMonthAdapter);
        mMonthPager.addOnPageChangeListener(this);
    }
    private void initView(){
        this.findViewById(R.id.calendar_previous).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v)
            {
                // previousMonth returns false on the first page; in that case a range message is
                // shown instead.
                if(!previousMonth())
                    HostImpl.getHostInterface(CalendarPanl.this.getContext()).showMessage("超出日期选择范围");
            }
        });
        textMonth=(TextView) this.findViewById(R.id.calendar_month);
        this.findViewById(R.id.calendar_next).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v)
            {
                if(!nextMonth())
                    HostImpl.getHostInterface(CalendarPanl.this.getContext()).showMessage("超出日期选择范围");
            }
        });
        mMonthPager=(ViewPager)this.findViewById(R.id.calendar_month_pager);
    }

    /**
     * Animates one page back, or returns false when already at page 0.
     */
    boolean previousMonth()//滑动到上个月
    {
        int pos=mMonthPager.getCurrentItem();
        if(pos>0)
        {
            mMonthPager.setCurrentItem(pos-1,true);
            return true;
        }
        return false;
    }

    /**
     * Animates one page forward, or returns false on the adapter's last page.
     */
    boolean nextMonth()//滑动到下个月
    {
        int pos=mMonthPager.getCurrentItem();
        if(pos< mMonthAdapter.getCount()-1)
        {
            mMonthPager.setCurrentItem(pos+1,true);
            return true;
        }
        return false;
    }

    public void show(long selectedTime) {
        mSelectedTimeInMillis = selectedTime;
        // A selectedTime of 0 means the current time.
        if (mSelectedTimeInMillis == 0) {
            mSelectedTimeInMillis = System.currentTimeMillis();
        }
        // show() must run before the pager is touched below, since the first show triggers
        // onCreate, which creates the views and the adapter.
        if (!isShowing()) {
            show();
        }
        //获取系统当前时间
        Calendar mCalendar = Calendar.getInstance();
        int mCurrentYear = mCalendar.get(Calendar.YEAR);
        int mCurrentMonth = mCalendar.get(Calendar.MONTH);//Calendar.JANUARY=0
        mCurrentMonthFlag = mCurrentYear * 100 + (mCurrentMonth + 1);

        //获取选择时间
        mCalendar.setTimeInMillis(mSelectedTimeInMillis);
        int mTargetYear = mCalendar.get(Calendar.YEAR);
        int mTargetMonth = mCalendar.get(Calendar.MONTH);

        //set month
        setMonth(mTargetYear, mTargetMonth + 1);
        // For example, 1901 with month index 1 gives (1901 - 1900) * 12 + 1 = 13.
        int position = (mTargetYear - 1900) * 12 + mTargetMonth;
        // setCurrentItem fires onPageSelected, which sends the request. When the pager is already
        // on that page no event fires, so the request is made directly.
        if (mMonthPager.getCurrentItem() != position) {
            //request calendar unnormal
            mMonthPager.setCurrentItem(position);
        } else {
            requestCalendarUnnormal(mTargetYear, mTargetMonth + 1);
        }

        //update selected
        mMonthPager.post(new Runnable() {
            @Override
            public void run() {
                updateSelected();
            }
        });
    }

    private void updateSelected() {
        if (mMonthAdapter != null) {
            // Only pages currently attached as children are refreshed.
            int count = mMonthPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View frame = mMonthPager.getChildAt(i);
                if (frame instanceof MonthFrame) {
                    ((MonthFrame) frame).updateSelected();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Inverse of the formula in show: position 13 gives year 1901 and month 2, counted from 1.
        int mTargetYear = 1900 + position / 12;
        int mTargetMonth = position % 12 + 1;
        setMonth(mTargetYear, mTargetMonth);

        //request calendar unnormal
        requestCalendarUnnormal(mTargetYear, mTargetMonth);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setMonth(int year, int month) {
        textMonth.setText(mMonthAdapter.getMonthTag(year, month));
    }

    @Override
    public void onCalendarClick(long time) {
        dismiss();
        if (mListener != null) {
            mListener.onCalendarClick(time);
        }
    }

    long getSelectedDayTimeMillis() {
        return mSelectedTimeInMillis;
    }

    /**
     * Returns null when no user is set, or when the month was never loaded or has been evicted.
     */
    SparseBooleanArray getUnnormalCache(int year, int month) {
        if (mUserParam != null) {
            String key = getCacheKey(year, month, mUserParam.uid);
            return mCache.get(key);
        }
        return null;
    }

    private String getCacheKey(int year, int month, long uid) {
        // Zero-pads year and month before the uid: 1901, 2 and uid 5 give "1901-02-5".
        return String.format(Locale.getDefault(), "%04d-%02d-%d", year, month, uid);
    }

    private String getCacheKey(RequestBean bean) {
        return getCacheKey(bean.year, bean.month, bean.uid);
    }

    private void requestCalendarUnnormal(int year, int month) {
        switch (attendanceType) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                requestCalendarUnMovingTeacher(year, month);
                break;
            case 1:
            case 2:

                requestStuCalendarUnnormal(year, month);
                break;
        }
    }

    private void requestStuCalendarUnnormal(int year, int month) {
        if (mUserParam == null) {
            return;
        }
        // Future months are never requested: with a flag of 190102, a request for 1901 month 3
        // (190103) stops here.
        if (year * 100 + month > mCurrentMonthFlag) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid_child", mUserParam.uid);
            // extendId goes out as class_id; with the one-argument CalendarUserParam constructor
            // it is 0.
            json.put("class_id", mUserParam.extendId);
            json.put("month", mMonthAdapter.getMonthTag(year, month));
            json.put("type", attendanceType);

            // The RequestBean travels with the request and comes back as result.getExtend(). This
            // ties the reply to its month and user even if the page has changed since the request.
            HostImpl.getHostInterface(getContext()).startTcp(21, 24, json.toString(), new RequestBean(year, month, mUserParam.uid), this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestCalendarUnMovingTeacher(int year, int month) {
        if (mUserParam == null) {
            return;
        }
        if (year * 100 + month > mCurrentMonthFlag) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            IdentityBean identity = BaseData.getInstance(getContext()).getIdentity();
            json.put("teacher_uid", mUserParam.uid);
            json.put("school_id", identity.school_id);
            // Unlike the student request, this request sends the month tag with "-01" appended.
            json.put("date", mMonthAdapter.getMonthTag(year, month) + "-01");
            // attendanceType values 4, 5, 6, 7 and 8 map to select_type 4, 3, 2, 1 and 5.
            switch (attendanceType) {
                case 4:
                    json.put("select_type", 4);
                    break;
                case 5:
                    json.put("select_type", 3);
                    break;
                case 6:
                    json.put("select_type", 2);
                    break;
                case 7:
                    json.put("select_type", 1);
                    break;
                case 8:
                    json.put("select_type", 5);
                    break;
            }

            HostImpl.getHostInterface(getContext()).startTcp(21, 45, json.toString(), new RequestBean(year, month, mUserParam.uid), this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Context mContext, final TcpResult result) {
        // Failed results are dropped, so the month stays unmarked and uncached and can be
        // requested again on a later page change.
        if (result.isSuccessed()) {
            try {
                JSONObject json = new JSONObject(result.getContent());
                JSONArray unnormalArray = json.optJSONArray("list");
                final SparseBooleanArray unnormal = new SparseBooleanArray();
                if (unnormalArray != null) {
                    int count = unnormalArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject unnormalJson = unnormalArray.getJSONObject(i);
                        if (unnormalJson.isNull("attendance_date"))
                            continue;
                        String date = unnormalJson.optString("attendance_date");
                        if (TextUtils.isEmpty(date))
                            continue;
                        // Only the text after the last hyphen is read as the day, so a date ending
                        // in "-07" gives 7. Strings with no hyphen, or with one at index 0, are
                        // skipped.
                        int pos = date.lastIndexOf("-");
                        if (pos <= 0 || pos >= date.length())
                            continue;

                        // A day that fails to parse stays 0 and is then skipped by the day > 0
                        // check.
                        int day = 0;
                        try {
                            day = Integer.parseInt(date.substring(pos + 1, date.length()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //reset unnormal
                        if (day > 0) {
                            // Any nonzero is_abnormal marks the day true; a later entry for the
                            // same day overwrites an earlier one.
                            unnormal.put(day, unnormalJson.optInt("is_abnormal") != 0);
                        }
                    }
                }
                // Cache writes and view updates are posted to the main looper, so they happen on
                // the UI thread whichever thread delivers the result.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RequestBean bean = (RequestBean) result.getExtend();
                        mCache.put(getCacheKey(bean), unnormal);
                        updateUnnormal(bean.year, bean.month, unnormal);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the page by its month tag. If that month is not attached right now, nothing is drawn
     * and only the cache keeps the data.
     */
    private void updateUnnormal(int year, int month, SparseBooleanArray unnormal) {
        String monthTag = mMonthAdapter.getMonthTag(year, month);
        View view = mMonthPager.findViewWithTag(monthTag);
        if (view != null && view instanceof MonthFrame) {
            ((MonthFrame) view).setUnnormalData(unnormal);
        }
    }

    /**
     * Carries a request's year, month and uid through to its reply.
     */
    private static class RequestBean {
        int year;
        int month;
        long uid;

        RequestBean(int year, int month, long uid) {
            this.year = year;
            this.month = month;
            this.uid = uid;
        }
    }

    /**
     * Identifies whose calendar is shown. extendId defaults to 0, and only the student request
     * uses it.
     */
    public static class CalendarUserParam {
        public CalendarUserParam(long uid) {
            this(uid, 0);
        }

        public CalendarUserParam(long uid, int extendId) {
            this.uid = uid;
            this.extendId = extendId;
        }

        public long uid;
        public int extendId;
    }
}
