/*
 * Lists a teacher's courses with live_status 2, fetched through request 43, with one row per
 * course showing its name and begin time. The raw JSON objects are kept in courses in the same
 * order as the rows, so a tapped row's position picks its course for the detail screen.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 老师已完成的课（25,43，live_status 2）；点一节看它的详情
 */
public class CompleteCourseActivity extends LiveListActivity {
    /**
     * Parallel to the rows passed to setRows: row i is courses.get(i).
     */
    private final List<JSONObject> courses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing teacher_id extra is sent as 0; the request asks for page 1 with a page size of
        // 100.
        LiveRequest.post(this, 43, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                List<String> rows = new ArrayList<>();
                // If parsing fails part way, the objects and rows read so far are kept and still
                // shown, and the two lists stay the same length.
                try {
                    JSONArray array = LiveRequest.object(content).getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        courses.add(array.getJSONObject(i));
                        rows.add(array.getJSONObject(i).optString("name") + "  " + array.getJSONObject(i).optString("begintime"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setRows(rows);
            }
        }, "teacher_id", getIntent().getIntExtra("teacher_id", 0), "live_status", 2, "subject_id", 0, "coursetype", 0,
                "seek_key", "", "page_index", 1, "page_size", "100");
    }

    @Override
    protected void onRowClick(int position) {
        JSONObject o = courses.get(position);
        Intent intent = new Intent(this, EduCenterCourseDetailActivity.class);
        intent.putExtra("courseId", o.optInt("course_id"));
        intent.putExtra("course_summary_id", o.optInt("course_summary_id"));
        // Any coursetype other than 3 opens as a class course: coursetype 1 sends true, and 3
        // sends false.
        intent.putExtra("is_class_course", o.optInt("coursetype") != 3);
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("已完成课程");
        setDefaultBack();
    }
}
