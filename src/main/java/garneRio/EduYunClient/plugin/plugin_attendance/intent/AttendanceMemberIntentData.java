/*
 * Adds a member-list query (level ids, state tab, group name, id filters) on top of the select
 * intent data. The constructor copies the base data through the superclass copy constructor.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

/**
 * 统计页点进某班的成员列表：年级/班级id、当前状态页签、组名与筛选条件
 */
public class AttendanceMemberIntentData extends AttendanceSelectIntentData {
    public int id_level1;
    public int id_level2;
    public int attendanceState;
    public String groupName;
    public String classids;
    public String att_ids;

    /**
     * Only what the superclass copy constructor copies comes from intentData; all fields here
     * start at 0 or null.
     */
    public AttendanceMemberIntentData(AttendanceSelectIntentData intentData) {
        super(intentData);
    }
}
