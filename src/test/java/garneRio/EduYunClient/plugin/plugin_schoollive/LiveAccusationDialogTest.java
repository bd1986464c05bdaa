/*
 * Checks reporting from a live room. A LiveAccusationDialog is opened, the chosen reason is
 * clicked by its label, and the backend stores one row in school_live_accusations. A second report
 * against the logged-in viewer's own uid is refused with a toast and adds no row.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveAccusationDialog;
import garneRio.EduYunClient.ui.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveAccusationDialogTest {
    /** The live room that offers the report. */
    public static class Room extends BaseActivity {
    }

    /**
     * Depth-first, pre-order search for the first TextView whose whole text equals text, returning
     * null when none does. GiftDialogTest uses it too.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Starts a report against uid, with 1 as the first argument to doAccusation. It waits until
     * the dialog shows, then clicks the reason whose label is type.
     */
    private void report(LiveAccusationDialog dialog, long uid, String type) throws Exception {
        dialog.doAccusation(1, uid);
        TestBackend.await(dialog::isShowing);
        Dialog shown = ShadowDialog.getLatestDialog();
        find(shown.getWindow().getDecorView(), type).performClick();
    }

    @Test
    public void aViewerReportsTheAnchorAndCannotReportHimself() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        LiveAccusationDialog dialog = new LiveAccusationDialog(room, room, 701);
        report(dialog, 10001, "广告骚扰");
        TestBackend.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = backend.store().rows("school_live_accusations").get(0);
        // The reporter is the logged-in parent 10003, the target is 10001, and the chosen reason
        // is stored as type_id 3.
        assertEquals(10003, row.getLong("uid"));
        assertEquals(10001, row.getLong("target_uid"));
        assertEquals(3, row.getInt("type_id"));

        Thread.sleep(250);
        report(dialog, 10003, "其他");
        // Reporting one's own uid is refused with a toast, and the table still holds one row.
        TestBackend.await(() -> "不能举报自己".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.store().rows("school_live_accusations").size());
    }
}
