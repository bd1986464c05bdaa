/*
 * Searches people by name with a TCP request under main command 21, lists each match as a tappable
 * row and opens that row's attendance. onCreate needs readIntent to succeed before it builds the
 * view, and the search starts from the title's right button. Rows in the reply's list array get
 * their text from getRowText, and a tap goes to open. These two methods, together with the hint,
 * the title and the sub-command, are the protected hooks a subclass replaces.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 按姓名查找本校学生(21,126)：日常(1)、宿舍(2)看当天刷卡考勤，人工(3)看人工考勤记录。
 * 走班考勤查学生、查老师的页面是它的子类，只换提示、标题、次命令、行文字和点一行打开的页面。
 */
public class AttendanceSearchActivity extends BaseTitleActivity {
    /**
     * Set by readIntent; open reads its attendance type to choose the target screen.
     */
    private AttendanceBaseIntentData mData;
    private EditText mEdit;
    private LinearLayout mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent runs before setContentView, so a screen without valid extras finishes without
        // building its layout.
        if (!readIntent()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_search_name);
        mEdit = (EditText) findViewById(R.id.search_edit);
        mEdit.setHint(getHint());
        mList = (LinearLayout) findViewById(R.id.search_list);
    }

    /** Reads the starter's extras; false closes the screen. */
    protected boolean readIntent() {
        mData = (AttendanceBaseIntentData) getIntent().getSerializableExtra("IntentData");
        return mData != null;
    }

    protected String getHint() {
        return "输入学生姓名查找";
    }

    protected String getSearchTitle() {
        return "查找学生";
    }

    /** The sub-command of main 21 that finds people by name. */
    protected int getSubCommand() {
        return 126;
    }

    protected String getRowText(JSONObject row) {
        // optString gives an empty string for a missing key, so a row without class_name reads as
        // the name followed by a space.
        return row.optString("name") + " " + row.optString("class_name");
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(getSearchTitle());
        setTitleRight("搜索");
    }

    @Override
    public void onClickRight() {
        String name = mEdit.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and sends
        // nothing.
        if (name.isEmpty()) {
            showMessage("请输入姓名");
            return;
        }
        try {
            // The identity is read once here and reused by every row's click, so all rows of this
            // search open with the same school id and user type.
            final IdentityBean identity = BaseData.getInstance(this).getIdentity();
            JSONObject json = new JSONObject().put("school_id", identity.school_id).put("name", name);
            showLoad();
            mHostInterface.startTcp(this, 21, getSubCommand(), json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    // Old rows are cleared only after a successful reply; a failed search leaves
                    // the previous results on screen.
                    mList.removeAllViews();
                    JSONArray array = null;
                    try {
                        // A reply that is not a JSON object, or that has no list array, leaves
                        // array null, so no rows are added and the empty view appears.
                        array = new JSONObject(result.getContent()).optJSONArray("list");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; array != null && i < array.length(); i++) {
                        final JSONObject found = array.optJSONObject(i);
                        View row = LayoutInflater.from(AttendanceSearchActivity.this).inflate(R.layout.item_attendance_teacher_daily, mList, false);
                        ((TextView) row.findViewById(R.id.teacher_daily_name)).setText(getRowText(found));
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                open(identity, found);
                            }
                        });
                        mList.addView(row);
                    }
                    findViewById(R.id.search_empty).setVisibility(mList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the attendance of the tapped row. */
    protected void open(IdentityBean identity, JSONObject student) {
        Intent intent;
        // Type 3 opens the manual-attendance student page with school, class, student uid, name
        // and user type; every other type opens the student attendance page built from a
        // studentBean.
        if (mData.getAttendanceType() == 3) {
            AttendanceManualStuIntentData data = new AttendanceManualStuIntentData();
            data.school_id = identity.school_id;
            data.class_id = student.optInt("class_id");
            data.uid_child = student.optLong("student_uid");
            data.student_name = student.optString("name");
            data.user_type = identity.user_type;
            intent = new Intent(this, AttendanceManualStudentActivity.class).putExtra("IntentData", data);
        } else {
            studentBean bean = new studentBean();
            bean.uid = student.optLong("student_uid");
            bean.class_id = student.optInt("class_id");
            bean.show_name = student.optString("name");
            intent = new Intent(this, AttendanceStudentActivity.class)
                    .putExtra("IntentData", new AttendacneStuIntentData(mData.getAttendanceType(), bean, System.currentTimeMillis()));
        }
        startActivity(intent);
    }
}
