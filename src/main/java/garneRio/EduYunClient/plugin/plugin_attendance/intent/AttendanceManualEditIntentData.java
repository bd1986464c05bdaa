/*
 * Serializable carrier of the manual attendance edit state; every field is public and set directly
 * by the caller.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

/**
 * 人工考勤编辑页：考勤类型、班级或宿舍、已有报告id(0为新建)与显示名
 */
public class AttendanceManualEditIntentData implements Serializable {
    public int mAttId;
    public String mAttName;
    public int is_merge;
    public int mClassId;
    public int mRoomId;
    public int mReportId;
    public String pName;
    public String cName;
}
