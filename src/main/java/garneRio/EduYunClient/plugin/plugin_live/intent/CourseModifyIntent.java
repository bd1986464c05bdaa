/*
 * Passes the lesson being rescheduled between screens as one Serializable extra, including its
 * original date.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;
import java.util.Date;

/**
 * 调课：原上课日期、课程id、原时段id、老师id
 */
public class CourseModifyIntent implements Serializable {
    public Date courseDate;
    public int course_id;
    public int old_time_id;
    public int teacher_id;
}
