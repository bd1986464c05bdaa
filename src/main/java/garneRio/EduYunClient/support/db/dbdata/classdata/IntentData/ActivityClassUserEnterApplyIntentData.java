package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * The join application: childIDs comma-joined ("0" for a teacher); class_type of the class.
 */
public class ActivityClassUserEnterApplyIntentData extends EduYunIntentData {
    public int classID;
    public String childIDs;
    public int class_type;
}
