/*
 * Runs the picture picker against a fake media store. picture writes a small file to the cache dir
 * and adds its path as a row of the shared cursor, and the Media provider returns that cursor for
 * every query. The test first checks the empty-send toast and the one-picture limit. It then opens
 * a picture's detail screen, sends the picture from there, and checks the result the picker passes
 * back to its own caller.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.SendImageDetailActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectTest {
    /**
     * A single _data column of file paths; picture and the test itself add its rows.
     */
    static final MatrixCursor rows = new MatrixCursor(new String[]{"_data"});

    /** The device's media store, holding the pictures the test puts there. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and sort order, so every query sees all rows.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private String picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Three bytes are enough to give each listed file real content on disk.
            out.write(new byte[]{1, 2, 3});
        }
        rows.addRow(new Object[]{f.getPath()});
        return f.getPath();
    }

    @Test
    public void pickOnePictureInItsDetailAndSendIt() throws Exception {
        String first = picture("a.jpg");
        picture("b.jpg");
        // A row whose file does not exist; the grid count of 2 below shows it is left out of the
        // three rows.
        rows.addRow(new Object[]{"/gone.jpg"});
        // Registers the provider under the authority media, the one MediaStore URIs use, so the
        // picker's queries reach it.
        Robolectric.buildContentProvider(Media.class).create("media");
        // maxCount 1 allows a single picture to be checked.
        Intent start = new Intent().putExtra("maxCount", 1);
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, start).setup().get();
        // Sending with nothing picked only shows the prompt toast.
        picker.onClickRight();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) picker.findViewById(R.id.picture_select_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Checks row 1, then tries row 0: with maxCount 1 the second check is refused with the
        // limit toast, and row 1's check is then clicked again.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.picture_select_item_check).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_select_item_check).performClick();
        assertEquals("最多选择1张", ShadowToast.getTextOfLatestToast());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.picture_select_item_check).performClick();

        // Tapping the image, not the check box, starts the detail screen for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_select_item_image).performClick();
        Intent detailIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        SendImageDetailActivity detail = Robolectric.buildActivity(SendImageDetailActivity.class, detailIntent).setup().get();
        // Presses the original button before confirming; the type extra of 1 checked at the end
        // comes from this path.
        detail.findViewById(R.id.btn_original).performClick();
        detail.findViewById(R.id.confirm).performClick();
        assertTrue(detail.isFinishing());

        // Hands the detail screen's result back to the picker, which then sets its own result with
        // the picked list.
        shadowOf(picker).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<PhotoBean> picked = result.getParcelableArrayListExtra("input_picture_select_extra");
        assertEquals(1, picked.size());
        // Row 0 holds the first file written, so the picture sent from its detail screen is the
        // one returned.
        assertEquals(first, picked.get(0).getPath());
        assertEquals(1, result.getIntExtra("input_picture_type_extra", 0));
    }
}
