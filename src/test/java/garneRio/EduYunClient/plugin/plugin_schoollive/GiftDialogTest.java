/*
 * Checks the live-room gift dialog against the test backend for a parent account. The gift list is
 * fetched and set on a GiftDialog. The send listener calls SendGiftEntity.sendGift, and a
 * successful reply updates the point balance shown in the dialog. The test sends one gift the
 * viewer can afford and one that costs more than the remaining points, checking the dialog text
 * and the school_live_points row after each.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.GiftDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SendGiftEntity;

@RunWith(RobolectricTestRunner.class)
public class GiftDialogTest {

    @Test
    public void aViewerSendsAGiftPaidFromHisPointsButNotOneHeCannotAfford() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        // The bare BaseActivity host defined in LiveAccusationDialogTest serves as the live room.
        LiveAccusationDialogTest.Room room = Robolectric.buildActivity(LiveAccusationDialogTest.Room.class).setup().get();
        List<GiftEntity> gifts = new ArrayList<>();
        // Loads the gift catalogue first. The dialog needs it before it can be shown.
        GiftEntity.getGift(room, (entity, message) -> gifts.add(entity));
        TestBackend.await(() -> !gifts.isEmpty());
        List<SendGiftEntity> sent = new ArrayList<>();
        GiftDialog dialog = new GiftDialog(room);
        dialog.setGiftEntity(gifts.get(0));
        // as the audience screen does: send to the anchor of live 701, then show the new balance
        dialog.setOnSendGiftListener(gift -> SendGiftEntity.sendGift(room, gift.gift_id, 10001, 701, (data, message) -> {
            sent.add(data);
            // Only a reply with res 1 changes the shown balance. A refusal leaves the text as it
            // was.
            if (data.res == 1)
                dialog.setIntegration(data.remain_socre);
        }));
        dialog.show();
        // Runs the work queued on the main looper so the dialog's content is in place.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getWindow().getDecorView();
        // Measures at exactly 1080 px wide and at most 1920 px high, then lays out, so the views
        // have sizes before their texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // Three gifts priced 10, 50 and 500 points, an empty label, a balance of 120, then the
        // recharge and send buttons.
        assertEquals("[鲜花, 10积分, 掌声, 50积分, 奖杯, 500积分, , 我的积分:120, 充值, 发送]", HsTests.texts(root).toString());

        ((View) LiveAccusationDialogTest.find(root, "掌声").getParent()).performClick();
        // Sends the selected gift, 掌声, which costs 50.
        root.findViewById(R.id.tv_send).performClick();
        TestBackend.await(() -> sent.size() == 1);
        // 120 − 50 = 70. The dialog and the store agree on the new balance.
        assertEquals("我的积分:70", ((TextView) root.findViewById(R.id.tv_integration)).getText().toString());
        assertEquals(70, backend.store().find("school_live_points", "uid", 10003).getInt("score"));
        // school_live_gifts holds three rows, the same count as the gifts listed.
        assertEquals(3, backend.store().rows("school_live_gifts").size());

        ((View) LiveAccusationDialogTest.find(root, "奖杯").getParent()).performClick();
        Thread.sleep(250);
        // 奖杯 costs 500, more than the 70 left.
        root.findViewById(R.id.tv_send).performClick();
        TestBackend.await(() -> sent.size() == 2);
        // The reply carries res −1, and the stored balance stays at 70.
        assertEquals(-1, sent.get(1).res);
        assertEquals(70, backend.store().find("school_live_points", "uid", 10003).getInt("score"));
    }
}
