/*
 * Reuses the course row unchanged and swaps only the grade line for one-to-one teachers.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;

/**
 * 一对一老师列表：老师、一对一课程名、每课时价格与购买人数（行与班课列表相同，只年级行不同）
 */
public class OneToOneAdapter extends ClassCourseAdapter {

    public OneToOneAdapter(Context context, List<CourseEntity> list) {
        super(context, list);
    }

    @Override
    protected String gradeInfo(CourseEntity c) {
        // Grade and subject come first and the 一对一 tag follows; for example, 初二 and 英语 give "初二英语
        // 一对一".
        return c.grade_name + c.subject_name + "  一对一";
    }
}
