/*
 * Shows one teacher's lessons on one day and each lesson's student counts. The intent supplies the
 * type (6 or another), the school and the teacher uid, and optionally a start date. The side
 * buttons move the date a day back or forward, or a calendar panel picks it, and each change
 * reloads from the server (21,125). Every request carries its date string as a tag. A reply is
 * drawn only if that tag still equals the shown date, so a slow reply for an earlier date cannot
 * overwrite a newer one.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 一位老师某天所上的走班课(6)或常规课(7)及各节课学生的到课情况(21,125)
 */
public class TeacherMovingAttendanceActivity extends BaseTitleActivity implements View.OnClickListener, onCalendarListener {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private AttendanceAdminIntentData mData;
    /**
     * Starts at the current time and is changed in place with setTime rather than replaced, which
     * lets it stay final.
     */
    private final Date mDate = new Date();
    private TextView mDateText;
    private TextView mNoData;
    private LinearLayout mList;
    private CalendarPanl mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        MovingSelectDate move = (MovingSelectDate) getIntent().getSerializableExtra("mMove");
        // Only a non-null date in the optional extra moves the start day; otherwise today is
        // shown.
        if (move != null && move.mDate != null)
            mDate.setTime(move.mDate.getTime());
        setContentView(R.layout.activity_attendance_teacher_moving);
        // Any type other than 6 gets the 常规课 title.
        setTitleMiddle(mData.getType() == 6 ? "走班课考勤" : "常规课考勤");
        mDateText = (TextView) findViewById(R.id.time_now);
        mNoData = (TextView) findViewById(R.id.attendance_teacher_nodata);
        mList = (LinearLayout) findViewById(R.id.teacher_moving_list);
        mDateText.setOnClickListener(this);
        findViewById(R.id.time_left).setOnClickListener(this);
        findViewById(R.id.time_right).setOnClickListener(this);
        request();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_left:
                // Both arrows shift the stored instant by one DAY and reload; request formats the
                // result as yyyy-MM-dd.
                mDate.setTime(mDate.getTime() - DAY);
                request();
                break;
            case R.id.time_right:
                mDate.setTime(mDate.getTime() + DAY);
                request();
                break;
            case R.id.time_now:
                // The calendar is built on the first tap and reused after that, keeping the same
                // teacher and attendance type.
                if (mCalendar == null) {
                    mCalendar = new CalendarPanl(this);
                    mCalendar.setOnCalendarListener(this);
                    mCalendar.setUserParam(new CalendarPanl.CalendarUserParam(mData.teacher_uid));
                    mCalendar.setAttendanceType(mData.getAttendanceType());
                }
                mCalendar.show(mDate.getTime());
                break;
        }
    }

    @Override
    public void onCalendarClick(long timeInMillis) {
        mDate.setTime(timeInMillis);
        request();
    }

    private void request() {
        mDateText.setText(format.format(mDate));
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            json.put("teacher_uid", mData.teacher_uid);
            json.put("date", format.format(mDate));
            // Type 6 maps to select_type 2; any other type maps to 1.
            json.put("select_type", mData.getType() == 6 ? 2 : 1);
            showLoad();
            // The formatted date is passed along with the request and compared with
            // result.getExtend() in the reply.
            mHostInterface.startTcp(this, 21, 125, json.toString(), format.format(mDate), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else if (format.format(mDate).equals(result.getExtend())) {
                        try {
                            show(new JSONObject(result.getContent()).optJSONArray("list"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void show(JSONArray array) {
        mList.removeAllViews();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject lesson = array.optJSONObject(i);
            View row = LayoutInflater.from(this).inflate(R.layout.item_attendance_teacher_daily, mList, false);
            ((TextView) row.findViewById(R.id.teacher_daily_name)).setText(lesson.optString("class_hour") + " "
                    + lesson.optString("subject") + " " + lesson.optString("class_name"));
            ((TextView) row.findViewById(R.id.teacher_daily_state)).setText(String.format(Locale.getDefault(),
                    "应到%d 正常%d 迟到%d 请假%d 缺勤%d", lesson.optInt("should_count"), lesson.optInt("normal_count"),
                    lesson.optInt("late_count"), lesson.optInt("leave_count"), lesson.optInt("absent_count")));
            mList.addView(row);
        }
        // The empty label is visible only when the reply held no lessons.
        mNoData.setVisibility(mList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
