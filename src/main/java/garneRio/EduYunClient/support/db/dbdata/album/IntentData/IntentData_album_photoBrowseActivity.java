package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * One album's photos: the album, whose it is (targetUid, or classId with the user's identity there)
 * and what the user may do (upload, reprint).
 */
public class IntentData_album_photoBrowseActivity extends EduYunIntentData {
    public int albumId;
    public int albumType;
    public int classId;
    public String classname;
    public int identity;
    public long targetUid;
    public boolean canProducePicture;
    public boolean canUploadPicture;
}
