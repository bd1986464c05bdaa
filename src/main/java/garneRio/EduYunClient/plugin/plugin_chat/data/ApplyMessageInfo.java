/*
 * Plain data holder for one verification message. It has no logic, so the meaning of each value,
 * such as mess_type or status, is set by the code that fills it.
 */
package garneRio.EduYunClient.plugin.plugin_chat.data;

import java.util.Date;

/**
 * 一条验证消息 (20/14): friend, class and group requests and invites.
 */
public class ApplyMessageInfo {
    public int mess_type;
    public int id;
    public long from;
    public String from_name;
    public int class_id;
    public String message;
    public Date create_date;
    public int status;
    public String child_ids;
    public String class_name;
    public int is_from_admin;
    public int head_type;
    public String img;
    public String img_thumbnail;
    public String childs_name;
}
