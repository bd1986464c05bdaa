/*
 * Serializable holder for a student's id, class, card number and display name, so it can travel in
 * an Intent.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.io.Serializable;

public class studentBean implements Serializable {
    public long uid;
    public int class_id;
    public String card_num;
    public String show_name;
}
