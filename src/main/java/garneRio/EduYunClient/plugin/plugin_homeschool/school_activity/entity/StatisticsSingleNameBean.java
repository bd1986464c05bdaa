/*
 * Gson-filled model of one receiver row in the 21/189 reply, read through getters. Only cou has a
 * setter, so it is the one field code can change after parsing.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity;

/** One receiver in the read statistics (21/189): status 1 read, cou reminders sent so far. */
public class StatisticsSingleNameBean {
    private long uid_get;
    private String real_name;
    private String child_real_name;
    private int get_type;
    private long uid_child;
    private String class_ids;
    private int school_id;
    private int mes_get_id;
    private int message_type_id;
    private int status;
    private int cou;

    public long getUid_get() { return uid_get; }
    public String getReal_name() { return real_name; }
    public String getChild_real_name() { return child_real_name; }
    public int getGet_type() { return get_type; }
    public long getUid_child() { return uid_child; }
    /**
     * A null class_ids reads as an empty string.
     */
    public String getClass_ids() { return class_ids == null ? "" : class_ids; }
    public int getSchool_id() { return school_id; }
    public int getMes_get_id() { return mes_get_id; }
    public int getMessage_type_id() { return message_type_id; }
    public int getStatus() { return status; }
    public int getCou() { return cou; }
    /**
     * Lets the shown count change locally without reloading the list.
     */
    public void setCou(int cou) { this.cou = cou; }
}
