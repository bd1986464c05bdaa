/*
 * Drives the publish screen against the test backend. Each test logs in as user 10003, clears the
 * growth database and builds a fresh screen. The picture test feeds a real JPEG back through the
 * picker result, publishes, and reads the stored growth row. The range test takes a round trip
 * through the filter screen and checks the stored visibility. The last test checks that an empty
 * record is refused. Storing happens after the screen returns, so assertions on backend rows wait
 * with TestBackend.await.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;

/** The feed's camera button: write a record, add a picture, choose who sees it, publish. */
@RunWith(RobolectricTestRunner.class)
public class GrowthPublishTest extends ClassTestBase {

    /**
     * Login comes before cleanData and before the screen is built, so the screen starts with a
     * logged-in user and only this test's growth data.
     */
    private GrowthpublishActivity open() throws Exception {
        login(10003, 1);
        GrowthDBImpl.cleanData();
        return Robolectric.buildActivity(GrowthpublishActivity.class, new Intent()).setup().get();
    }

    @Test
    public void recordWithPictureIsPublished() throws Exception {
        GrowthpublishActivity screen = open();
        ((EditText) screen.findViewById(R.id.growth2_publish_edit)).setText("今天学会了骑车");
        // The add-picture button starts a picker; its intent is kept so the picked result can be
        // routed back to that same request.
        click(screen.findViewById(R.id.growth2_publish_add_pic));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // A real 40x30 JPEG is written to a temp file, so the screen has an actual image file to
        // read and upload.
        File photo = File.createTempFile("bike", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoBean> photos = new ArrayList<>();
        photos.add(new PhotoBean(photo.getPath()));
        // The picker answers with a PhotoBean list under the picture-select extra key, as the
        // screen reads it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("input_picture_select_extra", photos));
        screen.onClickRight();
        // The screen is already finishing when onClickRight returns, but the row appears only
        // later, so it is polled for instead of read at once.
        assertTrue(screen.isFinishing());
        TestBackend.await(() -> backend.store().rows("growths").size() == 1);
        JSONObject record = backend.store().rows("growths").get(0);
        assertEquals("今天学会了骑车", record.getString("context"));
        assertEquals(10003, record.getLong("uid_send"));
        // With no range chosen the record is stored with is_all 1; the picture URL must point at
        // the test backend, and at least one uploaded object must exist.
        assertEquals(1, record.getInt("is_all"));
        assertTrue(record.getString("pic_url").startsWith(backend.address() + "/"));
        assertTrue(backend.store().objects().size() >= 1);
    }

    @Test
    public void onlyMeIsKeptWithTheRecord() throws Exception {
        GrowthpublishActivity screen = open();
        // The range button is tapped only after GrowthDBImpl.filterArray has been filled, so the
        // range screen starts from loaded data.
        TestBackend.await(() -> GrowthDBImpl.filterArray != null);
        click(screen.findViewById(R.id.growth2_publish_range));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The range screen is started with range_id 2; it is then built from that same intent, so
        // it sees what the publish screen sent.
        assertEquals(2, intent.getIntExtra("range_id", 0));
        GrowthFilterActivity filter = Robolectric.buildActivity(GrowthFilterActivity.class, intent).setup().get();
        filter.findViewById(R.id.growth_range_self).performClick();
        filter.onClickRight();
        TestBackend.await(() -> shadowOf(filter).getResultCode() == Activity.RESULT_OK);
        // The range result comes back with no data intent, yet the label below must change to the
        // only-me text, so the choice reaches the publish screen without result extras.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("仅自己可见", ((TextView) screen.findViewById(R.id.growth2_publish_range_text)).getText().toString());

        ((EditText) screen.findViewById(R.id.growth2_publish_edit)).setText("只给自己看");
        screen.onClickRight();
        TestBackend.await(() -> backend.store().rows("growths").size() == 1);
        // Choosing only me stores is_all 3 together with range_ids "3".
        assertEquals(3, backend.store().rows("growths").get(0).getInt("is_all"));
        assertEquals("3", backend.store().rows("growths").get(0).getString("range_ids"));
    }

    @Test
    public void emptyRecordIsRefused() throws Exception {
        GrowthpublishActivity screen = open();
        // With no text and no picture, publishing shows a toast asking for content or a picture,
        // and the screen keeps running.
        screen.onClickRight();
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }
}
