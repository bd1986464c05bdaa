/*
 * Intent data for opening a one-to-one chat; each field is public and set directly by the caller.
 */
package garneRio.EduYunClient.support.util.intent_data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

//单聊: 对方uid, 要分享的内容, 返回时是否回到消息列表
public class ActivityChatIntentDataForSingle extends EduYunIntentData {
    public long uid_target;
    public ConsultingShareInfo sharInfo;
    public boolean backActivity;
}
