/*
 * Covers the personal live centre, MyLiveActivity, with the playback screen and the watch history
 * it leads to. The first test checks the anchor's fans count and room number, then plays recorded
 * video 702 and an unknown video 999 through palyBack. The second has a viewer open live 701 and
 * then find and delete that visit in the history reached through the watch record button.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MissionRecorderActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MyLiveActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLivePlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;

@RunWith(RobolectricTestRunner.class)
public class MyLiveActivityTest {
    /**
     * Reads a TextView's text by id; a view of any other type would fail the cast.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anAnchorSeesHerCentreAndAViewerPlaysARecordedVideo() throws Exception {
        Backend backend = TestBackend.start();
        // One concern row from uid 10003 to 10001 is inserted before the anchor logs in, so the
        // centre shows 1 fan.
        backend.store().insert("school_live_concerns", new JSONObject().put("uid", 10003).put("concern_uid", 10001));
        HsTests.login("13800000001");
        MyLiveActivity mine = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
        // The fans count appears only after the server answers, so it is awaited before the room
        // number is read.
        TestBackend.await(() -> "1".equals(text(mine, R.id.tv_fans_count)));
        assertEquals("房间号:701", text(mine, R.id.tv_room_id));

        LiveAccusationDialogTest.Room room = Robolectric.buildActivity(LiveAccusationDialogTest.Room.class).setup().get();
        // palyBack starts the playback screen for video 702 from room; the screen is ready once
        // the replay view shows and the name text is filled.
        SchoolLivePlayBackActivity.palyBack(room, 702);
        SchoolLivePlayBackActivity play = Robolectric.buildActivity(SchoolLivePlayBackActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> play.findViewById(R.id.tv_replay).getVisibility() == View.VISIBLE
                && !text(play, R.id.tv_live_name).isEmpty());
        assertEquals("数学公开课回放", text(play, R.id.tv_live_name));
        assertEquals("李老师", text(play, R.id.live_state));
        // Playing also records a view row for live 702 under the logged-in uid 10001.
        assertTrue(backend.store().find("school_live_views", "live_id", 702).getLong("uid") == 10001);

        // a video that is gone: the server refuses, the screen says so and closes
        SchoolLivePlayBackActivity.palyBack(room, 999);
        SchoolLivePlayBackActivity gone = Robolectric.buildActivity(SchoolLivePlayBackActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        TestBackend.await(gone::isFinishing);
        assertEquals(garneRio.EduYunClient.net.TcpClient.MESSAGE_PROMPT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aViewerFindsTheLiveSheWatchedInHerHistoryAndDeletesIt() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        LiveAccusationDialogTest.Room room = Robolectric.buildActivity(LiveAccusationDialogTest.Room.class).setup().get();
        LivingAudienceActivity.goLivingAudience(room, 701);
        // Setting up the audience screen is enough to record the view; waiting for the store row
        // makes sure the history has an entry to load.
        Robolectric.buildActivity(LivingAudienceActivity.class, shadowOf(room).getNextStartedActivity()).setup();
        TestBackend.await(() -> backend.store().find("school_live_views", "uid", 10003) != null);

        MyLiveActivity mine = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
        // The watch record button opens the history, which is built from the captured intent as
        // the app would start it.
        mine.findViewById(R.id.watch_record).performClick();
        MissionRecorderActivity history = Robolectric.buildActivity(MissionRecorderActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.missoin_recyclerView);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(HsTests.texts(history).contains("校园开放日"));
        // A long press on the only row asks for deletion; confirming empties the list and removes
        // the viewer's view row from the store.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
        TestBackend.await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(null, backend.store().find("school_live_views", "uid", 10003));
    }
}
