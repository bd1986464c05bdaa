/*
 * Serializable parameters for admin and teacher attendance views: the attendance type from the
 * base class, plus the school, an optional teacher and a select type. The three constants are
 * candidate select_type values.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

/**
 * 管理员/老师查看的考勤参数(4:走班, 5:教师日常, 6:教师走班, 7:教师常规课, 8:常规课)
 */
public class AttendanceAdminIntentData extends AttendanceBaseIntentData {
    public static final int STUDENT_GO_CLASS = 0;//学生走班
    public static final int TEACHER_GO_CLASS = 1;//教师走班
    public static final int ROUTINE = 2;//教师常规课
    /**
     * Required by both constructors.
     */
    public int school_id;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    public long teacher_uid;
    /**
     * Set by the caller after construction; stays 0 until then.
     */
    public int select_type;

    public AttendanceAdminIntentData(int type, int school_id) {
        super(type);
        this.school_id = school_id;
    }

    /**
     * Chains to the two-argument constructor, then adds the teacher.
     */
    public AttendanceAdminIntentData(int type, int school_id, long teacher_uid) {
        this(type, school_id);
        this.teacher_uid = teacher_uid;
    }

    public int getType() {
        return getAttendanceType();
    }
}
