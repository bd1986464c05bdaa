/*
 * Reuses the attendance search screen. When a student is opened, it starts the parent-admin
 * attendance screen in mode 4 for that student.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Intent;

import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceSearchActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;

/**
 * 按姓名查找本校学生(21,126)，点一名学生看其当天各节课考勤
 */
public class MovingSearchStudentActivity extends AttendanceSearchActivity {

    @Override
    protected boolean readIntent() {
        return true;
    }

    @Override
    protected void open(IdentityBean identity, JSONObject student) {
        Intent intent = new Intent(this, MovingAttendanceParentAdminActivity.class);
        intent.putExtra("IntentData", new AttendacneStuIntentData(4));
        // Although the key is student_ids, the extra holds one long; optLong gives 0 when
        // student_uid is missing.
        intent.putExtra("student_ids", student.optLong("student_uid"));
        startActivity(intent);
    }
}
