/*
 * Intent data naming a chat by target id and chat type, plus a list position to show.
 */
package garneRio.EduYunClient.plugin.plugin_chat.intentData;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;

//聊天记录: 对方uid或群id、类型、要显示的位置
public class ActivityChatRecordShowIntentData extends EduYunIntentData {
    public String uid_target;
    public ChatTypeUtils.ChatType chat_type;
    public int selection;
}
