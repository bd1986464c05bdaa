package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

import java.io.Serializable;

/** One row of the school activity list (status 0 draft/unreviewed, 1 reviewed; res 1 = bought). */
public class ActivityQueryRows implements Serializable {
    public long id;
    public String title;
    public String img;
    public long get_date;
    public int status;
    public int res;
    public String gobuy;
    public String reason;
    public String share_url;
    public String share_title;
    public String share_content;
    public String message_type_name;
    public int has_publish_power;
}
