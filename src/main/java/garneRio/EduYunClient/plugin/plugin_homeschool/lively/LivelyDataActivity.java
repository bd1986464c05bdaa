/*
 * Shows activity statistics for a class, given by IntentData, split into teacher and parent rows.
 * On start it requests a range from day 1 of the current month to today. The adapter's month
 * callback resets the range to the first and last day of the chosen month and requests again. Each
 * response clears and refills the two lists shared with the adapter. The first load refreshes the
 * whole list; a month change sends range notifications so the month header is not rebound. An
 * empty view appears when neither list has data.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata.LivelyDataAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata.LivenessClassParent;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata.LivenessClassTeacher;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class LivelyDataActivity extends BaseTitleActivity {
    private TextView nodata;
    private RecyclerView livelydata;
    private LivelyDataAdapter livelyDataAdapter;
    /**
     * The same list objects are handed to the adapter, so they are cleared and refilled in place
     * and must not be reassigned.
     */
    private List<LivenessClassTeacher> list_teacher = new ArrayList<>();
    private List<LivenessClassParent> list_student = new ArrayList<>();
    private int class_id;
    /**
     * Fixed when the activity is created; the first request ends at this day.
     */
    private Date now = new Date(System.currentTimeMillis());
    private String now_time;
    private String first_time;
    /**
     * Only dates are sent, so the time of day on the Calendar does not affect time_begin or
     * time_end.
     */
    private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Created in getFirstDay during initView; the month helpers reuse it and so depend on initView
     * having run.
     */
    private Calendar calendar;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("活跃度");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives class id 0.
        class_id = getIntent().getIntExtra("IntentData", 0);
        setContentView(R.layout.activity_homeschool_leave_studentdata);
        initView();
        getListData(false);
    }

    private void initView() {
        nodata = (TextView) findViewById(R.id.nodata_student);
        nodata.setText("哦~暂时没有数据哦~");
        livelydata = (RecyclerView) findViewById(R.id.student_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        livelydata.setLayoutManager(linearLayoutManager);
        livelyDataAdapter = new LivelyDataAdapter(this, list_teacher, list_student);
        livelydata.setAdapter(livelyDataAdapter);
        now_time = sd.format(now);
        // getFirstDay moves the current date to day 1 of the same month, which starts the first
        // request.
        first_time = sd.format(getFirstDay());
        livelyDataAdapter.setOnMonthListener(new LivelyDataAdapter.onMonthListener() {
            @Override
            public void onMonth(int year, int month) {
                // year and month come from the adapter and are used as Calendar.YEAR and
                // Calendar.MONTH values, so month is zero-based.
                first_time = sd.format(getSupportBeginDayofMonth(year, month));
                now_time = sd.format(getSupportEndDayofMonth(year, month));
                getListData(true);
            }
        });
    }

    private Date getSupportBeginDayofMonth(int year, int month) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // The year and month are set before the day, so the minimum is taken for the chosen month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public Date getSupportEndDayofMonth(int year, int month) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // The maximum is taken after the year and month are set; for example, February gives 29 in
        // a leap year and 28 otherwise.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    private Date getFirstDay() {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    private void getListData(final boolean isChooseMonth) {
        JSONObject json = new JSONObject();
        try {
            // The loading indicator is shown before the request and dismissed first thing in the
            // callback.
            showLoad();
            json.put("time_begin", first_time);
            json.put("time_end", now_time);
            json.put("class_id", class_id);
            mHostInterface.startTcp(this, 21, 71, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mresult) {
                    dismissLoad();
                    if (mresult.isSuccessed()) {
                        try {
                            // Captured before the lists are cleared, so the range notifications
                            // can compare the old item count with the new one.
                            final int oldCount = livelyDataAdapter.getItemCount();
                            if (list_teacher != null) {
                                list_teacher.clear();
                            }
                            if (list_student != null) {
                                list_student.clear();
                            }
                            JSONObject result = new JSONObject(mresult.getContent());
                            // A missing teacher_list is tolerated and leaves no teacher rows.
                            JSONArray teacher_list = result.optJSONArray("teacher_list");
                            if (teacher_list != null) {
                                int length = teacher_list.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject teacher = teacher_list.getJSONObject(i);
                                    LivenessClassTeacher livenessClassTeacher = new LivenessClassTeacher(teacher);
                                    list_teacher.add(livenessClassTeacher);
                                }
                            }
                            // Unlike teacher_list, a missing parent_list throws JSONException,
                            // which the catch below handles, skipping the notification and
                            // empty-state steps.
                            JSONArray parent_list = result.getJSONArray("parent_list");
                            if (parent_list != null) {
                                int length = parent_list.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject parent = parent_list.getJSONObject(i);
                                    LivenessClassParent livenessClassParent = new LivenessClassParent(parent);
                                    list_student.add(livenessClassParent);
                                }
                                // The first load rebinds everything, including the header rows.
                                if (!isChooseMonth) {
                                    livelyDataAdapter.notifyDataSetChanged();
                                } else {
                                    // After a month change, positions before list_teacher.size()+2
                                    // (the title with the chosen month) are not rebound; the
                                    // empty-string payload reaches onBindViewHolder's payload list.
                                    int newCount = livelyDataAdapter.getItemCount();
                                    // Example: oldCount 10 and newCount 7 removes positions 7 to
                                    // 9. With 3 teachers it then changes 2 items starting at 5,
                                    // because min(10,7) − 3 − 2 = 2.
                                    if (newCount < oldCount) {
                                        livelyDataAdapter.notifyItemRangeRemoved(newCount, oldCount - newCount);
                                    } else if (newCount > oldCount) {
                                        // Example: oldCount 10 and newCount 12 inserts 2 items
                                        // starting at position 10.
                                        livelyDataAdapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
                                    }
                                    livelyDataAdapter.notifyItemRangeChanged(list_teacher.size()+2, Math.min(oldCount, newCount) - list_teacher.size() - 2,"");
                                }
                            }
                            // The empty state shows only when both lists are empty; after a month
                            // change the list stays visible so another month can be chosen.
                            if (ListUtil.isEmpty(list_teacher) && ListUtil.isEmpty(list_student)) {
                                nodata.setVisibility(View.VISIBLE);
                                livelydata.setVisibility(isChooseMonth ? View.VISIBLE : View.GONE);
                            } else {
                                nodata.setVisibility(View.GONE);
                                livelydata.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged; the lists may already have been
                            // cleared by then.
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the server content is shown as a message and the lists are
                        // left as they were.
                        showMessage(mresult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
