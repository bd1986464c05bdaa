package garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata;

import java.io.Serializable;

/** The homework filter's answer: the chosen classes (ids and names, comma-joined) and the date. */
public class ScreenHomeWorkResultIntentData implements Serializable {
    public String class_ids;
    public String class_names;
    public String date;
}
