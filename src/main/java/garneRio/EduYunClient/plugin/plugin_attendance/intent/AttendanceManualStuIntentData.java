/*
 * Serializable parameters for viewing one student's manual attendance; every field is public and
 * defaults to 0 or null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

/**
 * 查看一名学生的人工考勤：学校、班级或房间、学生、考勤类型、日期与查看者身份
 */
public class AttendanceManualStuIntentData implements Serializable {
    public int school_id;
    public int class_id;
    public int room_id;
    public long uid_child;
    public String student_name;
    public int attTypeId;
    public String dateStr;
    public int user_type;
}
