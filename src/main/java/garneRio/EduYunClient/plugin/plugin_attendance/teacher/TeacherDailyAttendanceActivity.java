/*
 * Lists every teacher's sign-in counts for one day. It starts with today's date in the default
 * selection and sends the school, date, attendance ids and teacher group ids to the server
 * (21,124). It draws one row per teacher from the reply. The right title button opens the filter
 * screen with the current date and selection, and a confirmed result replaces mSelect and reloads.
 * Tapping a row opens that teacher's sign-in detail for the same date with type 5.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.content.Intent;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectInfoIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 管理员查看全校教师某天的日常签到(21,124)，可按考勤时段与用户组筛选，点一位老师看其签到明细
 */
public class TeacherDailyAttendanceActivity extends BaseTitleActivity {
    /**
     * This request code ties the filter screen's result back to onActivityResult.
     */
    private static final int REQUEST_SELECT = 21;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private AttendanceAdminIntentData mData;
    /**
     * Holds the current date string and filter ids. It is sent to the filter screen and replaced
     * by what that screen returns.
     */
    private SelectInfoIntentData mSelect = new SelectInfoIntentData();
    private TextView mDate;
    private TextView mNoData;
    private LinearLayout mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_teacher_daily);
        mDate = (TextView) findViewById(R.id.teacher_daily_date);
        mNoData = (TextView) findViewById(R.id.attendance_teacher_nodata);
        mList = (LinearLayout) findViewById(R.id.teacher_daily_list);
        // The date is kept as a yyyy-MM-dd string, the same form that request sends and that
        // onClickRight parses back.
        mSelect.date = format.format(new Date());
        request();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("教师日常考勤");
        setTitleRight("筛选");
    }

    @Override
    public void onClickRight() {
        MovingSelectDate move = new MovingSelectDate(mData.getAttendanceType());
        try {
            // Parsing the stored string gives the picker its start date; if parsing fails, the
            // picker opens on today instead.
            move.mDate = format.parse(mSelect.date);
        } catch (Exception e) {
            move.mDate = new Date();
        }
        Intent intent = new Intent(this, SelectDailyAttendanceActivity.class);
        intent.putExtra("IntentData", move);
        intent.putExtra("SelectInfo", mSelect);
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter, or a result without data or without the selection extra, keeps the
        // old selection and does not reload.
        if (requestCode == REQUEST_SELECT && resultCode == RESULT_OK && data != null) {
            SelectInfoIntentData select = (SelectInfoIntentData) data.getSerializableExtra("IntentData");
            if (select != null) {
                mSelect = select;
                request();
            }
        }
    }

    private void request() {
        // The label is set before the reply arrives, so it shows the requested date even if the
        // request fails.
        mDate.setText(mSelect.date);
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", mData.school_id);
            json.put("date", mSelect.date);
            json.put("att_ids", mSelect.att_ids);
            json.put("teacher_group_ids", mSelect.teacher_group_ids);
            // showLoad comes after the JSON is built, so a JSON error never leaves the loading
            // view showing.
            showLoad();
            mHostInterface.startTcp(this, 21, 124, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loading view is closed on both outcomes, before the result is checked.
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        show(new JSONObject(result.getContent()).optJSONArray("list"));
                    } catch (Exception e) {
                        e.printStackTrace();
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
            // Declared final because the click listener below reads its uid and name.
            final JSONObject teacher = array.optJSONObject(i);
            View row = LayoutInflater.from(this).inflate(R.layout.item_attendance_teacher_daily, mList, false);
            ((TextView) row.findViewById(R.id.teacher_daily_name)).setText(teacher.optString("name"));
            ((TextView) row.findViewById(R.id.teacher_daily_state)).setText(String.format(Locale.getDefault(),
                    "已签到%d 未签到%d 请假%d", teacher.optInt("signed_count"), teacher.optInt("absent_count"), teacher.optInt("leave_count")));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeacherDailyAttendanceActivity.this, TeacherNomalAttendanceActivity.class);
                    // The type here is fixed at 5, and the date and name travel as separate extras
                    // next to the intent data.
                    intent.putExtra("IntentData", new AttendanceAdminIntentData(5, mData.school_id, teacher.optLong("teacher_uid")));
                    intent.putExtra("time", mSelect.date);
                    intent.putExtra("realname", teacher.optString("name"));
                    startActivity(intent);
                }
            });
            mList.addView(row);
        }
        // The empty label is visible only when the reply held no teachers.
        mNoData.setVisibility(mList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
