/*
 * Carries the picked child's name and id as a Serializable extra from
 * LeaveChooseStudentActivity.choose.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import java.io.Serializable;

/**
 * The student a teacher picked in LeaveChooseStudentActivity.
 */
public class LeaveClassStudentResult implements Serializable {
    public String child_name;
    public long uid_child;

    public LeaveClassStudentResult(String child_name, long uid_child) {
        this.child_name = child_name;
        this.uid_child = uid_child;
    }
}
