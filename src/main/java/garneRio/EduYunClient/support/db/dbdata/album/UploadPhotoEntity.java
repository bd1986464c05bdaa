/*
 * A Serializable carrier of one album photo's values, with a copy constructor that subclasses use
 * to take over another instance's fields.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;

/**
 * A photo of an album as 23,9 describes it; isLocal while it is only on this device.
 */
public class UploadPhotoEntity implements Serializable {
    public int id;
    public int albumId;
    public String url;
    public String photoDescription;
    public long uploaderId;
    public String uploaderName;
    public String uploaderAvatar;
    public String uploadTime;
    public int commentNum;
    public int praiseNum;
    public int giftNum;
    public int hasAmazing;
    public int isIllegal;
    public int isDescriptionIllegal;
    public String descriptionIllegalContent;
    public boolean isLocal;

    public UploadPhotoEntity() {
    }

    /**
     * Copies every field one by one; a null source leaves the defaults. Album_entity_PhotoInfo is
     * built through here, so a field added to the class but not copied here is lost in that
     * conversion.
     */
    public UploadPhotoEntity(UploadPhotoEntity s) {
        if (s == null) return;
        id = s.id;
        albumId = s.albumId;
        url = s.url;
        photoDescription = s.photoDescription;
        uploaderId = s.uploaderId;
        uploaderName = s.uploaderName;
        uploaderAvatar = s.uploaderAvatar;
        uploadTime = s.uploadTime;
        commentNum = s.commentNum;
        praiseNum = s.praiseNum;
        giftNum = s.giftNum;
        hasAmazing = s.hasAmazing;
        isIllegal = s.isIllegal;
        isDescriptionIllegal = s.isDescriptionIllegal;
        descriptionIllegalContent = s.descriptionIllegalContent;
        isLocal = s.isLocal;
    }
}
