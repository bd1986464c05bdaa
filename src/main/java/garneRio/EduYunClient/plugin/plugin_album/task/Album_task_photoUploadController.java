package garneRio.EduYunClient.plugin.plugin_album.task;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.OSSImpl;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * The queue of pictures waiting to go up to albums: each goes to OSS, then 23,167 adds it to its
 * album. A picture that fails stays queued with status 2; one that is added leaves the queue.
 */
public class Album_task_photoUploadController {

    /** Queues the pictures for the album and uploads them; done runs after each one ends. */
    public static void uploadPhotos(Context context, int albumId, int classId, int albumType, List<String> paths, Runnable done) {
        for (String path : paths) {
            LocalPhotoEntity e = new LocalPhotoEntity();
            e.albumId = albumId;
            e.classId = classId;
            e.albumType = albumType;
            e.path = path;
            e.describe = "";
            e.status = 0;
            AlbumDBDataCenter.localPhotoEntities.add(e);
            upload(context, e, done);
        }
    }

    private static void upload(final Context context, final LocalPhotoEntity e, final Runnable done) {
        e.status = 1;
        OSSImpl.getInstance(context).upload_ex("album/", OSSUtil.getOSSPictureName(e.path, true), e.path, new OSSUtil.onUploadListener() {
            @Override
            public void result(String url, String thumb_url, String oss_key) {
                if (url == null) {
                    e.status = 2;
                    done.run();
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("uid", BaseData.getInstance(context).uid);
                    json.put("album_id", e.albumId);
                    json.put("photo_url", url);
                    json.put("album_photo_remark", e.describe);
                    HostImpl.getHostInterface(context).startTcp(context, 23, 167, json.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context c, TcpResult result) {
                            if (result.isSuccessed())
                                AlbumDBDataCenter.localPhotoEntities.remove(e);
                            else
                                e.status = 2;
                            done.run();
                        }
                    });
                } catch (Exception ex) {
                    e.status = 2;
                    done.run();
                }
            }

            @Override
            public void progress(int progress, long currentSize, long totalSize) {
            }
        });
    }

    /** Drops the given queued pictures (their album is gone), whatever their state. */
    public static void cancelUploadPhotos_ex(Context context, List<LocalPhotoEntity> entities) {
        if (entities != null) AlbumDBDataCenter.localPhotoEntities.removeAll(entities);
    }
}
