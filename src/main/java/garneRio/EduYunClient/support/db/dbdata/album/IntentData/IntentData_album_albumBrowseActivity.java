package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import java.util.ArrayList;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * Album list screen: albumType 0 personal (targetUid's), 1 class (classId), 2 family education.
 * isReproduce picks a target album for reprinting reproduceIds from resourseAlbumId.
 */
public class IntentData_album_albumBrowseActivity extends EduYunIntentData {
    public int albumType;
    public long targetUid;
    public String targetName;
    public int classId;
    public String className;
    public int identity;
    public int pageType;
    public boolean isReproduce;
    public ArrayList<Integer> reproduceIds = new ArrayList<>();
    public int resourseAlbumId;
}
