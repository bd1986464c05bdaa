package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * A found class or group the user may join (from the search, a QR code, a share or an invite).
 * pageIdentify 1 class, 2 group; flag 0 may apply; validate_type 1 needs the owner's approval.
 */
public class ActivityClassUserEnterSearchResultIntentData extends EduYunIntentData {
    public int classID;
    public String className;
    public String aboutClass;
    public String ownerTel;
    public String ownerName;
    public String schoolName;
    public String classAddr;
    public String topic;
    public int member_count;
    public int flag;
    public int validate_type;
    public int is_ful;
    public int is_validated;
    public boolean is_invite;
    public boolean is_from_admin;
    public int invite_id;
    public long uid_from;
    public int pageIdentify;
    public int class_type;
}
