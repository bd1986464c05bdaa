package garneRio.EduYunClient.IntentData;

import java.io.Serializable;

/** Read statistics of a sent message or activity: its id with the class and school. */
public class MessageStatisticsIntentData implements Serializable {
    public long mes_send_id;
    public int class_id;
    public int school_id;
}
