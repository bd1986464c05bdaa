/*
 * Holds one card's fields as public values with no logic or checks; the ids are int, except the
 * creator's uid, which is long.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

/**
 * A class or group card as 20,5 returns it.
 */
public class BusinessCardInfo {
    public int class_id;
    public int class_type;
    public String class_name;
    public String class_remark;
    public String topic;
    public String addr;
    public String tel;
    public String qr_code;
    public String create_date;
    public String creator_name;
    public long create_uid;
    public int member_count;
    public int user_identity;
    public int flag;
    public int validate_type;
    public int is_solid_school;
    public int is_validated;
    public int is_full;
}
