/*
 * Serializable holder for a single date string, formatted yyyy-MM-dd.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata;

import java.io.Serializable;

public class AttMoveTeaDailyGradeIntentData implements Serializable {
    public String date;//yyyy-MM-dd
}
