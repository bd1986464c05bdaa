/*
 * Intent data for single-chat settings; uid_target is the other user's numeric uid.
 */
package garneRio.EduYunClient.plugin.plugin_chat.intentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

//单聊设置: 对方uid
public class ActivityChatSettingIntentData extends EduYunIntentData {
    public long uid_target;
}
