/*
 * Serializable holder for moving-attendance filter choices; only the attendance type is fixed at
 * construction, while the date and the three option lists stay null until callers assign them.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 走班考勤的筛选条件：日期、课时、老师、班级
 */
public class MovingSelectDate implements Serializable {
    public final int attendanceType;
    public Date mDate;
    public ArrayList<AttMoveGetType> moving_time;
    public ArrayList<AttMoveGetEnum> moving_teacher;
    public ArrayList<AttMoveGetEnum> moving_class;

    public MovingSelectDate(int attendanceType) {
        this.attendanceType = attendanceType;
    }
}
