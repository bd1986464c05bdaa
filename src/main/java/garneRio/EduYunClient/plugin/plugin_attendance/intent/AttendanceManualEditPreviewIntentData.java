/*
 * Extends the edit data with report details and four result lists for the preview screen. The
 * constructor copies every edit field, and the lists start empty for the caller to fill.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.ManualStudent;

/**
 * 提交前预览：编辑页的数据加上按结果分好的四组学生
 */
public class AttendanceManualEditPreviewIntentData extends AttendanceManualEditIntentData {
    /**
     * Left 0 by the constructor, like mReportDate and mReportName, which stay null.
     */
    public int mOldReportId;
    public Date mReportDate;
    public String mReportName;
    /**
     * Each list is final and created empty per instance, so callers add to it rather than replace
     * it.
     */
    public final List<ManualStudent> late_list = new ArrayList<>();
    public final List<ManualStudent> leave_list = new ArrayList<>();
    public final List<ManualStudent> absent_list = new ArrayList<>();
    public final List<ManualStudent> normal_list = new ArrayList<>();

    /**
     * Copies each of the eight edit fields one by one; any field later added to the parent must
     * also be copied here.
     */
    public AttendanceManualEditPreviewIntentData(AttendanceManualEditIntentData data) {
        mAttId = data.mAttId;
        mAttName = data.mAttName;
        is_merge = data.is_merge;
        mClassId = data.mClassId;
        mRoomId = data.mRoomId;
        mReportId = data.mReportId;
        pName = data.pName;
        cName = data.cName;
    }
}
