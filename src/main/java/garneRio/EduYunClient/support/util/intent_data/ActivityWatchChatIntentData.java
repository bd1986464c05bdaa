/*
 * The target here is a string id, unlike the long uid of person chats.
 */
package garneRio.EduYunClient.support.util.intent_data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

//与手表聊天: "t_" + imei
public class ActivityWatchChatIntentData extends EduYunIntentData {
    public String uid_target;
}
