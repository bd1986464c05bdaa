/*
 * Shows the courses a teacher is selling, taken from the "teacher" argument, and opens a course's
 * detail page on tap. The request is sent once, when the view is created. Its reply replaces the
 * course list and the rows together, so each row index matches a course, and a placeholder row
 * appears when the reply has none.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

/**
 * 老师在售的班课（25,28，按老师）；点一门看课程详情
 */
public class SalingFragment extends LiveListFragment {
    private TeacherDetailAcitivty activity;
    private List<CourseEntity> courses = new ArrayList<>();

    public void setActivity(TeacherDetailAcitivty activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without the teacher argument no request is sent and the list stays blank.
        TeacherDetailEntity teacher = getArguments() == null ? null : (TeacherDetailEntity) getArguments().getSerializable("teacher");
        if (teacher != null)
            LiveRequest.post(getActivity(), 28, new LiveRequest.Listener() {
                @Override
                public void onReply(String content) {
                    courses = CourseEntity.parseJson(content);
                    List<String> rows = new ArrayList<>();
                    for (CourseEntity c : courses)
                        rows.add(c.name + String.format("  ￥%.2f  %d人购买", c.disstatus == 1 ? c.disprice : c.price, c.salevolume));
                    if (rows.isEmpty())
                        rows.add("暂无在售课程");
                    setRows(rows);
                }
            }, "teacher_id", teacher.teacher_id, "grade_id", 0, "subject_id", 0, "sort_type", 0, "page_size", 100,
                    "page_index", 1, "seek_key", "");
        return view;
    }

    @Override
    protected void onRowClick(int position) {
        // Positions past the end of courses, such as the placeholder row, do nothing.
        if (position >= courses.size())
            return;
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        intent.putExtra("course_id", courses.get(position).course_id);
        startActivity(intent);
    }
}
