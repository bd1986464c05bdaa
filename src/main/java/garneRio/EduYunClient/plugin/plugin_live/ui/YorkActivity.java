/*
 * Lets a student book one-on-one lessons with a teacher. onCreate reads the YorkIntent, sets up a
 * calendar and a five-column grid of time slots, and asks TeacherOTODateTime for the teacher's
 * slots. The reply fills slots, a map from a yyyy-MM-dd day string to that day's slots, and marks
 * days on the calendar; each day change copies one day's list into shown for the adapter. Tapping
 * a cell adds or removes its slot in picked, which is kept apart from shown so picks survive
 * switching days. The book button sends every picked slot in one order request and, on success,
 * hands the order to PayActivity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherOTODateTime;
import garneRio.EduYunClient.plugin.plugin_live.intent.YorkIntent;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;
import garneRio.EduYunClient.plugin.plugin_live.view.CourseTimeHolder;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 预约一对一：在日历上选日子、选老师空闲的时段（可多选），下单（25,26，order_type 2）后去支付
 */
public class YorkActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener,
        TeacherOTODateTime.onTeacherOTOCoursesListener {
    /**
     * Turns a Date into the key used to look up slots, so it has to produce the same day strings
     * as the keys in the map from the reply.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final Map<String, List<TeacherOTODateTime>> slots = new HashMap<>();
    /**
     * The adapter's backing list, which holds only the selected day's slots and is rebuilt by
     * onSelectedDayChange.
     */
    private final List<TeacherOTODateTime> shown = new ArrayList<>();
    /**
     * Slots chosen for the order across all days; the adapter checks membership when binding, so a
     * picked slot is highlighted again when its day is shown again.
     */
    private final List<TeacherOTODateTime> picked = new ArrayList<>();
    private YorkIntent mIntentData;
    private MyCalendarView calendarView;
    private RecyclerView.Adapter<CourseTimeHolder> adapter;
    private TextView summary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentData = (YorkIntent) getIntent().getSerializableExtra("IntentData");
        // Without booking data there is no teacher or course to query, so the screen closes before
        // any view is set up.
        if (mIntentData == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_course_modify_date);
        calendarView = (MyCalendarView) findViewById(R.id.modify_calendar);
        calendarView.openEnable(true);
        calendarView.setStartDate(new Date(), 60);
        calendarView.setOnDateChangeListener(this);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.course_recycleview);
        recycler.setLayoutManager(new GridLayoutManager(this, 5));
        adapter = new RecyclerView.Adapter<CourseTimeHolder>() {
            @Override
            public CourseTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CourseTimeHolder holder = new CourseTimeHolder(parent);
                holder.setOnSelectChangeListener(new CourseTimeHolder.onSelectChangeListener() {
                    @Override
                    public void onSelectChange(CourseTimeHolder holder, boolean selected) {
                        // The holder carries the slot set in onBindViewHolder; add and remove keep
                        // picked in step with the cell's selection, and the summary is refreshed
                        // right after.
                        TeacherOTODateTime t = (TeacherOTODateTime) holder.getObject();
                        if (selected)
                            picked.add(t);
                        else
                            picked.remove(t);
                        updateSummary();
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(CourseTimeHolder holder, int position) {
                TeacherOTODateTime t = shown.get(position);
                holder.setObject(t);
                holder.setTimeText(t.time);
                // Reset first, because holders are recycled and may still show a previous slot's
                // state.
                holder.normalState();
                // Bought is checked before sold out: a slot with bought 1 and soldout 1 gets the
                // my drawable, and a slot with both at 0 goes through setOccupied(0).
                if (t.bought != 0)
                    holder.setOccupied(R.drawable.my);
                else if (t.soldout != 0)
                    holder.setOccupied();
                else
                    holder.setOccupied(0);
                // Selection is taken from picked, not from the holder, so it follows the slot
                // rather than the recycled view.
                holder.setSelected(picked.contains(t));
            }

            @Override
            public int getItemCount() {
                return shown.size();
            }
        };
        recycler.setAdapter(adapter);
        summary = (TextView) findViewById(R.id.modify_time);
        TextView button = (TextView) findViewById(R.id.modify_button);
        button.setText("立即预约");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });
        // The loading indicator is dismissed in teacherOTOCourses, which is called back because
        // this activity is passed as the listener.
        showLoad();
        TeacherOTODateTime.requestTeacherOTOCourses(this, mIntentData.teacher_id, mIntentData.course_id, this);
    }

    @Override
    public void teacherOTOCourses(Map<String, List<TeacherOTODateTime>> courses, List<Date> begin_days, List<Date> end_days, String error) {
        dismissLoad();
        // A null map marks a failed request; the error is shown, and the calendar and grid keep
        // what they had.
        if (courses == null) {
            showMessage(error);
            return;
        }
        // The map is replaced rather than merged, which drops days from any earlier reply; picked
        // is not cleared here.
        slots.clear();
        slots.putAll(courses);
        // Clearing before setDateEnable leaves only the days in begin_days enabled.
        calendarView.clearDateEnable();
        calendarView.setDateEnable(begin_days);
        calendarView.setDateImageC(end_days);
        // Shows today's slots right away instead of waiting for a tap.
        onSelectedDayChange(new Date());
    }

    @Override
    public void onSelectedDayChange(Date date) {
        shown.clear();
        // A day with no entry gives null, which leaves shown empty and turns on the no-data view.
        List<TeacherOTODateTime> list = slots.get(day.format(date));
        if (list != null)
            shown.addAll(list);
        adapter.notifyDataSetChanged();
        findViewById(R.id.course_nodata).setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void updateSummary() {
        // The bar with the count is hidden while nothing is picked; with three slots picked, the
        // text reads 已选3课时.
        findViewById(R.id.modify_layout).setVisibility(picked.isEmpty() ? View.GONE : View.VISIBLE);
        summary.setText(String.format(Locale.getDefault(), "已选%d课时", picked.size()));
    }

    private void order() {
        // An empty selection stops here with a prompt, and no request is sent.
        if (picked.isEmpty()) {
            showMessage("请选择上课时间");
            return;
        }
        JSONArray list = new JSONArray();
        try {
            // Builds one entry per picked slot, in pick order, each pairing the course with the
            // slot's time_id; a JSONException from put is logged and ends the loop, and the
            // request below is still sent with the entries built so far.
            for (TeacherOTODateTime t : picked)
                list.put(new JSONObject().put("course_id", mIntentData.course_id).put("time_id", t.time_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The arguments after the listener are key and value pairs; lessoncount is picked.size(),
        // so it equals the number of entries in course_List.
        LiveRequest.post(this, 26, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                JSONObject object = LiveRequest.object(content);
                // res 1 marks success: the order entity and its order_type go to PayActivity, and
                // this screen finishes; any other res shows outErrMsg and keeps the selection.
                if (object.optInt("res") == 1) {
                    OrderResultEntity order = new OrderResultEntity(object);
                    Intent intent = new Intent(YorkActivity.this, PayActivity.class);
                    intent.putExtra("IntentData", order);
                    intent.putExtra("type", order.order_type);
                    startActivity(intent);
                    finish();
                } else {
                    showMessage(object.optString("outErrMsg"));
                }
            }
        }, "order_type", 2, "course_name", mIntentData.course_name, "teacher_id", mIntentData.teacher_id,
                "lessoncount", picked.size(), "course_List", list);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.york));
        setDefaultBack();
    }
}
