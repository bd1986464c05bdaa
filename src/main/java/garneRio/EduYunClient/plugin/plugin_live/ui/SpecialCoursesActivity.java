/*
 * Shows one special course's lectures, using its course_id extra, and links to its detail page for
 * buying. The detail button works at once, while the header and rows fill in when request 29
 * returns.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;
import garneRio.EduYunClient.support.util.MyTextUtil;

/**
 * 专题课：专题的各讲（25,29），底部进入课程详情购买
 */
public class SpecialCoursesActivity extends LiveListActivity {
    private int course_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is 0 when the extra is missing; it is still sent in the request and passed on to
        // the detail page.
        course_id = getIntent().getIntExtra("course_id", 0);
        setButton(mButton, "课程详情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SpecialCoursesActivity.this, CourseDetailActivity.class).putExtra("course_id", course_id));
            }
        });
        LiveRequest.post(this, 29, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                CourseEntity course = CourseEntity.parseJsonObject(content);
                // A reply that cannot be parsed leaves the header and the list unchanged.
                if (course == null)
                    return;
                // As in SalingFragment, disprice is used only when disstatus is 1; otherwise the
                // list price is formatted.
                mHeader.setText(course.name + "\n" + course.grade_name + course.subject_name + "  ￥"
                        + MyTextUtil.double2TwoDecimal(course.disstatus == 1 ? course.disprice : course.price));
                List<String> rows = new ArrayList<>();
                for (CourseSectionEntity s : course.course_section_list)
                    rows.add(s.name + "  " + s.begintime);
                setRows(rows);
            }
        }, "course_id", course_id);
    }

    @Override
    public void initTitle() {
        // The title comes from the course_name extra rather than from the reply.
        setTitleMiddle(getIntent().getStringExtra("course_name"));
        setDefaultBack();
    }
}
