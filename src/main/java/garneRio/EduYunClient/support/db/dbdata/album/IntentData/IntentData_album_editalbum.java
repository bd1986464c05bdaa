package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * Creating (edit_type 0) an album of album_type. The album list screen puts the class id in
 * album_id, so for a class album it is read as the class.
 */
public class IntentData_album_editalbum extends EduYunIntentData {
    public int edit_type;
    public int album_id;
    public int album_type;
}
