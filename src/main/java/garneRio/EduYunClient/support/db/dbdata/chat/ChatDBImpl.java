/*
 * Reads and writes the ChatMsgInfo rows of one user's own database through baseDAOImpl, with each
 * instance opening a new UserDBHelper for that uid. One-to-one messages are the rows whose
 * groupName is null or empty, and room messages are those whose groupName is the room id. Both
 * kinds come back ordered by sendTimeLong.
 */
package garneRio.EduYunClient.support.db.dbdata.chat;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

//聊天记录: in the user's own database
public class ChatDBImpl extends baseDAOImpl<ChatMsgInfo> {

    public ChatDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(ChatMsgInfo obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }

    /** The one-to-one history with peer, oldest first. */
    public List<ChatMsgInfo> getMessages(String peer, String me) {
        // Matches both directions, so the four arguments are peer, me, me, peer, in that order.
        return rawQuery("select * from " + tableName + " where (groupName is null or groupName = '') and "
                + "((senderName = ? and getterName = ?) or (senderName = ? and getterName = ?)) order by sendTimeLong",
                new String[]{peer, me, me, peer});
    }

    /** The history of room group (class, circle or group id), oldest first. */
    public List<ChatMsgInfo> getGroupMessages(String group) {
        return rawQuery("select * from " + tableName + " where groupName = ? order by sendTimeLong", new String[]{group});
    }

    public void deleteInfo(ChatMsgInfo info) {
        delete(info);
    }

    public void deleteInfo(String peer, String me) {
        delete(getMessages(peer, me));
    }

    public void deleteGroupInfo(String group, String me) {
        delete(getGroupMessages(group));
    }

    /** Marks the peer's (or the room's, when group) unread messages as read. */
    public void setRead(String id, boolean group) {
        // For a peer, only the messages it sent (bSelf = 0) are marked; for a room, every row is
        // marked, the user's own messages too.
        List<ChatMsgInfo> list = group ? getGroupMessages(id) : rawQuery("select * from " + tableName
                + " where (groupName is null or groupName = '') and senderName = ? and bSelf = 0", new String[]{id});
        for (ChatMsgInfo info : list)
            info.isRead = 1;
        // Writes just isRead plus the key columns, leaving the other columns as stored.
        update(list, new String[]{"isRead"});
    }

    public int getUnreadCount() {
        // Counts the received unread messages of all chats by loading every such row.
        return rawQuery("select * from " + tableName + " where bSelf = 0 and isRead = 0", null).size();
    }
}
