/*
 * Builds the filter screen for class attendance. It takes a MovingSelectDate from the intent,
 * shows its date and lets the user change it through a date picker. It then asks the server
 * (21,128) for the time, class and teacher options of the school and attendance type. Each option
 * becomes a checkbox, pre-checked when the incoming selection already holds its id. The checkbox
 * lists and option lists grow in step, and the right title button collects the checked options by
 * index and returns them with the date.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 走班/常规课考勤筛选：日期、课时、科目、老师(选项来自 21,128)；返回 time、time_id、class_id、tea_id
 */
public class SelectMorvingAttendanceActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private MovingSelectDate mMove;
    private TextView mDate;
    /**
     * Each list is index-aligned with its options list below, because show appends to both in the
     * same order.
     */
    private final List<CheckBox> mTimes = new ArrayList<>(), mClasses = new ArrayList<>(), mTeachers = new ArrayList<>();
    private final ArrayList<AttMoveGetType> timeOptions = new ArrayList<>();
    private final ArrayList<AttMoveGetEnum> classOptions = new ArrayList<>(), teacherOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("IntentData");
        if (mMove == null) {
            showMessage("data null");
            finish();
            return;
        }
        // A missing date falls back to today, so the label and the returned time always have a
        // value.
        if (mMove.mDate == null)
            mMove.mDate = new Date();
        setContentView(R.layout.activity_select_moving_attendance);
        mDate = (TextView) findViewById(R.id.select_date);
        mDate.setText(format.format(mMove.mDate));
        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports back through comfirm, which updates both the stored date and
                // the label.
                mHostInterface.getSelectDateTime(SelectMorvingAttendanceActivity.this).SelectData(getTitleBar(), mMove.mDate, SelectMorvingAttendanceActivity.this);
            }
        });
        try {
            JSONObject json = new JSONObject().put("school_id", BaseData.getInstance(this).getIdentity().school_id)
                    .put("attendance_type", mMove.attendanceType);
            mHostInterface.startTcp(this, 21, 128, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONObject options = new JSONObject(result.getContent());
                        JSONArray times = options.optJSONArray("time_list");
                        // The null check in the loop condition treats a missing array as empty.
                        for (int i = 0; times != null && i < times.length(); i++)
                            timeOptions.add(new AttMoveGetType(times.optJSONObject(i)));
                        fill(options.optJSONArray("class_list"), classOptions);
                        fill(options.optJSONArray("teacher_list"), teacherOptions);
                        // The checkboxes are built only after all three option lists are filled,
                        // so index i of each box list matches index i of its options.
                        show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fill(JSONArray array, List<AttMoveGetEnum> list) {
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new AttMoveGetEnum(array.optJSONObject(i)));
    }

    private void show() {
        for (AttMoveGetType t : timeOptions)
            mTimes.add(box(R.id.select_time_list, t.name, mMove.moving_time != null && hasType(mMove.moving_time, t.id), 1));
        for (AttMoveGetEnum c : classOptions)
            mClasses.add(box(R.id.select_class_list, c.name, mMove.moving_class != null && hasEnum(mMove.moving_class, c.id), c.can_chose));
        for (AttMoveGetEnum t : teacherOptions)
            mTeachers.add(box(R.id.select_teacher_list, t.name, mMove.moving_teacher != null && hasEnum(mMove.moving_teacher, t.id), t.can_chose));
    }

    /**
     * Linear search by id; the caller checks the list for null before calling.
     */
    private static boolean hasType(List<AttMoveGetType> list, int id) {
        for (AttMoveGetType t : list)
            if (t.id == id) return true;
        return false;
    }

    private static boolean hasEnum(List<AttMoveGetEnum> list, int id) {
        for (AttMoveGetEnum t : list)
            if (t.id == id) return true;
        return false;
    }

    private CheckBox box(int parent, String name, boolean checked, int canChose) {
        CheckBox box = new CheckBox(this);
        box.setText(name);
        box.setChecked(checked);
        // Any non-zero can_chose enables the box; only 0 disables it.
        box.setEnabled(canChose != 0);
        ((LinearLayout) findViewById(parent)).addView(box);
        return box;
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("筛选");
        setTitleRight("完成");
    }

    @Override
    public void comfirm(Date date) {
        mMove.mDate = date;
        mDate.setText(format.format(date));
    }

    @Override
    public void onClickRight() {
        ArrayList<AttMoveGetType> times = new ArrayList<>();
        // Walks the boxes and options by the same index. For example, if only the second of three
        // time boxes is checked, the result holds just timeOptions.get(1).
        for (int i = 0; i < mTimes.size(); i++)
            if (mTimes.get(i).isChecked()) times.add(timeOptions.get(i));
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("time_id", times);
        intent.putParcelableArrayListExtra("class_id", checked(mClasses, classOptions));
        intent.putParcelableArrayListExtra("tea_id", checked(mTeachers, teacherOptions));
        // The date goes back as a yyyy-MM-dd string, not as a Date.
        intent.putExtra("time", format.format(mMove.mDate));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Uses the same index pairing as for times; unchecked options are left out, and no checked box
     * gives an empty list.
     */
    private static ArrayList<AttMoveGetEnum> checked(List<CheckBox> boxes, List<AttMoveGetEnum> options) {
        ArrayList<AttMoveGetEnum> list = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++)
            if (boxes.get(i).isChecked()) list.add(options.get(i));
        return list;
    }
}
