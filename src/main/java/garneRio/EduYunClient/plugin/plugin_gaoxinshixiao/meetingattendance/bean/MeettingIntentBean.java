package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import java.io.Serializable;

/**
 * A meeting being created, handed from the add screen to the attendee pickers: uid holds the
 * chosen attendees' uids joined by commas.
 */
public class MeettingIntentBean implements Serializable {
    public String start_time;
    public String end_time;
    public int is_choose;
    public int can_choose;
    public String name;
    public String place;
    public String uid;
}
