/*
 * Shows the attendance roster of one lesson, chosen by the entity passed as "IntentData". It sends
 * the entity's JSON plus the school id as request 21,133. On success it fills a header line and
 * one row per student; on failure it shows the returned text as a message. In both cases the
 * no-data view is shown only when no rows were added.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 一节课(老师、日期、课时)的课堂考勤名单(21,133)
 */
public class ClassroomDetailActivity extends BaseTitleActivity {
    /**
     * Indexed by a student's numeric result, for example 4 maps to 缺勤; codes outside 0 to 4 show
     * blank.
     */
    private static final String[] RESULTS = {"正常", "迟到", "早退", "请假", "缺勤"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClassCheckHomepageEntity data = (ClassCheckHomepageEntity) getIntent().getSerializableExtra("IntentData");
        // Without the extra there is nothing to query, so the screen closes before any layout is
        // set.
        if (data == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_teacher_daily);
        setTitleMiddle(data.classroom_name);
        ((TextView) findViewById(R.id.attendance_teacher_nodata)).setText("暂无考勤记录");
        try {
            // If building the JSON throws, the outer catch logs it; since showLoad has not run
            // yet, no loading indicator is left showing.
            JSONObject json = data.toJson(BaseData.getInstance(this).getIdentity().school_id);
            showLoad();
            mHostInterface.startTcp(this, 21, 133, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    LinearLayout list = (LinearLayout) findViewById(R.id.teacher_daily_list);
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            ((TextView) findViewById(R.id.teacher_daily_date)).setText(String.format("%s %s %s %s %s", obj.optString("date"),
                                    obj.optString("class_hour_name"), obj.optString("subject"), obj.optString("teacher_name"), obj.optString("sign_type_name")));
                            JSONArray array = obj.optJSONArray("students");
                            // A missing students array adds no rows, so the no-data view appears.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject s = array.optJSONObject(i);
                                View row = LayoutInflater.from(ClassroomDetailActivity.this).inflate(R.layout.item_attendance_teacher_daily, list, false);
                                ((TextView) row.findViewById(R.id.teacher_daily_name)).setText(s.optString("name"));
                                int r = s.optInt("result");
                                ((TextView) row.findViewById(R.id.teacher_daily_state)).setText(r >= 0 && r < RESULTS.length ? RESULTS[r] : "");
                                list.addView(row);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after both the failure and the success branch, so an empty roster and a
                    // failed request both show the no-data text.
                    findViewById(R.id.attendance_teacher_nodata).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }
}
