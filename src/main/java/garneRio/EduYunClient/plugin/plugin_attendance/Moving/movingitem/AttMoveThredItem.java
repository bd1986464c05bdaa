/*
 * Lists students as tappable rows. A tap opens MovingAttendanceParentAdminActivity with the
 * IntentData and Move extras this screen received, plus that student's uid. The title and the
 * student list come from two protected hooks, getTeacherName and getStudents. Here they read plain
 * extras, and a subclass can override them to take the data from another extra.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveSubject;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 一位老师课上某一考勤状态的学生，点学生看其当天各节课考勤
 */
public class AttMoveThredItem extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_teacher_daily);
        setTitleMiddle(getTeacherName());
        // Neither extra is inspected here; both are forwarded unchanged to the next screen.
        final Serializable data = getIntent().getSerializableExtra("IntentData");
        final Serializable move = getIntent().getSerializableExtra("Move");
        List<AttMoveSubject.AttMoveStudent> students = getStudents();
        LinearLayout list = (LinearLayout) findViewById(R.id.teacher_daily_list);
        // A null list from getStudents adds no rows, and the empty-state check below then shows
        // the no-data view.
        for (int i = 0; students != null && i < students.size(); i++) {
            final AttMoveSubject.AttMoveStudent student = students.get(i);
            View row = LayoutInflater.from(this).inflate(R.layout.item_attendance_teacher_daily, list, false);
            ((TextView) row.findViewById(R.id.teacher_daily_name)).setText(student.name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AttMoveThredItem.this, MovingAttendanceParentAdminActivity.class);
                    intent.putExtra("IntentData", data);
                    intent.putExtra("Move", move);
                    intent.putExtra("student_ids", student.student_uid);
                    startActivity(intent);
                }
            });
            list.addView(row);
        }
        // The no-data view is shown when the list ends up with no children and hidden otherwise.
        findViewById(R.id.attendance_teacher_nodata).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    protected String getTeacherName() {
        return getIntent().getStringExtra("teacherName");
    }

    /**
     * Null when the starter put no studentList extra.
     */
    protected List<AttMoveSubject.AttMoveStudent> getStudents() {
        return getIntent().getParcelableArrayListExtra("studentList");
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }
}
