/*
 * Shows one teacher's attendance records for a single day and lets the user move between days.
 * onCreate reads the intent extras, sets the title and the first day, then requests that day's
 * records. The left and right arrows shift the shared Date by one day, and the calendar panel
 * jumps to any day through onCalendarClick. Each of these paths ends in getlistdate, whose network
 * callback refills the shared list and switches between the RecyclerView and the no-data view. The
 * adapter puts a header row at position 0 and maps row p to list element p-1.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveParentDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyNor;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.AttMoveTeaDailyGradeIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 教师日常考勤
 */
public class TeacherNomalAttendanceActivity extends BaseTitleActivity implements View.OnClickListener, onCalendarListener {
    /**
     * View-type ids returned by getItemViewType: TITLE_RECYCLE for the header row at position 0,
     * ITEM_RECYCLE for every data row.
     */
    private static final int TITLE_RECYCLE = 15011;
    private static final int ITEM_RECYCLE = 15012;
    private RecyclerView recycle;
    private TeacherNomalAttendanceActivityAdapter teacherAdapter;
    private ImageView time_left;
    private ImageView time_right;
    private TextView time_now;
    /**
     * Only its date field is used here; it holds the "time" extra that picks the first day shown.
     */
    private AttMoveTeaDailyGradeIntentData intentData = new AttMoveTeaDailyGradeIntentData();
    /**
     * Required extra carrying the viewed teacher's uid and the attendance type; the screen closes
     * at once without it.
     */
    private AttendanceAdminIntentData mData;
    private String now_time;
    /**
     * The day currently shown; the arrows and the calendar change this one instance in place
     * rather than replacing it.
     */
    private Date date;
    /**
     * Captured once when the activity is created, so future-day checks compare against that
     * moment, not against the clock at tap time.
     */
    private Date now_date = new Date(System.currentTimeMillis());
    private TextView nodate;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Records for the shown day, shared by the adapter and the network callback.
     */
    private List<AttMoveTeaDailyNor> list = new ArrayList<>();
    private String realname;
    private RecordDialog recordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_teacher_nomal);
        intentData.date = getIntent().getStringExtra("time");
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        realname = getIntent().getStringExtra("realname");
        // Without the intent data no teacher uid is known, so the activity shows a message and
        // finishes; the return skips initview and the first request.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // When no name is passed, the logged-in user's real name is used for the title and the
        // records dialog.
        if (TextUtils.isEmpty(realname)) {
            realname = BaseData.getInstance(TeacherNomalAttendanceActivity.this).realName;
        }
        // The title suffix follows the type: 6 and 7 get their own wording, and any other value
        // falls back to the daily-attendance title.
        switch (mData.getType()) {
            case 6:
                setTitleMiddle(realname + "的走班考勤");
                break;
            case 7:
                setTitleMiddle(realname + "的常规考勤");
                break;
            default:
                setTitleMiddle(realname + "的日常考勤");
                break;
        }
        // initview must run first because it fills time_now, whose text is the date sent in the
        // first request.
        initview();
        //得到所显示日期(今天或传入的time)的数据
        Date now_day = new Date();//得到现在的时间
        Long now_Long = now_day.getTime();
        String str = simpleDateFormat.format(now_day);
        // Requests the day that initview has already put on the label: the "time" extra if one was
        // given, otherwise today.
        getlistdate(time_now.getText().toString());

    }

    /**
     * Sets a fallback middle title, the default back action and the right-side label; the
     * right-side tap is handled by onClickRight.
     */
    @Override
    public void initTitle() {
        setTitleMiddle("教师日常考勤");
        setDefaultBack();
        setTitleRight("近期记录");
    }

    /**
     * Bounds for arrow navigation, set in initview from fixed calendar years; stepping past either
     * one shows a message and leaves the date unchanged.
     */
    private long mLowerTimeInMillis;//记录可选择的最早日期
    private long mUpperTimeInMillis;//记录可选择的最晚日期

    /**
     * Binds views and listeners, attaches an adapter over the shared list, and chooses the first
     * day to show.
     */
    private void initview() {
        time_left = (ImageView) findViewById(R.id.time_left);
        time_right = (ImageView) findViewById(R.id.time_right);
        time_now = (TextView) findViewById(R.id.time_now);
        recycle = (RecyclerView) findViewById(R.id.teacher_nomal_recycle);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(TeacherNomalAttendanceActivity.this);
        recycle.setLayoutManager(mLinearLayoutManager);
        teacherAdapter = new TeacherNomalAttendanceActivityAdapter();
        recycle.setAdapter(teacherAdapter);
        nodate = (TextView) findViewById(R.id.attendance_teacher_nodata);
        time_now.setOnClickListener(this);
        time_left.setOnClickListener(this);
        time_right.setOnClickListener(this);

        //当前的时间，并把当前时间作为默认的时间去显示在ui上面
        date = new Date(System.currentTimeMillis());//初始化显示时间的Date
        now_time = simpleDateFormat.format(date);
        // An empty extra means today. Otherwise the extra is shown as given and parsed into date;
        // if parsing throws, the exception is printed and date keeps the current time.
        if (TextUtils.isEmpty(intentData.date)) {
            time_now.setText(now_time);
        } else {
            time_now.setText(intentData.date);
            try {
                date = simpleDateFormat.parse(intentData.date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Calendar.set keeps the instance's default time zone, so each bound is the first day of
        // its year with hours, minutes and seconds zeroed.
        Calendar instance = Calendar.getInstance();
        instance.set(2101, 0, 1, 0, 0, 0);
        mUpperTimeInMillis = instance.getTimeInMillis();
        instance.set(1900, 0, 1, 0, 0, 0);
        mLowerTimeInMillis = instance.getTimeInMillis();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // One day is 24*60*60*1000 = 86,400,000 ms, which fits in an int, so the product is
            // exact before it is subtracted from the long timestamp. The result is the previous
            // day at the same time of day.
            case R.id.time_left:
                //前一天对应的时间戳
                long date_left = date.getTime() - 1 * 24 * 60 * 60 * 1000;
                //超出最早日期的时候提示
                if (date_left < mLowerTimeInMillis) {
                    showMessage("超出日期选择范围");
                    return;
                }
                //重新显示时间，更新UI
                date.setTime(date_left);
                // yyyy-MM-dd is zero-padded, so string order matches date order: "-09-" sorts
                // before "-10-" because '0' < '1'. A day later than the creation-time today is not
                // requested; instead the list is emptied and the no-data view is shown.
                time_now.setText(simpleDateFormat.format(date));
                //如果小于或者等于现在的时间，就去请求，否则就清空数据显示nodata
                if (simpleDateFormat.format(date).compareTo(simpleDateFormat.format(now_date)) <= 0) {
                    getlistdate(time_now.getText().toString());
                } else {
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recycle.setVisibility(View.GONE);
                    teacherAdapter.notifyDataSetChanged();
                }
                break;

            // Mirror of the left arrow: adds one day and checks the upper bound instead of the
            // lower one.
            case R.id.time_right:
                //下一天对应的时间戳
                long date_right = date.getTime() + 1 * 24 * 60 * 60 * 1000;
                //超出最晚日期的时候提示
                if (date_right > mUpperTimeInMillis) {
                    showMessage("超出日期选择范围");
                    return;
                }
                //重新显示时间，更新UI
                date.setTime(date_right);
                time_now.setText(simpleDateFormat.format(date));
                //如果小于或者等于现在的时间，就去请求，否则就清空数据显示nodata
                if (simpleDateFormat.format(date).compareTo(simpleDateFormat.format(now_date)) <= 0) {
                    getlistdate(time_now.getText().toString());
                } else {
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recycle.setVisibility(View.GONE);
                    teacherAdapter.notifyDataSetChanged();
                }
                break;
            // The calendar panel is created and configured once, with the teacher uid and
            // attendance type, then reused; each show opens it at the currently displayed day.
            case R.id.time_now:
                if (calendarPanl == null) {
                    calendarPanl = new CalendarPanl(this);
                    calendarPanl.setOnCalendarListener(this);
                    CalendarPanl.CalendarUserParam calendarUserParam = new CalendarPanl.CalendarUserParam(mData.teacher_uid);
                    calendarPanl.setUserParam(calendarUserParam);
                    calendarPanl.setAttendanceType(mData.getAttendanceType());
                }
                calendarPanl.show(date.getTime());
                break;
            default:
                break;

        }
    }

    private CalendarPanl calendarPanl;

    /**
     * Receives the day picked in the calendar panel; unlike the arrows, no range or future-day
     * check runs before the request.
     */
    @Override
    public void onCalendarClick(long timeInMillis) {
        date.setTime(timeInMillis);
        time_now.setText(simpleDateFormat.format(date));
        getlistdate(time_now.getText().toString());
    }

    /**
     * Holds one row's views; the same class serves the header and data rows, which differ only in
     * which views are hidden.
     */
    private class TeacherNomalViewHolder extends RecyclerView.ViewHolder {
        private TextView teacher_name;
        private TextView teacher_time;
        private TextView teacher_state;
        private TextView teacher_pic;
        private View view1, view2, view3;
        private RelativeLayout relativeLayout;

        public TeacherNomalViewHolder(View itemView) {
            super(itemView);
            teacher_name = (TextView) itemView.findViewById(R.id.teacher_attendance_name);
            teacher_time = (TextView) itemView.findViewById(R.id.teacher_attendance_time);
            teacher_state = (TextView) itemView.findViewById(R.id.teacher_attendance_state);
            teacher_pic = (TextView) itemView.findViewById(R.id.teacher_attendance_pic);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.teacher_img);
            view1 = itemView.findViewById(R.id.normal_view1);
            view2 = itemView.findViewById(R.id.normal_view2);
            view3 = itemView.findViewById(R.id.normal_view3);
        }

        /**
         * Fills a data row. swing_time may hold several times separated by '|', and each is shown
         * on its own line, so "a|b" becomes two lines.
         */
        private void SetDate(AttMoveTeaDailyNor moveTeaDaily) {
            teacher_name.setText(moveTeaDaily.att_name);
            teacher_name.setTextColor(Color.BLACK);
            teacher_time.setText(moveTeaDaily.swing_time.replace("|", "\n"));
            teacher_time.setTextColor(Color.BLACK);
            // att_result 3 shows blue leave and 4 shows red not-signed; any other value shows
            // black signed-in. Placing default between the cases does not change which case
            // matches.
            switch (moveTeaDaily.att_result) {
                case 3://请假
                    teacher_state.setText("请假");
                    teacher_state.setTextColor(Color.BLUE);
                    break;
                default:
                    teacher_state.setText("已签到");
                    teacher_state.setTextColor(Color.BLACK);
                    break;
                case 4://未签到
                    teacher_state.setText("未签到");
                    teacher_state.setTextColor(Color.RED);
                    break;
            }
            //是否出现照片
            if (TextUtils.isEmpty(moveTeaDaily.pic)) {
                teacher_pic.setVisibility(View.VISIBLE);
                teacher_pic.setText("");
                relativeLayout.setVisibility(View.GONE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
                teacher_pic.setVisibility(View.GONE);
            }
        }
    }

    //适配器
    private class TeacherNomalAttendanceActivityAdapter extends RecyclerView.Adapter<TeacherNomalViewHolder> {

        @Override
        public TeacherNomalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both types inflate the same layout. Data rows get the three normal_view views set
            // INVISIBLE, which keeps their space, while the header keeps them visible.
            if (viewType == TITLE_RECYCLE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_teacher_nomal, parent, false);
                return new TeacherNomalViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_teacher_nomal, parent, false);
                TeacherNomalViewHolder holder = new TeacherNomalViewHolder(view);
                holder.view1.setVisibility(View.INVISIBLE);
                holder.view2.setVisibility(View.INVISIBLE);
                holder.view3.setVisibility(View.INVISIBLE);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(TeacherNomalViewHolder holder, int position) {
            // Only data rows are filled from the list, offset by one for the header; the header
            // keeps its layout's own text.
            if (teacherAdapter.getItemViewType(position) == ITEM_RECYCLE) {
                holder.SetDate(list.get(position - 1));
            }
            // Tapping the photo container opens a dialog showing the record at position - 1.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttMoveParentDialog attMoveParentDailyDialog = new AttMoveParentDialog(TeacherNomalAttendanceActivity.this);
                    attMoveParentDailyDialog.show();
                    attMoveParentDailyDialog.setPic(list.get(position - 1));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The extra row is the header, so an empty list still yields one row.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {//头布局永远显示，ITEM对应的数据是position-1
                return TITLE_RECYCLE;
            } else {
                return ITEM_RECYCLE;
            }
        }
    }

    @Override
    public void onClickRight() {
        // A new dialog is built on every tap, passing the viewed teacher's uid and name.
        recordDialog = new RecordDialog(TeacherNomalAttendanceActivity.this, mData.teacher_uid, realname);
        recordDialog.show();
    }

    //请求参数：school_id，date，teacher_uid
    private void getlistdate(String date) {
        // Shows a loading indicator that the callback dismisses on every result. The body carries
        // the logged-in identity's school, the date string (empty when blank) and the viewed
        // teacher's uid.
        showLoad();
        JSONObject jsonObject = new JSONObject();
        IdentityBean identity = BaseData.getInstance(TeacherNomalAttendanceActivity.this).getIdentity();
        try {
            jsonObject.put("school_id", identity.school_id);
            if (TextUtils.isEmpty(date)) {
                jsonObject.put("date", "");
            } else {
                jsonObject.put("date", date);
            }
            jsonObject.put("teacher_uid", mData.teacher_uid);//查看老师的uid
            // Sends the JSON through the host interface with the two fixed codes; the listener
            // runs when the result arrives.
            mHostInterface.startTcp(TeacherNomalAttendanceActivity.this, 21, 49, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    dismissLoad();
                    // A transport failure only shows the returned content and leaves the current
                    // list and views as they were.
                    if (result.isSuccessed()) {
                        try {
                            // Clearing first means rows from the previously shown day never mix
                            // with the new result.
                            list.clear();
                            JSONObject data = new JSONObject(result.getContent());
                            long res = data.optLong("res");
                            // res 0 reports a failure, shows the server's reason and switches to
                            // the no-data view; any other value is treated as data.
                            if (res == 0) {//请求失败，显示原因
                                nodate.setVisibility(View.VISIBLE);
                                recycle.setVisibility(View.GONE);
                                showMessage(data.optString("reason"));
                            } else {
                                String date1 = data.optString("date");
                                JSONArray optJSONArray = data.optJSONArray("list");
                                // Each array element becomes one record. When the "list" key is
                                // absent, the views keep their previous visibility, but the
                                // adapter still refreshes over the now-empty list.
                                if (optJSONArray != null) {
                                    for (int i = 0, n = optJSONArray.length(); i < n; i++) {
                                        JSONObject jsonObject1 = optJSONArray.optJSONObject(i);
                                        AttMoveTeaDailyNor attMoveTeaDailyNor = new AttMoveTeaDailyNor(jsonObject1);
                                        list.add(attMoveTeaDailyNor);
                                    }
                                    if (list.isEmpty() == false) {
                                        nodate.setVisibility(View.GONE);
                                        recycle.setVisibility(View.VISIBLE);
                                    } else {
                                        nodate.setVisibility(View.VISIBLE);
                                        recycle.setVisibility(View.GONE);
                                    }
                                }
                                teacherAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
