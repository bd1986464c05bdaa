/*
 * Two public fields and no logic; chat_type tells which ChatType kind uid_target is read as.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.IntentData;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;

//查找聊天记录: 对方uid或班级/家庭圈/群id
public class ActivitySearchChatRecordIntentData extends EduYunIntentData {
    public String uid_target;
    public ChatTypeUtils.ChatType chat_type;
}
