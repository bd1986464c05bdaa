/*
 * Maps one chat message to a row of table t_chat_msg through the db_table, db_column and
 * db_primarykey annotations, each public field being a column of the same name. Strings start as
 * empty text rather than null, audioLength as "0" and sendTimeLong as the moment the object is
 * made, so a new message has usable values before any are set.
 */
package garneRio.EduYunClient.support.bean;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * One chat message of the user's local history. For a message the user sent, getterName is the
 * user and senderName the peer; groupName is the class, circle or group id of a room message.
 * status: 0 new, 1 sending, 2 sent, 3 failed.
 */
@db_table(name = "t_chat_msg")
public class ChatMsgInfo implements Serializable {
    /**
     * messageId is the table's primary key column.
     */
    @db_primarykey
    @db_column(name = "messageId")
    public long messageId;
    @db_column(name = "packetId")
    public String packetId = "";
    @db_column(name = "senderName")
    public String senderName = "";
    @db_column(name = "getterName")
    public String getterName = "";
    @db_column(name = "groupName")
    public String groupName = "";
    @db_column(name = "content")
    public String content = "";
    @db_column(name = "file_local")
    public String file_local = "";
    @db_column(name = "preview")
    public String preview = "";
    @db_column(name = "status")
    public int status;
    @db_column(name = "messageType")
    public int messageType;
    @db_column(name = "bSelf")
    public boolean bSelf;
    @db_column(name = "isRead")
    public int isRead;
    @db_column(name = "isAudioPlay")
    public int isAudioPlay;
    /**
     * Kept as text and defaults to "0" for a message that carries no audio.
     */
    @db_column(name = "audioLength")
    public String audioLength = "0";
    /**
     * Set when the object is built, so a message filled in later carries its creation time unless
     * this field is overwritten.
     */
    @db_column(name = "sendTimeLong")
    public long sendTimeLong = System.currentTimeMillis();
    @db_column(name = "msgResource")
    public int msgResource;
    @db_column(name = "isSystem")
    public int isSystem;
    @db_column(name = "shareId")
    public String shareId = "";
    @db_column(name = "shareTitle")
    public String shareTitle = "";
    @db_column(name = "shareImg")
    public String shareImg = "";
    @db_column(name = "albumId")
    public String albumId = "";
    @db_column(name = "albumName")
    public String albumName = "";
    @db_column(name = "pictureId")
    public String pictureId = "";
    @db_column(name = "pictureUrl")
    public String pictureUrl = "";
}
