package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 班级资料页参数：班级id与用户在班级中的身份（0创建者 1、2管理员 3家长或学生 4成员）
 */
public class ActivityClassSettingIntentData extends EduYunIntentData {
    public int classID;
    public int identityType;
    public int groupType;//0班级 1家庭圈 2群组
}
