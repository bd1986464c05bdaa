/*
 * Covers the anchor's live room, LivingAnchorActivity: going live from SelectLiveActivity,
 * chatting, ending through the back button, and the room's permission, countdown, live clock and
 * like-upload behaviour when reopened on live 701. The helpers share one order: reopen starts the
 * TestBackend, logs in and builds an unstarted controller with the live_id and convention extras,
 * the caller sets it up, and live waits for the living layout to become visible before the test
 * acts. Like uploads are not left to the 30 s timer; uploadLikes builds the activity's
 * UploadPraiseTask by reflection and runs it once.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SelectLiveActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAnchorActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingEndActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveEmojiDialog;

@RunWith(RobolectricTestRunner.class)
public class LivingAnchorActivityTest {
    /**
     * All four permissions are granted together wherever a test wants the room to start without
     * asking.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void anAnchorGoesLiveChatsAndEndsTheLive() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000001");
        // Live 701 is set to status 0 so the anchor starts from a live that is not running;
        // beginning moves it to 1 and ending brings it back to 0.
        backend.store().update("school_lives", "live_id", 701, new JSONObject().put("status", 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SelectLiveActivity select = Robolectric.buildActivity(SelectLiveActivity.class).setup().get();
        select.findViewById(R.id.select_live).performClick();
        // SelectLiveActivity starts the anchor room only after its own request answers, so the
        // test waits for a started intent before taking it.
        TestBackend.await(() -> shadowOf(select).peekNextStartedActivity() != null);
        LivingAnchorActivity anchor = Robolectric.buildActivity(LivingAnchorActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        // With the title still empty, begin is refused with a toast and the room does not go live.
        anchor.findViewById(R.id.btn_begin_live).performClick();
        assertEquals("请输入标题!", ShadowToast.getTextOfLatestToast());
        ((EditText) anchor.findViewById(R.id.et_title)).setText("班级联欢会");
        Thread.sleep(250);
        anchor.findViewById(R.id.btn_begin_live).performClick();
        // The living layout becomes visible once the server has accepted the start.
        TestBackend.await(() -> anchor.findViewById(R.id.layout_living_anchor).getVisibility() == View.VISIBLE);
        JSONObject live = backend.store().find("school_lives", "title", "班级联欢会");
        assertEquals(1, live.getInt("status"));
        // The pauses around the countdown skip keep these clicks apart from the taps before and
        // after them.
        Thread.sleep(250);
        anchor.findViewById(R.id.delete_count_down).performClick();
        Thread.sleep(250);

        HsTests.texts(anchor);
        // The talk button opens a LiveEmojiDialog; its send button is found by its text inside the
        // dialog's decor view.
        anchor.findViewById(R.id.iv_talk).performClick();
        LiveEmojiDialog input = (LiveEmojiDialog) ShadowDialog.getLatestDialog();
        input.getInput().setText("欢迎大家");
        LiveAccusationDialogTest.find(input.getWindow().getDecorView(), "发送").performClick();
        RecyclerView messages = (RecyclerView) anchor.findViewById(R.id.rcv_message);
        // After the send the message list holds two items, and one text on screen ends with the
        // full-width colon followed by the sent message.
        assertEquals(2, messages.getAdapter().getItemCount());
        assertTrue(HsTests.texts(anchor).stream().anyMatch(t -> t.endsWith("：欢迎大家")));

        Thread.sleep(250);
        // Back asks for confirmation in a common dialog; confirming ends the live, finishes the
        // room and starts LivingEndActivity, which shows the live's title.
        anchor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
        TestBackend.await(anchor::isFinishing);
        Intent end = shadowOf(anchor).getNextStartedActivity();
        assertEquals(LivingEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(0, live.getInt("status"));
        assertTrue(HsTests.texts(Robolectric.buildActivity(LivingEndActivity.class, end).setup().get()).contains("班级联欢会"));
    }

    @Test
    public void reopeningTheRoomStartsItOnceThePermissionsAreGranted() throws Exception {
        // Without the permissions, create asks for them; the request is kept so the same code and
        // permission list can be answered after the grant.
        ActivityController<LivingAnchorActivity> room = reopen(false).create();
        ShadowActivity.PermissionsRequest asked = shadowOf(room.get()).getLastRequestedPermission();
        room.start().postCreate(null).resume().visible();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        room.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);// all PERMISSION_GRANTED
        // Answering the request must bring up the living layout, which live waits for, before the
        // controller is torn down.
        live(room).pause().stop().destroy();
    }

    @Test
    public void skippingTheCountdownStartsTheLiveOnce() throws Exception {
        // Skipping the countdown starts the live and its timer; running 5 s of main-looper time
        // lets any countdown step still queued fire, and the timer must stay the same object, so
        // the live was not started a second time.
        ActivityController<LivingAnchorActivity> room = live(reopen(true).setup());
        room.get().findViewById(R.id.delete_count_down).performClick();
        Object started = room.get().timer;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(started, room.get().timer);
        room.pause().stop().destroy();
    }

    @Test
    public void aCountdownLeftWhenTheRoomClosesStartsNothing() throws Exception {
        ActivityController<LivingAnchorActivity> room = live(reopen(true).setup());
        // Destroying the room while the countdown runs and then advancing 5 s must leave timer
        // null, so a pending countdown does not start the live after the room closed.
        room.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(room.get().timer);
    }

    @Test
    public void theLiveClockStopsWithTheRoom() throws Exception {
        ActivityController<LivingAnchorActivity> room = live(reopen(true).setup());
        room.get().findViewById(R.id.delete_count_down).performClick();
        // The live clock starts with the skipped countdown; after the room is destroyed, 1.5 s of
        // real time and an idle main looper must leave its text unchanged.
        room.pause().stop().destroy();
        TextView clock = (TextView) room.get().findViewById(R.id.tv_live_time);
        String shown = clock.getText().toString();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void aFailedLikeUploadLeavesTheRoomLive() throws Exception {
        ActivityController<LivingAnchorActivity> room = live(reopen(true).setup());
        // A like is tapped and the backend stops before the upload runs, so the upload ends with
        // the TcpClient.MESSAGE_PROMPT toast while the room stays open until it is torn down
        // normally.
        room.get().findViewById(R.id.iv_praise).performClick();
        Backend.start(0).stop();// the running backend stops: the network drops
        uploadLikes(room);
        assertEquals(TcpClient.MESSAGE_PROMPT, ShadowToast.getTextOfLatestToast());
        room.pause().stop().destroy();
    }

    @Test
    public void likesGivenAfterAnUploadAreUploadedToo() throws Exception {
        ActivityController<LivingAnchorActivity> room = reopen(true);
        // reopen has already started the backend; Backend.start(0) reaches that running backend
        // here to seed amazing_count 5 for live 701.
        Backend.start(0).store().update("school_lives", "live_id", 701, new JSONObject().put("amazing_count", 5));
        live(room.setup()).get().findViewById(R.id.iv_praise).performClick();
        // Each upload sends the likes tapped since the last one: 5 plus the first tap gives 6, and
        // the tap after that upload brings it to 7, which is reached only if likes given after an
        // upload go out with the next one.
        uploadLikes(room);
        Thread.sleep(250);// a second tap within 200 ms counts as a double click
        room.get().findViewById(R.id.iv_praise).performClick();
        uploadLikes(room);
        assertEquals(7, Backend.start(0).store().find("school_lives", "live_id", 701).getInt("amazing_count"));
        room.pause().stop().destroy();
    }

    /** Runs the timer's like upload, due every 30 s, once, and lets its answer arrive. */
    private static void uploadLikes(ActivityController<LivingAnchorActivity> room) throws Exception {
        // UploadPraiseTask is an inner class, so its constructor takes the enclosing
        // LivingAnchorActivity, and setAccessible lets the test call it from outside.
        java.lang.reflect.Constructor<?> upload = Class.forName(LivingAnchorActivity.class.getName() + "$UploadPraiseTask")
                .getDeclaredConstructor(LivingAnchorActivity.class);
        upload.setAccessible(true);
        ((TimerTask) upload.newInstance(room.get())).run();
        // TestBackend.settle is called so the upload's answer is handled before the test asserts
        // on it.
        TestBackend.settle();
    }

    /** The anchor's running live 701, to be reopened as the live home's "back to the live" does, with or without the permissions granted. */
    private static ActivityController<LivingAnchorActivity> reopen(boolean granted) throws Exception {
        // Each call starts the backend and logs in the anchor before building, so it has to come
        // first in every test that uses it.
        TestBackend.start();
        HsTests.login("13800000001");
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The intent carries live_id 701 and a convention text; the controller is returned unbuilt
        // so the caller picks setup or a step-by-step lifecycle.
        return Robolectric.buildActivity(LivingAnchorActivity.class, new Intent(RuntimeEnvironment.getApplication(), LivingAnchorActivity.class)
                .putExtra("live_id", 701).putExtra("convention", "文明直播"));
    }

    /** Waits until the room shows and its countdown runs. */
    private static ActivityController<LivingAnchorActivity> live(ActivityController<LivingAnchorActivity> room) throws Exception {
        // The same controller is returned, so this can wrap setup or a lifecycle chain and be
        // followed by further calls.
        TestBackend.await(() -> room.get().findViewById(R.id.layout_living_anchor).getVisibility() == View.VISIBLE);
        return room;
    }
}
