/*
 * Reuses the course-type picker unchanged; initTitle runs the parent's setup first, then sets the
 * middle title to 学科.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

/**
 * 课堂考勤筛选：选学科，收发方式同课程类型
 */
public class SelectSubjectActivity extends SelectCourseTypeActivity {
    @Override
    public void initTitle() {
        super.initTitle();
        setTitleMiddle("学科");
    }
}
