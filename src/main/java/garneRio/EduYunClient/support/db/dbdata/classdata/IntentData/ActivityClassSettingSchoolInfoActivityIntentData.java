/*
 * Field-only holder; an unset identityType is 0, the creator case in the note that allows
 * unbinding.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 班级所加入学校的信息页参数；identityType为0（创建者）时可解除绑定
 */
public class ActivityClassSettingSchoolInfoActivityIntentData extends EduYunIntentData {
    public int schoolID;
    public int classID;
    public int identityType;
}
