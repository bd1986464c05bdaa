package garneRio.EduYunClient.support.db.dbdata.chat.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;

//群聊: 班级/家庭圈/群id, groupType 0班级 1家庭圈 2群组, 名称, 身份, 分享内容, 返回时是否回到消息列表
public class ActivityChatIntentDataForGroup extends EduYunIntentData {
    public int classID;
    public int groupType;
    public String className;
    public int identityType;
    public ConsultingShareInfo sharInfo;
    public boolean isBackMsgCenter;
}
