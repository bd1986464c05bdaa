/*
 * Serializable parameters for a student attendance screen: the attendance type plus either a
 * student and date, or a record id. Fields that a constructor does not set keep Java defaults
 * (null student, 0 time, 0 id).
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;

/**
 * 学生考勤页面参数：学生为空时看自己(学生)或自己的孩子(家长)
 */
public class AttendacneStuIntentData extends AttendanceBaseIntentData {
    private studentBean student;
    private long dateTime;
    private int id;

    /**
     * Leaves the student null.
     */
    public AttendacneStuIntentData(int attendanceType) {
        super(attendanceType);
    }

    /**
     * dateTime is stored as given, as milliseconds.
     */
    public AttendacneStuIntentData(int attendanceType, studentBean student, long dateTime) {
        super(attendanceType);
        this.student = student;
        this.dateTime = dateTime;
    }

    /**
     * Sets only the id; the student stays null and dateTime stays 0.
     */
    public AttendacneStuIntentData(int attendanceType, int id) {
        super(attendanceType);
        this.id = id;
    }

    /**
     * Returns the same value as getAttendanceType.
     */
    public int getType() {
        return getAttendanceType();
    }

    public studentBean getStudent() {
        return student;
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getId() {
        return id;
    }
}
