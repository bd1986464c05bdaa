/*
 * Drives the campus video flow of the school live plugin with Robolectric against a TestBackend:
 * recording in LiveRecordActivity, confirming in LiveRecordConfirmActivity and uploading in
 * RecordEndUploadActivity, each screen built from the intent the previous one started. The upload
 * test ends by reading the row and the stored object the backend received. A second test checks
 * that camera and audio permissions granted while the recorder sat in the background start its
 * countdown once the screen comes back.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.LiveRecordActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.LiveRecordConfirmActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.RecordEndUploadActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveRecordActivityTest {

    @Test
    public void recordsConfirmsAndUploadsACampusVideo() throws Exception {
        // TestBackend.start returns the backend whose store the final assertions read; the login
        // that follows is the account whose rows carry uid 10001, as the uid check at the end
        // shows.
        Backend backend = TestBackend.start();
        HsTests.login("13800000001");
        // Camera and microphone are granted before setup, so the recorder can start without asking
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveRecordActivity record = Robolectric.buildActivity(LiveRecordActivity.class).setup().get();
        // Clicking delete_count_down skips the countdown and starts recording; the 250 ms pause
        // separates that start from the stop click.
        record.findViewById(R.id.delete_count_down).performClick();
        Thread.sleep(250);
        record.findViewById(R.id.image_stop_record).performClick();
        // Stopping hands the recorded file to the confirm screen in the IntentData extra, and the
        // check requires an .mp4 path whose file is not empty.
        Intent confirmIntent = shadowOf(record).getNextStartedActivity();
        String path = confirmIntent.getStringExtra("IntentData");
        assertTrue(path.endsWith(".mp4") && new File(path).length() > 0);

        // The confirm screen is built from the captured intent, so it gets the same path; its
        // right title-bar button moves on to the upload screen.
        LiveRecordConfirmActivity confirm = Robolectric.buildActivity(LiveRecordConfirmActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.fl_title_right).performClick();
        Intent uploadIntent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(RecordEndUploadActivity.class.getName(), uploadIntent.getComponent().getClassName());

        RecordEndUploadActivity upload = Robolectric.buildActivity(RecordEndUploadActivity.class, uploadIntent).setup().get();
        // The first upload tap has no title, so only a toast appears; idling the main looper lets
        // the posted toast show before it is read.
        upload.findViewById(R.id.record_upload_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入视频标题", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.record_upload_title)).setText("运动会开幕式");
        // The pause keeps the second upload tap apart from the first, the same spacing the like
        // test in LivingAnchorActivityTest uses for its double-click window.
        Thread.sleep(250);
        upload.findViewById(R.id.record_upload_button).performClick();
        // The upload counts as done once the screen finishes; the backend must then hold a
        // school_lives row with this title, uid 10001 and live_type 1, plus an object whose key
        // contains schoollive/video/.
        TestBackend.await(upload::isFinishing);
        JSONObject row = backend.store().find("school_lives", "title", "运动会开幕式");
        assertEquals(10001, row.getLong("uid"));
        assertEquals(1, row.getInt("live_type"));
        assertTrue(backend.store().objects().keySet().stream().anyMatch(k -> k.contains("schoollive/video/")));
    }

    @Test
    public void cameraGrantedInTheSettingsStartsTheCountdownOnReturn() throws Exception {
        TestBackend.start();
        HsTests.login("13800000001");
        ActivityController<LiveRecordActivity> controller = Robolectric.buildActivity(LiveRecordActivity.class).setup();
        // denied for good: the user grants camera and audio in the app settings and comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Pausing, stopping and restarting the controller plays the trip to the settings screen
        // and back; the countdown text then reads 3, showing the countdown started on return.
        controller.pause().stop().restart().start().resume();
        assertEquals("3", ((TextView) controller.get().findViewById(R.id.text_count_down)).getText().toString());
    }
}
