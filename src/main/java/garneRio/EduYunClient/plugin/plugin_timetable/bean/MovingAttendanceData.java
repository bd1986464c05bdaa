package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import java.io.Serializable;

/**
 * A timetable lesson whose course attendance is opened ("timeTable" extra of
 * MovingNewAttendanceActivity): its day, lesson (class hour), subject and teacher, and the lesson
 * change it belongs to (moving_id 0 or less: none, every state is shown).
 */
public class MovingAttendanceData implements Serializable {
    public String date;
    public int class_hour;
    public int study_id;
    public long teacher_uid;
    public int moving_id;
}
