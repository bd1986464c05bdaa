package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import java.util.Map;

/** The nearby-tutor filter shared by the map and the filter screen (one per process). */
public class NbEdufilterData {
    private static NbEdufilterData instance;
    public int radius;
    public int page_size;
    public int last_id;
    public int filter_type;
    public String types;
    public String context;
    public int validation_info;
    public int year;
    public int gender;
    public int teaching_mode;
    public int teacher_count;
    public int rank;
    public int grade;
    public int subject;
    /** The texts picked on the filter screen, by row (1 rank, 2 grade, 3 subject, 4-6 the extra rows). */
    public Map<Integer, String> seletedMap;

    public static synchronized NbEdufilterData getInstance() {
        if (instance == null) {
            instance = new NbEdufilterData();
        }
        return instance;
    }
}
