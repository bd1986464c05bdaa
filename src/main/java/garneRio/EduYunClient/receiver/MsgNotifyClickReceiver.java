/*
 * Turns a clicked message notification, delivered as a broadcast, into navigation: the intent's
 * action picks the chat screen, the friend-request screen or the online coaching screen. Every
 * screen is started from the Activity passed to the constructor. For chat clicks, the serialized
 * chat type decides which extras are copied onto the new intent. For the other two screens, the
 * host's list of open activities decides whether an existing screen is brought forward instead of
 * a new one being stacked.
 */
package garneRio.EduYunClient.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.OnLineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ValidateCoreActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;

/**
 * 消息-消息类型的广播接收者
 */
public class MsgNotifyClickReceiver extends BroadcastReceiver {
    public static final String NOTIFY_CHAT_INTENT_FLAGS = "EduYunClient.XMPPMessage.Chat";//通知消息消息项标识
    public static final String NOTIFY_VALIDATE_INTENT_FLAGS = "EduYunClient.XMPPMessage.Validate";//好友申请消息项标识
    public static final String NOTIFY_COACH_INTENT_FLAGS ="EduYunClient.XMPPMessage.Coach";//在线辅导消息项
    /**
     * Used to build every target intent, to start it and to show the dissolved notice; the context
     * given to onReceive is only used to reach the host's activity list.
     */
    private Activity activity;

    public MsgNotifyClickReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String targetId = intent.getStringExtra("targetId");
        // A missing chat_type extra gives null, and the chat branch treats that as a group or
        // class that no longer exists.
        ChatTypeUtils.ChatType type = (ChatTypeUtils.ChatType) intent.getSerializableExtra("chat_type");
        String className = intent.getStringExtra("class_name");
        Intent intent2;
        switch (action)
        {
            case NOTIFY_CHAT_INTENT_FLAGS:
                intent2 = new Intent(activity, ChatActivity.class);
                // Returns before startActivity, so no chat screen opens; the user only sees a
                // notice that the group or class has been dissolved.
                if (type==null)
                {
                    HostImpl.getHostInterface(activity).showMessage("该群组或班级已被解散");
                    return;
                }else switch (type) {
                    case FAMILY:
                        intent2.putExtra("targetId", targetId);
                        intent2.putExtra("chat_type", ChatTypeUtils.ChatType.FAMILY);
                        intent2.putExtra("class_name", className);
                        break;
                    case CLASS:
                        intent2.putExtra("targetId", targetId);
                        intent2.putExtra("chat_type", ChatTypeUtils.ChatType.CLASS);
                        intent2.putExtra("class_name", className);
                        break;
                    // A one-to-one chat parses targetId into a long inside an
                    // ActivityChatIntentDataForSingle under the IntentData key, instead of the
                    // plain targetId, chat_type and class_name extras the other types use.
                    case SINGLE:
                        ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                        data.uid_target = Long.parseLong(targetId);
                        intent2.putExtra("IntentData", data);
                        break;
                    case GROUP:
                        intent2.putExtra("targetId", targetId);
                        intent2.putExtra("chat_type", ChatTypeUtils.ChatType.GROUP);
                        intent2.putExtra("class_name", className);
                        break;
                    // Any other type still opens ChatActivity, but with no extras at all.
                    default:
                        break;
                }
                activity.startActivity(intent2);
                break;
            case NOTIFY_VALIDATE_INTENT_FLAGS:
                intent2 = new Intent(activity, ValidateCoreActivity.class);
                //检验是否已经打开了好友申请界面，如果已经打开了则直接跳转到好友申请界面
                for (Activity activity : HostImpl.getHostInterface(context).getActivities()) {
                    // When a ValidateCoreActivity is already open, REORDER_TO_FRONT moves it to
                    // the top and SINGLE_TOP stops a second instance being created; otherwise a
                    // fresh one is launched.
                    if (activity instanceof ValidateCoreActivity) {
                        intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        break;
                    }
                }
                activity.startActivity(intent2);
                break;
            case NOTIFY_COACH_INTENT_FLAGS:
                intent2 = new Intent(activity, OnLineCoachActivity.class);
                // Same check as the friend-request branch, here for OnLineCoachActivity.
                for (Activity activity : HostImpl.getHostInterface(context).getActivities()) {
                    if (activity instanceof OnLineCoachActivity) {
                        intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        break;
                    }
                }
                activity.startActivity(intent2);
                break;
            // Actions other than the three constants are ignored.
            default:
                break;
        }
    }
}
