/*
 * Lists the sections of one bought course and opens a live or replayed section in
 * PlayVideoActivity; a bottom button opens the course introduction. onResume fetches the course
 * with request 29 each time the screen comes back. It builds one row per section in list order.
 * onRowClick maps the tapped position straight back to course_section_list, so rows and sections
 * must stay in the same order.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.PlayVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 已购班课/专题课的主页：课程的各节（25,29），直播中的节进入直播，已结束的看回放；底部按钮看课程介绍
 */
public class CourseHomeActivity extends LiveListActivity {
    private int courseId;
    private CourseEntity course;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the "courseId" extra that RecordCourseActivity sets. A missing extra gives 0,
        // which is still sent as the course id.
        courseId = getIntent().getIntExtra("courseId", 0);
        setButton(mButton, "课程介绍", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseHomeActivity.this, CourseDetailActivity.class);
                intent.putExtra("course_id", courseId);
                intent.putExtra("type", 5);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a section that went live or ended while the user was away shows
        // its new label on return.
        LiveRequest.post(this, 29, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                course = CourseEntity.parseJsonObject(content);
                // An unparsable reply leaves the previous title, rows and course unchanged.
                if (course == null)
                    return;
                mHeader.setText(course.name);
                List<String> rows = new ArrayList<>();
                for (CourseSectionEntity s : course.course_section_list)
                    rows.add(s.name + "  " + s.begintime + (s.live_status == 1 ? "  直播中" : s.live_status == 2 ? "  看回放" : ""));
                setRows(rows);
            }
        }, "course_id", courseId);
    }

    @Override
    protected void onRowClick(int position) {
        CourseSectionEntity s = course.course_section_list.get(position);
        // Status 0 stops here with a message; every other status continues to the player.
        if (s.live_status == 0) {
            showMessage("还未开课");
            return;
        }
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("course_name", s.name);
        // Status 1 plays the live stream; every other status that reaches this line, including 2,
        // is sent as video on demand.
        intent.putExtra("media_type", s.live_status == 1 ? "live_stream" : "videoondemand");
        intent.putExtra("live_id", s.live_id);
        intent.putExtra("one_to_one", false);
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("课程主页");
        setDefaultBack();
    }
}
