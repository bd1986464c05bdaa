/*
 * Serializable base for attendance intent data that fixes one attendance type at construction;
 * subclasses add their own fields.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

/**
 * 考勤类型(1:日常, 2:宿舍, 3:人工, 4:走班, 8:常规课)
 */
public class AttendanceBaseIntentData implements Serializable {
    /**
     * Final, so the type of a given instance never changes after construction.
     */
    private final int attendanceType;

    public AttendanceBaseIntentData(int attendanceType) {
        this.attendanceType = attendanceType;
    }

    /**
     * Copies only the type, so the new object shares nothing else with the source.
     */
    public AttendanceBaseIntentData(AttendanceBaseIntentData intentData) {
        this.attendanceType = intentData.attendanceType;
    }

    public int getAttendanceType() {
        return attendanceType;
    }
}
