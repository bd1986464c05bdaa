/*
 * Shows a calendar above the course list, marks each day on which a loaded course starts, and
 * lists only the courses that start on the selected day. load adds the calendar and always asks
 * the parent for live status 3. Each reply runs show, which keeps a full copy in all and rewrites
 * the inherited courses list with that day's subset. Row clicks handled by the parent therefore
 * use positions in the filtered list.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 直播课表：我的课（25,3）标在日历上，选一天列出当天的课，点一节看详情
 */
public class CourseCalendarActivity extends RecordCourseActivity implements MyCalendarView.onDateChangeListener {
    private MyCalendarView calendar;
    /**
     * Holds the full list apart from courses, because show overwrites courses with one day's
     * subset.
     */
    private final List<MyCourseBean> all = new ArrayList<>();
    /**
     * Starts as the current day, so the first list after loading shows today's courses.
     */
    private Date day = new Date();

    @Override
    protected void load(int liveStatus) {
        calendar = new MyCalendarView(this, null);
        ((FrameLayout) findViewById(R.id.live_list_top)).addView(calendar);
        calendar.setOnDateChangeListener(this);
        super.load(3);
    }

    @Override
    protected void show() {
        // all is filled only while it is empty, so the first show after a reply captures the whole
        // list and marks the calendar once. Later shows filter from all. While all stays empty,
        // each show copies courses again.
        if (all.isEmpty()) {
            all.addAll(courses);
            List<Date> days = new ArrayList<>();
            for (MyCourseBean c : all)
                if (StringFormatUtil.getDate(c.getStart_time()) != null)
                    days.add(StringFormatUtil.getDate(c.getStart_time()));
            calendar.setDateImage(days);
            calendar.updateDateImage();
        }
        courses.clear();
        // Courses are matched by the yyyyMMdd key of their start time, so a course starting at any
        // hour of the selected day is listed.
        String key = StringFormatUtil.getyyyyMMdd(day);
        for (MyCourseBean c : all)
            if (key.equals(StringFormatUtil.getyyyyMMdd(StringFormatUtil.getDate(c.getStart_time()))))
                courses.add(c);
        super.show();
    }

    @Override
    public void onSelectedDayChange(Date date) {
        // A new selection only re-filters the kept list; no new request is made.
        day = date;
        show();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("直播课表");
        setDefaultBack();
    }
}
