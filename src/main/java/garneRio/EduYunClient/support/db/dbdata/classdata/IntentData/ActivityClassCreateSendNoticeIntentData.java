/*
 * Field-only holder; an unset groupType is 0, which falls in the group branch of the note above.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 邀请成员页参数：班级或群组id，groupType 1为班级，其他为群组
 */
public class ActivityClassCreateSendNoticeIntentData extends EduYunIntentData {
    public int ClassID;
    public int groupType;
}
