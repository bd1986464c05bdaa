package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * One photo's detail (likes, comments); fromDetailList when opened from the swipe view.
 */
public class IntentData_album_photoDetailActivity extends EduYunIntentData {
    public int photoId;
    public int albumType;
    public int classId;
    public String className;
    public int identity;
    public boolean fromDetailList;
}
