/*
 * Takes the title and the student list from the teacherData extra instead of separate extras. A
 * missing teacher gives a null name and a null list, so the base screen shows its no-data view.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveSubject;

/**
 * 一位老师(teacherData)课上的学生，点学生看其当天各节课考勤
 */
public class AttNewMoveThredItem extends AttMoveThredItem {

    private AttMoveSubject.AttMoveTeacher getTeacher() {
        return getIntent().getParcelableExtra("teacherData");
    }

    @Override
    protected String getTeacherName() {
        return getTeacher() == null ? null : getTeacher().name;
    }

    @Override
    protected List<AttMoveSubject.AttMoveStudent> getStudents() {
        return getTeacher() == null ? null : getTeacher().list;
    }
}
