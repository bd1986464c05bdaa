/*
 * Carries data only: every field is public and there is no logic. Being Serializable lets a list
 * of these travel in the class picker's intent data as classInfosList.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;

/**
 * A class of the user's as 23,5 lists it for the class album picker.
 */
public class SelectClassInfo implements Serializable {
    public int class_id;
    public String name;
    public String class_remark;
    public long creator;
    public String creator_name;
    public String creator_tel;
    public String create_date;
    public String qr_code;
    public String news;
    public int chatroom_user_count;
    public int user_identity;
    public int vali_status;
    public String service_type;
    public int school_id;
    public String school_name;
    public String imgs;
    public int mode_type;
    public String class_addr;
    public String version;
    public int is_solid_school;
    public String last_upload_message;
}
