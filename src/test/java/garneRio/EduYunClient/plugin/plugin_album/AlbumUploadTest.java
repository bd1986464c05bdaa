/*
 * Drives a teacher's picture upload from the class album list through the photo browse screen and
 * picture picker, then checks where the upload ends up. pickOnePicture does the shared path: it
 * logs in, clears AlbumDBDataCenter's static lists, stores album 501 with allow_all_upload 1,
 * opens that album, taps upload and returns a three-byte PNG as the picker's result. With refuse
 * set, allow_all_upload is cleared after the album screens have loaded, so upload is still offered
 * but the backend stores no photo. The tests then wait on the backend store and on the static
 * localPhotoEntities list.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;

/** A teacher uploads a picture into a class album that lets all upload (OSS, then 23,167); a refused one waits as failed. */
@RunWith(RobolectricTestRunner.class)
public class AlbumUploadTest extends ClassTestBase {
    /**
     * The stored album row, kept so that the refuse path can change allow_all_upload on it after
     * it has been inserted.
     */
    private JSONObject album;

    /** The class album screen, the album opened, and a picture picked there under "上传"; the album screen stays open. */
    private Album_activity_photoBrowse pickOnePicture(ActivityController<Album_activity_albumBrowse> ctl, boolean refuse) throws Exception {
        login(10002, 0);
        syncClasses();
        // These lists are static, so they outlive an activity. Clearing them stops entries from
        // one test from showing up in the next test's counts.
        AlbumDBDataCenter.localPhotoEntities.clear();
        AlbumDBDataCenter.albumList.clear();// albums an earlier test left in the process
        album = new JSONObject().put("album_id", 501).put("type", 1).put("class_id", 1).put("album_name", "春游")
                .put("create_uid", 10001).put("allow_all_upload", 1);
        backend.store().insert("albums", album);
        // Sets up the controller the caller passed in, so that the refused-upload test can later
        // pause and resume this same album screen.
        Album_activity_albumBrowse albums = ctl.setup().get();
        GridView grid = (GridView) albums.findViewById(R.id.gv_photoalbum);
        // Waiting also for albumList to hold album 501 ensures the album's data is loaded, not
        // only drawn, before it is tapped.
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2//the "new" tile, then the album
                && AlbumDBDataCenter.albumList.stream().anyMatch(a -> a.id == 501));
        // Position 1 is the album, because position 0 is the "new" tile.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Album_activity_photoBrowse browse = next(albums, Album_activity_photoBrowse.class);
        if (refuse)
            album.put("allow_all_upload", 0);//the right is withdrawn after the list was loaded
        browse.onClickRight();//"上传"
        Intent pick = shadowOf(browse).getNextStartedActivityForResult().intent;
        // Drops any extra intents that reopen the browse screen and stops at the first other one.
        // The assert below requires that one to be the picker.
        while (!PictureSelectActivity.class.getName().equals(pick.getComponent().getClassName())
                && pick.getComponent().getClassName().equals(Album_activity_photoBrowse.class.getName()))
            pick = shadowOf(browse).getNextStartedActivityForResult().intent;// an album tap seen twice
        assertEquals(PictureSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The file lives in the browse screen's cache dir. Its three bytes are what the upload
        // test later compares with the stored object's length.
        File png = new File(browse.getCacheDir(), "trip.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{1, 2, 3});
        }
        ArrayList<PhotoBean> chosen = new ArrayList<>();
        chosen.add(new PhotoBean(png.getPath()));
        // Returns RESULT_OK with the chosen list under "input_picture_select_extra", which is what
        // starts the upload.
        shadowOf(browse).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("input_picture_select_extra", chosen));
        return browse;
    }

    private static ActivityController<Album_activity_albumBrowse> classAlbums() {
        IntentData_album_albumBrowseActivity data = new IntentData_album_albumBrowseActivity();
        data.albumType = 1;
        data.classId = 1;
        data.identity = 1;
        return Robolectric.buildActivity(Album_activity_albumBrowse.class, new Intent().putExtra("IntentData", data));
    }

    @Test
    public void uploadedPictureJoinsTheAlbum() throws Exception {
        Album_activity_photoBrowse browse = pickOnePicture(classAlbums(), false);
        // Both conditions are needed: the photo row must exist, and the local entry list must be
        // empty again.
        TestBackend.await(() -> backend.store().findAll("album_photos", "album_id", 501).size() == 1
                && AlbumDBDataCenter.localPhotoEntities.isEmpty());
        JSONObject photo = backend.store().findAll("album_photos", "album_id", 501).get(0);
        assertEquals(10002, photo.getLong("create_uid"));
        // The greedy pattern strips everything up to and including the last "/oss/" in photo_url,
        // leaving the object key. For example, a url ending in /oss/a/b.png yields the key
        // a/b.png, and that key's stored bytes are the three written above.
        assertEquals(3, backend.store().objects().get(photo.getString("photo_url").replaceAll(".*/oss/", "")).length);
        GridView grid = find(browse.getWindow().getDecorView(), GridView.class);
        TestBackend.await(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void refusedPictureIsListedAsFailed() throws Exception {
        ActivityController<Album_activity_albumBrowse> ctl = classAlbums();
        pickOnePicture(ctl, true);
        // The single local entry must reach status 2, the state this test treats as failed, and
        // the backend must hold no photo row for the album.
        TestBackend.await(() -> AlbumDBDataCenter.localPhotoEntities.size() == 1 && AlbumDBDataCenter.localPhotoEntities.get(0).status == 2);
        assertEquals(0, backend.store().findAll("album_photos", "album_id", 501).size());
        // Pausing and resuming runs the album screen through onResume again, and after that
        // btn_upload is visible.
        Album_activity_albumBrowse albums = ctl.pause().resume().get();
        assertEquals(View.VISIBLE, albums.findViewById(R.id.btn_upload).getVisibility());
        albums.findViewById(R.id.btn_upload).performClick();
        Album_activity_uploadFailed failed = next(albums, Album_activity_uploadFailed.class);
        // The failed-upload screen lists exactly the one refused picture.
        assertEquals(1, find(failed.getWindow().getDecorView(), ListView.class).getCount());
    }

    /**
     * Root-first search that returns the first view of the given type, which can be v itself, or
     * null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
