/*
 * Lists the user's finished courses and opens a detail screen for a tapped one. onCreate calls
 * load(2); load posts request 3 with that live status and fixed paging, refills courses from the
 * reply array, and calls show, which turns courses into rows. CourseCalendarActivity overrides
 * load and show. Any override must keep courses aligned with the shown rows, because onRowClick
 * indexes courses by row position.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 已录制课程：已上完的课（25,3，live_status 2），点一节看详情与回放
 */
public class RecordCourseActivity extends LiveListActivity {
    /**
     * Shared with subclasses; the row positions passed to onRowClick index into this list.
     */
    protected final List<MyCourseBean> courses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load(2);
    }

    protected void load(int liveStatus) {
        LiveRequest.post(this, 3, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                // Cleared before parsing so a reload replaces the list. A parse failure leaves
                // only the items read before it.
                courses.clear();
                try {
                    JSONArray array = new JSONArray(content);
                    for (int i = 0; i < array.length(); i++)
                        courses.add(new MyCourseBean(array.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                show();
            }
        }, "live_status", liveStatus, "subject_id", 0, "coursetype", 0, "seek_key", "", "page_index", 1, "page_size", 100);
    }

    protected void show() {
        List<String> rows = new ArrayList<>();
        for (MyCourseBean c : courses)
            rows.add(c.getCourse_name() + "  " + c.getStart_time());
        setRows(rows);
    }

    @Override
    protected void onRowClick(int position) {
        MyCourseBean c = courses.get(position);
        // coursetype 3 opens CourseDetailsActivity and every other type opens CourseHomeActivity;
        // is_class_course carries the same choice as a boolean.
        Intent intent = new Intent(this, c.getCoursetype() == 3 ? CourseDetailsActivity.class : CourseHomeActivity.class);
        intent.putExtra("courseId", c.getCourse_id());
        intent.putExtra("course_summary_id", c.getCourse_summary_id());
        intent.putExtra("liveId", c.getLive_id());
        intent.putExtra("class_course_type", c.getCoursetype());
        intent.putExtra("is_class_course", c.getCoursetype() != 3);
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("已录制课程");
        setDefaultBack();
    }
}
