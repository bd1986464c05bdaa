/*
 * Shows one class course, fetched by course_id through request 29: a header with its name, grade,
 * subject and sales count, and one row per section with the section's name and begin time. Tapping
 * a row opens that section's detail by indexing the parsed CourseEntity's section list with the
 * row position.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 老师的一门班课/专题课：各节（25,29），点一节看这节课的详情
 */
public class EduCenterClassCourseDetailActivity extends LiveListActivity {
    /**
     * Set from the reply; rows are built from course.course_section_list in order, so row
     * positions index that list.
     */
    private CourseEntity course;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveRequest.post(this, 29, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                course = CourseEntity.parseJsonObject(content);
                // When parsing gives null, the header and rows are left unset.
                if (course == null)
                    return;
                // With salevolume 12, for example, the second header line ends with 12人购买.
                mHeader.setText(String.format("%s\n%s%s  %d人购买", course.name, course.grade_name, course.subject_name, course.salevolume));
                List<String> rows = new ArrayList<>();
                for (CourseSectionEntity s : course.course_section_list)
                    rows.add(s.name + "  " + s.begintime);
                setRows(rows);
            }
        }, "course_id", getIntent().getIntExtra("courseId", 0));
    }

    @Override
    protected void onRowClick(int position) {
        Intent intent = new Intent(this, EduCenterCourseDetailActivity.class);
        intent.putExtra("courseId", course.course_id);
        intent.putExtra("course_summary_id", course.course_section_list.get(position).section_id);
        // Always true here, unlike the other lists, which derive it from coursetype.
        intent.putExtra("is_class_course", true);
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("课程详情");
        setDefaultBack();
    }
}
