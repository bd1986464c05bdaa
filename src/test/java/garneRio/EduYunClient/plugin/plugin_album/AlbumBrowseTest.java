/*
 * Runs the album screens against the stub backend through the helpers of ClassTestBase: login,
 * click, next, syncClasses, and the backend and app fields. myAlbums opens the album browser as
 * the home screen's album module does. The tests create and delete a personal album, open a class
 * album through the class picker, and reprint a photo, which fails until the source album allows
 * republishing. Each test waits on the grid's adapter count or on a toast, because answers arrive
 * on the main looper asynchronously.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

/** Browsing, creating and deleting albums (23,4 / 162 / 2), and reprinting a photo into one (23,10). */
@RunWith(RobolectricTestRunner.class)
public class AlbumBrowseTest extends ClassTestBase {

    /**
     * Starts module 17 from a bare activity, then builds the browser from the intent it started,
     * so the extras are the ones the home screen passes.
     */
    private ActivityController<Album_activity_albumBrowse> myAlbums() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SkipActivityUtil.startModule(home, 17);//the home screen's "相册"
        Intent start = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(Album_activity_albumBrowse.class, start).setup();
    }

    @Test
    public void myAlbumsFromHomeCreateThenDeleteOne() throws Exception {
        // Logged in as 10001, the user who is asserted as the new album's creator below.
        login(10001, 0);
        ActivityController<Album_activity_albumBrowse> ctl = myAlbums();
        Album_activity_albumBrowse browse = ctl.get();
        // A user with no albums gets the empty layout with its prompt.
        TestBackend.await(() -> browse.findViewById(R.id.layout_noAlbum).getVisibility() == View.VISIBLE);
        assertEquals("您还没有相册哟~", ((TextView) browse.findViewById(R.id.noalbum_text)).getText().toString());

        click(browse.findViewById(R.id.add_album));
        Album_activity_new create = next(browse, Album_activity_new.class);
        // With the name still empty, the click only shows the "enter a name" toast and the screen
        // stays open.
        create.onClickRight();
        assertEquals("请输入相册名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.album_new_name)).setText("毕业照");
        create.onClickRight();
        // The create screen finishes after the album is saved, so the backend row can be checked
        // once it is finishing.
        TestBackend.await(create::isFinishing);
        assertEquals(10001, backend.store().find("albums", "album_name", "毕业照").getLong("create_uid"));

        // Pausing and resuming the browser makes it load its list again, now with the new album.
        ctl.pause().resume();
        GridView grid = (GridView) browse.findViewById(R.id.gv_photoalbum);
        // Position 0 is the "new album" tile and position 1 the album, so 2 means exactly one
        // album is shown.
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);//the "new" tile, then the album
        assertEquals("毕业照", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.album_item_name)).getText().toString());
        // A long click on the album asks for confirmation; the dialog's confirm button sends the
        // delete.
        grid.getAdapter().getView(1, null, grid).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
        TestBackend.await(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the album row is gone from the backend.
        assertEquals(null, backend.store().find("albums", "album_name", "毕业照"));
    }

    @Test
    public void aClassMembersClassAlbumsThroughTheClassPicker() throws Exception {
        login(10001, 0);
        // Loads the classes first, so the picker has a class to list.
        syncClasses();
        // A class album in class 1 created by another user, which 10001 can only view.
        backend.store().insert("albums", new JSONObject().put("album_id", 501).put("type", 1).put("class_id", 1).put("album_name", "春游").put("create_uid", 10002));
        Album_activity_albumBrowse mine = myAlbums().get();
        mine.onClickRight();//"班级相册"
        TestBackend.await(() -> org.robolectric.Shadows.shadowOf(mine).peekNextStartedActivity() != null);
        Album_activity_selectClass pick = next(mine, Album_activity_selectClass.class);
        android.widget.ListView classes = list(pick.getWindow().getDecorView());
        // The picker lists 2 entries, and the first one is clicked.
        assertEquals(2, classes.getAdapter().getCount());
        classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
        Album_activity_albumBrowse album = next(pick, Album_activity_albumBrowse.class);
        GridView grid = (GridView) album.findViewById(R.id.gv_photoalbum);
        // A plain member gets no "new" tile, so the class album alone fills position 0.
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);//no "new" tile for a plain member
        assertEquals("春游", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.album_item_name)).getText().toString());
    }

    @Test
    public void reprintNeedsTheSourceAlbumToAllowIt() throws Exception {
        login(10003, 1);
        // Kept in a variable so the same source album can be given the allow_all_republish flag
        // before the second try.
        JSONObject source = new JSONObject().put("album_id", 501).put("type", 1).put("class_id", 1).put("album_name", "春游").put("create_uid", 10002);
        backend.store().insert("albums", source);
        backend.store().insert("album_photos", new JSONObject().put("album_photo_id", 601).put("album_id", 501).put("create_uid", 10002));
        backend.store().insert("albums", new JSONObject().put("album_id", 502).put("type", 0).put("album_name", "我的收藏").put("create_uid", 10003));
        // The request as the preview's reprint item builds it: photo 601 of album 501, going into
        // an album of user 10003.
        IntentData_album_albumBrowseActivity data = new IntentData_album_albumBrowseActivity();//as the preview's REPRINT item
        data.albumType = 0;
        data.resourseAlbumId = 501;
        data.targetUid = 10003;
        data.isReproduce = true;
        data.reproduceIds.add(601);
        Album_activity_albumBrowse browse = Robolectric.buildActivity(Album_activity_albumBrowse.class,
                new Intent().putExtra("IntentData", data)).setup().get();
        GridView grid = (GridView) browse.findViewById(R.id.gv_photoalbum);
        // The "new" tile plus the user's own album 502, which sits at position 1 and is the one
        // clicked below.
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The source album lacks allow_all_republish, so the first reprint is answered with the
        // "no permission" toast.
        TestBackend.await(() -> "转载失败，没有转载权限".equals(ShadowToast.getTextOfLatestToast()));
        source.put("allow_all_republish", 1);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        TestBackend.await(() -> "转载成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the allowed reprint, album 502 holds exactly one photo.
        assertEquals(1, backend.store().findAll("album_photos", "album_id", 502).size());
    }

    /**
     * Depth-first search for the first ListView in the view tree; returns null if there is none.
     */
    private static android.widget.ListView list(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView found = list(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
