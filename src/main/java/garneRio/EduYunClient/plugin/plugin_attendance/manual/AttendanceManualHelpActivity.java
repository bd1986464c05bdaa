/*
 * Shows the static help page for manual attendance, with a back button and a fixed title set in
 * the title bar.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.os.Bundle;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 人工考勤使用说明
 */
public class AttendanceManualHelpActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_help);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("人工考勤说明");
    }
}
