package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;

/**
 * A picture queued on this device for an album: status 0 waiting, 1 uploading, 2 failed.
 */
public class LocalPhotoEntity implements Serializable {
    public int albumId;
    public int classId;
    public int albumType;
    public String path;
    public String describe;
    public int status;
}
