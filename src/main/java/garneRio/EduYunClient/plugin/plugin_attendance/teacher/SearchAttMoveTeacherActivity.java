package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 按姓名查找本校老师(21,127)，点一位老师看其走班课(6)或常规课(7)考勤
 */
public class SearchAttMoveTeacherActivity extends BaseTitleActivity {
    private int mType;
    private EditText mEdit;
    private LinearLayout mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra("IntentData", 6);
        setContentView(R.layout.activity_attendance_search_name);
        mEdit = (EditText) findViewById(R.id.search_edit);
        mEdit.setHint("输入老师姓名查找");
        mList = (LinearLayout) findViewById(R.id.search_list);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("查找老师");
        setTitleRight("搜索");
    }

    @Override
    public void onClickRight() {
        String name = mEdit.getText().toString().trim();
        if (name.isEmpty()) {
            showMessage("请输入姓名");
            return;
        }
        try {
            final int school = BaseData.getInstance(this).getIdentity().school_id;
            JSONObject json = new JSONObject().put("school_id", school).put("name", name);
            showLoad();
            mHostInterface.startTcp(this, 21, 127, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    mList.removeAllViews();
                    try {
                        JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            final JSONObject teacher = array.optJSONObject(i);
                            View row = LayoutInflater.from(SearchAttMoveTeacherActivity.this).inflate(R.layout.item_attendance_teacher_daily, mList, false);
                            ((TextView) row.findViewById(R.id.teacher_daily_name)).setText(teacher.optString("name"));
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(SearchAttMoveTeacherActivity.this, TeacherMovingAttendanceActivity.class);
                                    intent.putExtra("IntentData", new AttendanceAdminIntentData(mType, school, teacher.optLong("teacher_uid")));
                                    startActivity(intent);
                                }
                            });
                            mList.addView(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    findViewById(R.id.search_empty).setVisibility(mList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
