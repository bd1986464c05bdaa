/*
 * Shows a teacher's courses with live_status 3 (request 43) on a calendar and lists the courses of
 * the chosen day. The reply fills all with every course object and marks each begin day on the
 * calendar. onSelectedDayChange filters all by the day prefix of begintime into shown, which stays
 * parallel to the displayed rows so a tap opens the right course detail. Today is selected once
 * the reply arrives.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.intent.TeachingCalendarIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 授课日历：老师的课（25,43）标在日历上，选一天列出当天的课，点一节看详情
 */
public class TeachingCalendarActivity extends LiveListActivity implements MyCalendarView.onDateChangeListener {
    /**
     * Produces the yyyy-MM-dd prefix that is compared against each course's begintime string.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Every course object from the reply, including those whose begintime does not parse.
     */
    private final List<JSONObject> all = new ArrayList<>();
    /**
     * The chosen day's courses, in the same order as the rows handed to setRows.
     */
    private final List<JSONObject> shown = new ArrayList<>();
    private MyCalendarView calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TeachingCalendarIntent data = (TeachingCalendarIntent) getIntent().getSerializableExtra("IntentData");
        // Built in code and placed in the list layout's top frame rather than inflated from a
        // layout.
        calendar = new MyCalendarView(this, null);
        ((FrameLayout) findViewById(R.id.live_list_top)).addView(calendar);
        calendar.setOnDateChangeListener(this);
        LiveRequest.post(this, 43, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                List<Date> days = new ArrayList<>();
                try {
                    JSONArray array = LiveRequest.object(content).getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        all.add(array.getJSONObject(i));
                        // A begintime that does not parse adds no calendar mark, but the course
                        // stays in all and can still match a day by prefix.
                        Date d = StringFormatUtil.getDate(array.getJSONObject(i).optString("begintime"));
                        if (d != null)
                            days.add(d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                calendar.setDateImage(days);
                calendar.updateDateImage();
                // Lists today's courses once the data is in; a day picked before the reply finds
                // all empty and shows no rows.
                onSelectedDayChange(new Date());
            }
        }, "teacher_id", data == null ? 0 : data.teacher_id, "live_status", 3, "subject_id", 0, "coursetype", 0,
                "seek_key", "", "page_index", 1, "page_size", "100");
    }

    @Override
    public void onSelectedDayChange(Date date) {
        shown.clear();
        List<String> rows = new ArrayList<>();
        // Matching is a plain string prefix test against this key, not a date comparison.
        String key = day.format(date);
        for (JSONObject o : all)
            if (o.optString("begintime").startsWith(key)) {
                shown.add(o);
                // Characters from index 11 on are the time part, so a begintime of the form
                // yyyy-MM-dd HH:mm shows as HH:mm; Math.min stops a string shorter than 11 from
                // throwing and gives an empty time instead.
                rows.add(o.optString("name") + "  " + o.optString("begintime").substring(Math.min(11, o.optString("begintime").length())));
            }
        setRows(rows);
    }

    @Override
    protected void onRowClick(int position) {
        JSONObject o = shown.get(position);
        Intent intent = new Intent(this, EduCenterCourseDetailActivity.class);
        intent.putExtra("courseId", o.optInt("course_id"));
        intent.putExtra("course_summary_id", o.optInt("course_summary_id"));
        // Same rule as the other lists: any coursetype other than 3 is treated as a class course.
        intent.putExtra("is_class_course", o.optInt("coursetype") != 3);
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("授课日历");
        setDefaultBack();
    }
}
