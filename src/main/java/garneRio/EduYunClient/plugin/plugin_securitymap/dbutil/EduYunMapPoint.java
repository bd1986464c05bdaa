/*
 * Holds a user id and a StudentsPoint, set through two setters; the shown code has no getters, so
 * the values are only ever written here.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.dbutil;

import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;

/** A position as seen by one user. */
public class EduYunMapPoint {
    private String userId;
    private StudentsPoint studentPoint;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStudentPoint(StudentsPoint studentPoint) {
        this.studentPoint = studentPoint;
    }
}
