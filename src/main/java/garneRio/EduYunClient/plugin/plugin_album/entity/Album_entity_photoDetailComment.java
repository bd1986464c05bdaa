package garneRio.EduYunClient.plugin.plugin_album.entity;

/**
 * One comment of an album photo, as the detail reply (23/9, AlbumCommentsList) carries it.
 * parentId 0 marks a top comment; a reply names its thread's top comment and the user it answers.
 */
public class Album_entity_photoDetailComment {
    public int id;
    public long uid;
    public String imgThumbnail;
    public String img;
    public String name;
    public long replyUid;
    public String replyName;
    public int parentId;
    public String sendTime;
    public String content;
    public int isIllegal;
}
