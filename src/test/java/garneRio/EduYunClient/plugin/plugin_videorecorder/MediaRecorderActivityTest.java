/*
 * Runs the video recorder on Robolectric's clock and main looper. The clock is advanced between
 * taps on the record and complete buttons to set a take's length, and the looper is idled so that
 * work posted on finishing has run before the result is checked. Camera and microphone permissions
 * are granted up front. The first test also opens the media list and picks the take again from it;
 * the second checks that a take survives the screen going through stop and restart.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.view.NoScrollGridView;

@RunWith(RobolectricTestRunner.class)
public class MediaRecorderActivityTest {

    @Test
    public void recordsATakeAndPicksItAgainFromTheList() {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // max_time is passed as 15, and the takes here stay well under it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class).putExtra("max_time", 15);
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, start).setup().get();
        recorder.findViewById(R.id.record_controller).performClick();
        // One second is below the minimum length, so the first tap on complete does not end the
        // take.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        recorder.findViewById(R.id.record_complete).performClick();
        // Shorter than 3 s: the take goes on and the "too short" sign shows.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.media_progress_sign).getVisibility());
        // Brings the take to four seconds in total, past the minimum.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        recorder.findViewById(R.id.record_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String video = shadowOf(recorder).getResultIntent().getStringExtra("videoPath");
        // The result names a non-empty video file with a .cv suffix and a thumbnail that exists.
        assertTrue(video.endsWith(".cv") && new File(video).length() > 0);
        assertTrue(new File(shadowOf(recorder).getResultIntent().getStringExtra("videoThumbPath")).exists());

        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
        ListAdapter adapter = ((NoScrollGridView) list.findViewById(R.id.media_list)).getAdapter();
        // The list holds two entries, and the path check below confirms that position 1 is the new
        // take.
        assertEquals(2, adapter.getCount());
        View tile = adapter.getView(1, null, null);
        // After two taps on the tile's panel, the list's result points at the recorded video and
        // its thumbnail.
        tile.findViewById(R.id.media_item_panel).performClick();
        tile.findViewById(R.id.media_item_panel).performClick();
        assertEquals(video, shadowOf(list).getResultIntent().getStringExtra("videoPath"));
        assertTrue(new File(shadowOf(list).getResultIntent().getStringExtra("videoThumbPath")).exists());
    }

    @Test
    public void aTakeRecordedBeforeLeavingTheScreenIsKept() {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<MediaRecorderActivity> ctl = Robolectric.buildActivity(MediaRecorderActivity.class).setup();
        MediaRecorderActivity recorder = ctl.get();
        recorder.findViewById(R.id.record_controller).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        // The screen is hidden (another app, screen off) and comes back.
        ctl.pause().stop().restart().start().resume();
        recorder.findViewById(R.id.record_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(new File(shadowOf(recorder).getResultIntent().getStringExtra("videoPath")).length() > 0);
    }
}
