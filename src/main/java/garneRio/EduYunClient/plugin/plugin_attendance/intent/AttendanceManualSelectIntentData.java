/*
 * Serializable holder for the chosen manual attendance type and its target, passed on to the next
 * screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

/**
 * 选好的人工考勤类型，交给结构选择页
 */
public class AttendanceManualSelectIntentData implements Serializable {
    public int mTarget;
    public int mAttendanceId;
    public String mAttendanceName;
    public int is_merge;
}
