package garneRio.EduYunClient.plugin.plugin_album.task;

import android.content.Context;

import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;

/**
 * The queue of pictures waiting to go up to albums.
 */
public class Album_task_photoUploadController {

    /** Drops the given queued pictures (their album is gone), whatever their state. */
    public static void cancelUploadPhotos_ex(Context context, List<LocalPhotoEntity> entities) {
        if (entities != null) AlbumDBDataCenter.localPhotoEntities.removeAll(entities);
    }
}
