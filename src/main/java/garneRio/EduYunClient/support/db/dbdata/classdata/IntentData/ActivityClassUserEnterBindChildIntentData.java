package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * Joining a class: identity and child pick. invite_id is not 0 when answering an invite from uid_from.
 */
public class ActivityClassUserEnterBindChildIntentData extends EduYunIntentData {
    public int classID;
    public int validate_type;
    public int invite_id;
    public long uid_from;
}
