package garneRio.EduYunClient.plugin.plugin_album.entity;

/**
 * The class album's unread message count and the last picture (23,18).
 */
public class Album_entity_noReadCount {
    public int no_read_count;
    public String img;
}
