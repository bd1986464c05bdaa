/*
 * Collects the failed uploads for one kind of album and lists each as "album name：path". It looks
 * in AlbumDBDataCenter's in-memory local photo list for entries with status 2. Such an entry is
 * kept only when its album is in albumList with the requested type, and, unless the type is 0,
 * with the requested class id. "清空" hands the collected entries to the upload controller's cancel
 * and then empties the screen.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The pictures that failed to go up to albums of albumType (and classId for class albums);
 * "清空" drops them.
 */
public class Album_activity_uploadFailed extends BaseTitleActivity {
    private final List<LocalPhotoEntity> failed = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0, and album type 0 skips the class id check.
        int albumType = getIntent().getIntExtra("albumType", 0), classId = getIntent().getIntExtra("classId", 0);
        List<String> rows = new ArrayList<>();
        for (LocalPhotoEntity e : AlbumDBDataCenter.localPhotoEntities) {
            // Only entries with status 2 are listed; all other statuses are skipped.
            if (e.status != 2) continue;
            for (PhotoAlbumEntity a : AlbumDBDataCenter.albumList)
                if (a.id == e.albumId && a.albumType == albumType && (albumType == 0 || a.classId == classId)) {
                    failed.add(e);
                    rows.add(a.albumName + "：" + e.path);
                    break;
                }
        }
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("上传失败");
        setTitleRight("清空");
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // Passes only the entries shown here, so failed uploads for other albums stay untouched.
        Album_task_photoUploadController.cancelUploadPhotos_ex(this, failed);
        // Both the entity list and the adapter rows are emptied, so they stay the same length and
        // a second tap passes an empty list.
        failed.clear();
        adapter.clear();
    }
}
