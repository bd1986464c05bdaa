/*
 * Attendance type plus the selected period ids, serializable for intent transfer.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.ArrayList;

/**
 * 选择考勤时段：attIds 为已选的时段 id
 */
public class AttendanceSelectAttIntentData extends AttendanceBaseIntentData {
    /**
     * Stays null until the caller assigns a list.
     */
    public ArrayList<Integer> attIds;

    public AttendanceSelectAttIntentData(int attendanceType) {
        super(attendanceType);
    }
}
