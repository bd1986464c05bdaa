/*
 * Fills the base search screen's hooks for finding teachers. The intent's int extra gives the
 * class type, 6 when absent. The hooks supply the hint, the title, sub-command 127 and each row's
 * name. Tapping a row opens that teacher's class attendance with the chosen type.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Intent;

import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceSearchActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;

/**
 * 按姓名查找本校老师(21,127)，点一位老师看其走班课(6)或常规课(7)考勤
 */
public class SearchAttMoveTeacherActivity extends AttendanceSearchActivity {
    private int mType;

    @Override
    protected boolean readIntent() {
        mType = getIntent().getIntExtra("IntentData", 6);
        // Returning true accepts any value, including the default.
        return true;
    }

    @Override
    protected String getHint() {
        return "输入老师姓名查找";
    }

    @Override
    protected String getSearchTitle() {
        return "查找老师";
    }

    @Override
    protected int getSubCommand() {
        return 127;
    }

    @Override
    protected String getRowText(JSONObject row) {
        return row.optString("name");
    }

    @Override
    protected void open(IdentityBean identity, JSONObject teacher) {
        Intent intent = new Intent(this, TeacherMovingAttendanceActivity.class);
        // The teacher's uid is read from the row's teacher_uid field; a missing field gives 0.
        intent.putExtra("IntentData", new AttendanceAdminIntentData(mType, identity.school_id, teacher.optLong("teacher_uid")));
        startActivity(intent);
    }
}
