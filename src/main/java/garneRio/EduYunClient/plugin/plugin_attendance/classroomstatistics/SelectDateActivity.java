/*
 * Reuses the course-type picker unchanged; initTitle runs the parent's title setup first, then
 * replaces the middle title with 课时.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

/**
 * 课堂考勤筛选：选课时，收发方式同课程类型
 */
public class SelectDateActivity extends SelectCourseTypeActivity {
    @Override
    public void initTitle() {
        super.initTitle();
        setTitleMiddle("课时");
    }
}
