/*
 * Serializable group of public fields for manual attendance statistics settings; attendance_result
 * starts at 4 and the others at Java defaults.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;
import java.util.Date;

/**
 * 手动考勤统计
 */
public class AttendanceManualStatisticsIntentData implements Serializable {
    public int attendance_result = 4;  //考勤结果
    public int attTypeId;
    public Date mDate;
    public int class_id;
    public int room_id;
    public int user_schoolid;
    public int user_type;
}
