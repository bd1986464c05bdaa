/*
 * Carries only a teacher id, as a Serializable Intent extra.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;

/**
 * 老师的授课日历
 */
public class TeachingCalendarIntent implements Serializable {
    public int teacher_id;
}
