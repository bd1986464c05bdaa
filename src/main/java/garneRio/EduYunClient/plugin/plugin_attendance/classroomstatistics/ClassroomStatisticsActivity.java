/*
 * Lists lesson attendance counts for the query held in mQuery, which starts as today's date. The
 * filter screen can return a new query that replaces mQuery and triggers a reload. The search
 * button opens SearchActivity with the current query. Each lesson row opens
 * ClassroomDetailActivity with a new entity holding only that lesson's teacher, date, class hour
 * and classroom. CommonUtil.clearData is called both when the screen is created and when it is
 * destroyed.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.CommonUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 课堂考勤统计(21,132)：按筛选条件列出各节课的学生考勤人数，点一节课看名单，可按老师搜索
 */
public class ClassroomStatisticsActivity extends BaseTitleActivity {
    /**
     * Matches the filter screen's reply in onActivityResult.
     */
    private static final int REQUEST_FILTER = 0x71;
    /**
     * The current query: it is shown in the label, sent in request 21,132, and passed to both the
     * filter and search screens.
     */
    private ClassCheckHomepageEntity mQuery = new ClassCheckHomepageEntity();
    private LinearLayout mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_statistics);
        CommonUtil.clearData();
        // The default query is today; the date string is what the label shows and what the request
        // carries.
        mQuery.mDate = new Date();
        mQuery.date = StringFormatUtil.getDateString(mQuery.mDate);
        mList = (LinearLayout) findViewById(R.id.classroom_list);
        findViewById(R.id.classroom_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ClassroomStatisticsActivity.this, SearchActivity.class).putExtra("IntentData", mQuery));
            }
        });
        load();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("课堂考勤");
        setTitleRight(getString(R.string.filter));
    }

    @Override
    public void onClickRight() {
        startActivityForResult(new Intent(this, ClassroomSelectActivity.class).putExtra("IntentData", mQuery), REQUEST_FILTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter, a missing extra, or a returned query without isQuery keeps the old
        // query and does not reload.
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK && data != null) {
            ClassCheckHomepageEntity query = (ClassCheckHomepageEntity) data.getSerializableExtra("IntentData");
            if (query != null && query.isQuery) {
                mQuery = query;
                load();
            }
        }
    }

    @Override
    protected void onDestroy() {
        CommonUtil.clearData();
        super.onDestroy();
    }

    private void load() {
        ((TextView) findViewById(R.id.classroom_query)).setText(String.format("%s %s %s", mQuery.date,
                TextUtils.isEmpty(mQuery.classroom_name) ? "" : mQuery.classroom_name, TextUtils.isEmpty(mQuery.teacher_str) ? "" : mQuery.teacher_str));
        try {
            JSONObject json = mQuery.toJson(BaseData.getInstance(this).getIdentity().school_id);
            showLoad();
            mHostInterface.startTcp(this, 21, 132, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Old rows are cleared only when the reply arrives, so they stay visible while
                    // the request is in flight.
                    mList.removeAllViews();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else {
                        try {
                            show(new JSONObject(result.getContent()).optJSONArray("list"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Covers failure, parse errors and an empty list alike: no rows means the
                    // no-data view is shown.
                    findViewById(R.id.classroom_nodata).setVisibility(mList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one tappable row per lesson; a null array adds nothing.
     */
    private void show(JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            final JSONObject lesson = array.optJSONObject(i);
            View row = LayoutInflater.from(this).inflate(R.layout.item_attendance_teacher_daily, mList, false);
            ((TextView) row.findViewById(R.id.teacher_daily_name)).setText(String.format("%s %s %s %s", lesson.optString("class_hour_name"),
                    lesson.optString("classroom_name"), lesson.optString("subject"), lesson.optString("teacher_name")));
            ((TextView) row.findViewById(R.id.teacher_daily_state)).setText(String.format("正常%d 迟到%d 缺勤%d 请假%d",
                    lesson.optInt("normal_count"), lesson.optInt("late_count"), lesson.optInt("absent_count"), lesson.optInt("leave_count")));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh entity, so the detail request carries only these four lesson fields;
                    // every other filter field keeps its default.
                    ClassCheckHomepageEntity detail = new ClassCheckHomepageEntity();
                    detail.teacher_uid = lesson.optLong("teacher_uid");
                    detail.date = lesson.optString("date");
                    detail.class_hour = lesson.optInt("class_hour");
                    detail.classroom_name = lesson.optString("classroom_name");
                    startActivity(new Intent(ClassroomStatisticsActivity.this, ClassroomDetailActivity.class).putExtra("IntentData", detail));
                }
            });
            mList.addView(row);
        }
    }
}
