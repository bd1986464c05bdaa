package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

/** What the sign-in list asks for: the meeting id and the filter (99 all, 0 not signed, 1 signed). */
public class MeetingAttendanceSignListEntity {
    public int id;
    public int select_type = 99;
}
