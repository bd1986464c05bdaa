/*
 * Drives AVChatActivity against the stub backend and AVChatManager, logged in as the seed parent
 * whose uid the call rows show as 10003. Each test opens the call screen either as an outgoing
 * call through call() or as an incoming one through answer(). It then polls with TestBackend.await
 * until the screen's layouts or the backend's "calls" table reach the state it checks. The
 * PEER_SETTING system property makes the far side refuse a call; tearDown clears it so that no
 * later test in the JVM inherits it.
 */
package garneRio.EduYunClient.avchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;

@RunWith(RobolectricTestRunner.class)
public class AVChatActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A fresh backend with a reset store, so the "calls" table starts empty and get(0) below
        // is always this test's call.
        backend = TestBackend.start();
        // Granted before any call screen is built, so every test starts with camera and microphone
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The caller identity for every test: the uid asserted on the call row below comes from
        // this login.
        HsTests.login("13800000003");
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so a "reject" left by refusedCallEndsTheScreen would
        // otherwise make the calls in later tests fail too.
        System.clearProperty(AVChatManager.PEER_SETTING);
    }

    /**
     * Outgoing call to account "10001" (uid 10001). type is an AVChatType value, so the same
     * helper makes audio and video calls; setup() takes the screen through create, start and
     * resume.
     */
    private AVChatActivity call(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AVChatActivity.class)
                .putExtra(AVChatActivity.KEY_ACC_ID, "10001").putExtra(AVChatActivity.KEY_UID, 10001L)
                .putExtra(AVChatActivity.KEY_CALL_TYPE, type);
        return Robolectric.buildActivity(AVChatActivity.class, intent).setup().get();
    }

    /**
     * Incoming call: the ringing session's AVChatData goes under "IntentData", and KEY_IN_CALLING
     * marks the screen as the answering side.
     */
    private AVChatActivity answer(AVChatData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AVChatActivity.class)
                .putExtra("IntentData", data).putExtra(AVChatActivity.KEY_IN_CALLING, true);
        return Robolectric.buildActivity(AVChatActivity.class, intent).setup().get();
    }

    @Test
    public void videoCallIsAnsweredThenHungUp() throws Exception {
        AVChatActivity a = call(AVChatType.VIDEO.getValue());
        // Both conditions are awaited together because the screen change and the backend row come
        // from separate asynchronous steps, and either may land first.
        TestBackend.await(() -> a.findViewById(R.id.id_layout_video_chatting).getVisibility() == View.VISIBLE
                && !backend.store().rows("calls").isEmpty());
        JSONObject row = backend.store().rows("calls").get(0);
        // uid is the logged-in caller and uid_target the KEY_UID extra from call().
        assertEquals(10003, row.getLong("uid"));
        assertEquals(10001, row.getLong("uid_target"));
        a.findViewById(R.id.video_chatting_hungUp).performClick();
        // Hanging up reaches the backend asynchronously, so the test waits until the row's status
        // becomes 0 before checking that the screen is closing.
        TestBackend.await(() -> !backend.store().rows("calls").isEmpty() && backend.store().rows("calls").get(0).getInt("status") == 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void incomingAudioCallShowsTheCallerAndIsAccepted() throws Exception {
        // Simulates the ring from account 10001, giving the session data that the answering screen
        // needs.
        AVChatData data = AVChatManager.getInstance().ring("10001", AVChatType.AUDIO);
        AVChatActivity a = answer(data);
        TextView name = a.findViewById(R.id.receiverName);
        // The caller's name is filled in after the screen opens, so the test waits for it instead
        // of reading it at once.
        TestBackend.await(() -> "王老师".equals(name.getText().toString()));
        assertEquals("邀请你语音聊天", ((TextView) a.findViewById(R.id.audio_chat_intro)).getText().toString());
        a.findViewById(R.id.img_in_accept).performClick();
        TestBackend.await(() -> a.findViewById(R.id.id_layout_audio_chatting).getVisibility() == View.VISIBLE);
        assertEquals("正在语音通话中...", ((TextView) a.findViewById(R.id.audio_chat_intro)).getText().toString());
    }

    @Test
    public void refusedCallEndsTheScreen() throws Exception {
        // Every call placed from now on is refused by the peer, until tearDown clears the
        // property.
        System.setProperty(AVChatManager.PEER_SETTING, "reject");
        AVChatActivity a = call(AVChatType.AUDIO.getValue());
        TestBackend.await(a::isFinishing);
        // A refusal shows the video_reject string as a toast, and the call row is still closed
        // with status 0.
        assertEquals(a.getString(R.string.video_reject), ShadowToast.getTextOfLatestToast());
        TestBackend.await(() -> !backend.store().rows("calls").isEmpty() && backend.store().rows("calls").get(0).getInt("status") == 0);
    }

    @Test
    public void anIncomingCallTheCallerLeftEndsTheScreenWhenAccepted() throws Exception {
        AVChatData data = AVChatManager.getInstance().ring("10001", AVChatType.AUDIO);
        AVChatActivity a = answer(data);
        // The caller ends the session before it is accepted; the callbacks are left empty because
        // the outcome is checked through the screen.
        AVChatManager.getInstance().hangUp2(data.getChatId(), new AVChatCallback<Void>() {// the caller's side ends the session
            public void onSuccess(Void v) {
            }

            public void onFailed(int code) {
            }

            public void onException(Throwable e) {
            }
        });
        // Accepting a session that has already ended must close the screen with the
        // connection-failure toast and leave RTC off.
        a.findViewById(R.id.img_in_accept).performClick();
        TestBackend.await(a::isFinishing);
        assertEquals("通话连接失败,请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertFalse(AVChatManager.getInstance().isRtcEnabled());
    }
}
