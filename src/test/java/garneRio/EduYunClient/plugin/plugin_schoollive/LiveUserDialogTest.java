/*
 * Checks the user card a live viewer opens on the anchor: the profile texts it shows, following
 * the anchor from it, and the server refusing an unknown user. The texts helper lays the dialog's
 * window out before gathering its texts with HsTests.texts.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveUserDialogTest {

    private static List<String> texts(LiveUserDialog dialog) {
        View root = dialog.getWindow().getDecorView();
        // Measuring at an exact width of 1080 with the height capped at 1920, then laying out at
        // the measured height, gives each view a size and position before the texts are collected.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return HsTests.texts(root);
    }

    @Test
    public void aViewerFollowsTheAnchorFromHisCard() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        LiveAccusationDialogTest.Room room = Robolectric.buildActivity(LiveAccusationDialogTest.Room.class).setup().get();
        // The card is opened for room 701 on user 10001; showUserPanl loads that user's profile,
        // whose arrival is awaited through the anchor's name appearing in the card.
        LiveUserDialog card = new LiveUserDialog(room, 701, 10001);
        card.showUserPanl(10001);
        TestBackend.await(() -> texts(card).contains("王老师"));
        List<String> shown = texts(card);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("房间号:701", "高新实验学校", "粉丝：0", "+关注", "举报")));
        // Following turns the button into the followed label, raises the fans count from 0 to 1
        // and stores a concern row from the viewer, uid 10003, to 10001.
        card.findViewById(R.id.head_dialog_button_attention).performClick();
        TestBackend.await(() -> texts(card).contains("已关注"));
        assertTrue(texts(card).contains("粉丝：1"));
        assertTrue(backend.store().find("school_live_concerns", "uid", 10003).getLong("concern_uid") == 10001);

        // an unknown user: the server refuses, the card says so and closes
        card.showUserPanl(99999);
        // The refusal surfaces as TcpClient.MESSAGE_PROMPT in a toast, after which the dialog is
        // no longer showing.
        TestBackend.await(() -> TcpClient.MESSAGE_PROMPT.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.isShowing());
    }
}
