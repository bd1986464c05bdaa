package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;

/**
 * An album as 23,4 lists it (type 0 personal, 1 class, 2 family education). id 0 is the list's
 * "new album" placeholder.
 */
public class PhotoAlbumEntity implements Serializable {
    public int id;
    public int albumType;
    public int classId;
    public String albumName;
    public String describe;
    public int photoSum;
    public int optSum;
    public int giftSum;
    public int visualRange;
    public String endOperator;
    public String coverUrl;
    public long creatorId;
    public int reprintAuthority;
    public int uploadAuthority;
    public String createTime;
    public int isIllegal;
    public String illegalDescription;
    public int isCoverIllegal;
    public long coverUploaderId;
}
