/*
 * Inherits every behavior of the course-type picker; initTitle calls the parent first, then sets
 * the middle title to 老师.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

/**
 * 课堂考勤筛选：选老师，收发方式同课程类型
 */
public class SelectTecherActivity extends SelectCourseTypeActivity {
    @Override
    public void initTitle() {
        super.initTitle();
        setTitleMiddle("老师");
    }
}
