/*
 * Extends the student record with the stored attendance result code and the id of the manual
 * report it belongs to. Both read as 0 when they are absent from the JSON.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import org.json.JSONObject;

/**
 * 已提交的人工考勤里的一名学生及其结果(1:迟到, 3:请假, 4:缺勤)
 */
public class ManualStudentResult extends ManualStudent {
    public int attendance_result;
    public int manual_attendance_report_id;

    public ManualStudentResult(JSONObject object) {
        super(object);
        attendance_result = object.optInt("attendance_result");
        manual_attendance_report_id = object.optInt("manual_attendance_report_id");
    }
}
