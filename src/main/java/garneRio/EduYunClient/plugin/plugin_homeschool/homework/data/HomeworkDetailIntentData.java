package garneRio.EduYunClient.plugin.plugin_homeschool.homework.data;

import java.io.Serializable;

/** Which homework a detail screen shows: the sent homework, the receiver's copy, and the page. */
public class HomeworkDetailIntentData implements Serializable {
    public int mes_get_id;
    public int mes_send_id;
    public int page;
}
