/*
 * Exercises the viewer side of the school live: LivingAudienceActivity opened through
 * goLivingAudience from the Room activity of LiveAccusationDialogTest, the like-count format, a
 * PayDialog top-up through the web bridge, and the pages the backend serves for the settings about
 * screen and the room's recharge. Each test starts the TestBackend, logs in and seeds the store
 * before building screens, then waits for text that the server's answer puts on screen before
 * asserting.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.PayDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;

@RunWith(RobolectricTestRunner.class)
public class LivingAudienceActivityTest {
    @Test
    public void aMutedViewerWatchesFollowsTheAnchorButCannotTalk() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        // A mute row for uid 10003 in live 701 is inserted before the room opens, so the talk
        // button refuses later on.
        backend.store().insert("school_live_mutes", new JSONObject().put("live_id", 701).put("uid", 10003));
        LiveAccusationDialogTest.Room room = Robolectric.buildActivity(LiveAccusationDialogTest.Room.class).setup().get();
        // goLivingAudience starts the audience screen from room, and the started intent is taken
        // from room's shadow to build it.
        LivingAudienceActivity.goLivingAudience(room, 701);
        LivingAudienceActivity watch = Robolectric.buildActivity(LivingAudienceActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        TextView follow = (TextView) watch.findViewById(R.id.tv_follow);
        // The anchor's name in live_state marks the room data as loaded; opening the room also
        // stores a view row linking the viewer to live 701.
        TestBackend.await(() -> "王老师".equals(((TextView) watch.findViewById(R.id.live_state)).getText().toString()));
        assertEquals("房间号:701", ((TextView) watch.findViewById(R.id.tv_room_id)).getText().toString());
        assertTrue(backend.store().find("school_live_views", "uid", 10003).getLong("live_id") == 701);

        // Following works even while muted: the button turns to the followed label and a concern
        // row to 10001 is stored.
        follow.performClick();
        TestBackend.await(() -> "已关注".equals(follow.getText().toString()));
        assertEquals(10001, backend.store().find("school_live_concerns", "uid", 10003).getLong("concern_uid"));

        // The pause keeps the talk tap apart from the follow tap; the muted viewer gets the muted
        // toast instead of an input.
        Thread.sleep(250);
        watch.findViewById(R.id.iv_talk).performClick();
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLargeLikeCountIsShownInTenThousandsWithItsDecimals() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        // The amazing_count set here must be what the room shows: 123456 / 10000 = 12.3456, and
        // two decimals give 12.35 with the ten-thousand suffix.
        backend.store().find("school_lives", "live_id", 701).put("amazing_count", 123456);
        LiveAccusationDialogTest.Room room = Robolectric.buildActivity(LiveAccusationDialogTest.Room.class).setup().get();
        LivingAudienceActivity.goLivingAudience(room, 701);
        LivingAudienceActivity watch = Robolectric.buildActivity(LivingAudienceActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> "王老师".equals(((TextView) watch.findViewById(R.id.live_state)).getText().toString()));
        assertEquals("12.35万", ((TextView) watch.findViewById(R.id.tv_praise)).getText().toString());
    }

    @Test
    public void aTopUpThroughAlipayEndsUnpaid() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000004");
        LiveAccusationDialogTest.Room room = Robolectric.buildActivity(LiveAccusationDialogTest.Room.class).setup().get();
        // PayDialog loads the backend's charge page for uid 10004 in its BridgeWebView.
        PayDialog pay = new PayDialog(room, backend.address() + "/SchoolLiveCharge.aspx?uid=10004");
        pay.show();
        BridgeWebView web = (BridgeWebView) pay.findViewById(R.id.base_webview);
        // The startAlipay handler is called as the page would call it; the result comes back as a
        // javascript: URL calling GetAliPayResult, awaited through the last loaded URL.
        web.callHandler("startAlipay", "{\"payParameter\":\"order=LC1\"}", null);
        TestBackend.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript: GetAliPayResult"));
        // The returned result carries resultStatus 6001, and the account's score stays 0, so
        // nothing was credited.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"resultStatus\":\"6001\""));
        assertEquals(0, backend.store().find("school_live_points", "uid", 10004).getInt("score"));
    }

    @Test
    public void theSettingsAboutPageAndTheLiveRoomsRechargeComeFromTheServer() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        garneRio.EduYunClient.ui.setting.NewSettingActivity settings = Robolectric.buildActivity(
                garneRio.EduYunClient.ui.setting.NewSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_about_app).performClick();
        // The about tap opens a web screen; its URL is read from the ActivityWebIntentData passed
        // under WebViewActivity.INTENT_DATA and fetched directly.
        String about = ((garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData) TestBackend.nextScreen(settings)
                .getSerializableExtra(garneRio.EduYunClient.webView.WebViewActivity.INTENT_DATA)).url;
        assertTrue(page(about).contains("关于我们"));

        LiveAccusationDialogTest.Room room = Robolectric.buildActivity(LiveAccusationDialogTest.Room.class).setup().get();
        LivingAudienceActivity.goLivingAudience(room, 701);
        LivingAudienceActivity watch = Robolectric.buildActivity(LivingAudienceActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> "王老师".equals(((TextView) watch.findViewById(R.id.live_state)).getText().toString()));
        // performClick returns true once a click listener ran, so the condition keeps tapping the
        // gift button until the latest dialog is a GiftDialog.
        TestBackend.await(() -> watch.findViewById(R.id.iv_gift).performClick()// the gifts come with the room
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof garneRio.EduYunClient.plugin.plugin_schoollive.dialog.GiftDialog);
        // Tapping the points layout in the gift dialog opens a PayDialog; its private mUrl is read
        // by reflection and fetched to check that it is the recharge page.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_integration_layout).performClick();
        PayDialog pay = (PayDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.lang.reflect.Field url = PayDialog.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertTrue(page((String) url.get(pay)).contains("充值"));
        // Opening the recharge page leaves the viewer's score at 120.
        assertEquals(120, backend.store().find("school_live_points", "uid", 10003).getInt("score"));
    }

    private static String page(String address) throws Exception {
        // The address is opened with java.net.URL and the whole body read as UTF-8;
        // try-with-resources closes the stream even when reading fails.
        try (java.io.InputStream in = new java.net.URL(address).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
