package garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData;

import java.io.Serializable;

/**
 * Whose timetable StudentTimeTableActivity shows; without it the user's own (or child's) class.
 */
public class StudentTimeTableIntentData implements Serializable {
    public long uid;
    public int class_id;
    public int school_id;
    public int user_type;
    public String name;
}
