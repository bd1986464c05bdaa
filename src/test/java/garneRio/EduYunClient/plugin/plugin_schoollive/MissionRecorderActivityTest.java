/*
 * Tests the watch history screen, MissionRecorderActivity, against three seeded view rows: the
 * list order, playing a recorded video, dropping an ended live when it is tapped, and deleting in
 * delete mode. The helpers lay the RecyclerView out by hand so its rows exist as child views to
 * read and click.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MissionRecorderActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLivePlayBackActivity;

@RunWith(RobolectricTestRunner.class)
public class MissionRecorderActivityTest {

    private static RecyclerView laidOut(RecyclerView list) {
        // measure(0, 0) passes an UNSPECIFIED spec of size 0 for both sides; the fixed 480 by 1600
        // layout makes RecyclerView create and place its row views, without which getChildAt has
        // nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        // The list is laid out again before each read, then the tv_audio_name text of the given
        // visible child is returned.
        return ((TextView) laidOut(list).getChildAt(row).findViewById(R.id.tv_audio_name)).getText().toString();
    }

    @Test
    public void theWatchHistoryPlaysAVideoDropsAnEndedLiveAndDeletes() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        // the parent has watched the open day live (which has ended since) and then the math video
        backend.store().update("school_lives", "live_id", 701, new JSONObject().put("status", 0));
        backend.store().insert("school_live_views", new JSONObject().put("view_id", 1).put("uid", 10003).put("live_id", 701).put("createtime", "2026-12-17 09:10:00"));
        backend.store().insert("school_live_views", new JSONObject().put("view_id", 2).put("uid", 10003).put("live_id", 702).put("createtime", "2026-12-17 10:00:00"));
        backend.store().insert("school_live_views", new JSONObject().put("view_id", 3).put("uid", 10003).put("live_id", 702).put("createtime", "2026-12-17 11:00:00"));

        // 我的直播 starts the history with a plain intent (MyLiveActivityTest goes that way)
        MissionRecorderActivity history = Robolectric.buildActivity(MissionRecorderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MissionRecorderActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.missoin_recyclerView);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 3);
        // The newest row, view 3 on live 702, comes first, and tapping it opens
        // SchoolLivePlayBackActivity.
        assertEquals("数学公开课回放", name(list, 0));
        laidOut(list).getChildAt(0).performClick();
        Intent play = shadowOf(history).getNextStartedActivity();
        assertEquals(SchoolLivePlayBackActivity.class.getName(), play.getComponent().getClassName());

        // the ended live is refused and leaves the list
        laidOut(list).getChildAt(2).performClick();
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());

        // delete mode: pick the newest row and delete it
        HsTests.clickRight(history);
        laidOut(list).getChildAt(0).performClick();
        HsTests.clickRight(history);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(null, backend.store().find("school_live_views", "view_id", 3));
        assertEquals(2, backend.store().findAll("school_live_views", "uid", 10003).size());
    }
}
