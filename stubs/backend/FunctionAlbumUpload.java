package backend;

import org.json.JSONObject;

/**
 * Adds an uploaded picture to an album (23,167 {uid, album_id, photo_url, album_photo_remark}) in
 * "album_photos", which 23,164 lists: its album_photo_id. Only the album's creator, or anyone when
 * the album allows all to upload, may add.
 */
public class FunctionAlbumUpload {

    public static void register(Backend b) {
        b.handle(23, 167, req -> {
            JSONObject album = req.store.find("albums", "album_id", req.context.optInt("album_id"));
            if (album == null) throw new Refusal("相册不存在");
            long uid = req.context.optLong("uid", req.uid);
            if (album.optLong("create_uid") != uid && album.optInt("allow_all_upload") != 1)
                throw new Refusal("没有上传权限");
            if (req.context.optString("photo_url").isEmpty()) throw new Refusal("图片地址为空");
            int id = (int) req.store.nextId("album_photos");
            req.store.insert("album_photos", new JSONObject().put("album_photo_id", id).put("album_id", album.optInt("album_id"))
                    .put("create_uid", uid).put("photo_url", req.context.optString("photo_url"))
                    .put("album_photo_remark", req.context.optString("album_photo_remark")).put("photo_status", 1)
                    .put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
            return new JSONObject().put("album_photo_id", id);
        });
    }
}
