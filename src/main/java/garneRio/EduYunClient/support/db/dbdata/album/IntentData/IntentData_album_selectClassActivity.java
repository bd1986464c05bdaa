package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.album.SelectClassInfo;
import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * Picking which class's albums to open; in reprint mode the photos travel along.
 */
public class IntentData_album_selectClassActivity extends EduYunIntentData {
    public boolean isReproduce;
    public ArrayList<Integer> reproduceIds = new ArrayList<>();
    public int resourceAlbumId;
    public List<SelectClassInfo> classInfosList = new ArrayList<>();
}
