package garneRio.EduYunClient.support.db.dbdata.album;

/**
 * A photo as the swipe view and the detail screen show it.
 */
public class Album_entity_PhotoInfo extends UploadPhotoEntity {
    public Album_entity_PhotoInfo() {
    }

    public Album_entity_PhotoInfo(UploadPhotoEntity source) {
        super(source);
    }
}
