/*
 * Marks one-to-one or room messages read in the current user's ChatDBImpl and broadcasts
 * ReceiveMessageUtil.ACTION_NEW_MSG, or wipes the user's stored and cached chat data.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.content.Intent;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;

//消息: read marks and the local chat data
public class MessageUtil {

    /**
     * The single and room variants differ only in the flag passed to setRead; both then broadcast
     * so receivers of ACTION_NEW_MSG see the change.
     */
    public static void updateSingleMsgRead(Context context, String peer) {
        new ChatDBImpl(context, BaseData.getInstance(context).uid).setRead(peer, false);
        context.sendBroadcast(new Intent(ReceiveMessageUtil.ACTION_NEW_MSG));
    }

    public static void updateGroupMsgRead(Context context, String group) {
        new ChatDBImpl(context, BaseData.getInstance(context).uid).setRead(group, true);
        context.sendBroadcast(new Intent(ReceiveMessageUtil.ACTION_NEW_MSG));
    }

    /** Deletes the user's whole chat history (清除缓存). */
    public static void clearData(Context context) {
        ChatDBImpl db = new ChatDBImpl(context, BaseData.getInstance(context).uid);
        db.delete(db.getAll());
        // The in-memory lists are dropped too, otherwise an open chat would keep showing the
        // deleted messages.
        ChatUtils.clearLists();
    }
}
