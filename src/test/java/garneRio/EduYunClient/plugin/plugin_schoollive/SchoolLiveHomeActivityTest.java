/*
 * Robolectric tests of the school live home screen, each run against a fresh TestBackend. The
 * first test logs in, waits for three tabs to load, and opens the second tab. It then follows the
 * live button into the application screen and checks the reason validation and the application row
 * stored on the backend. The second test checks that opening the home screen writes a gift picture
 * into the local gift cache. The @After hook calls TestBackend.settle once each test ends.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidkun.xtablayout.XTabLayout;

import java.io.File;

import org.junit.After;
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
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.ApplyForLiveAvtivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.AutidingActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.support.util.LocalCacheUtil;

@RunWith(RobolectricTestRunner.class)
public class SchoolLiveHomeActivityTest {
    /**
     * Runs after every test, pass or fail, so TestBackend.settle is reached even when an assertion
     * throws midway.
     */
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void aParentBrowsesLivesByTagThenAppliesToBroadcast() throws Exception {
        // The Backend is kept so the stored application row can be read at the end.
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        SchoolLiveHomeActivity home = Robolectric.buildActivity(SchoolLiveHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SchoolLiveHomeActivity.class)).setup().visible().get();
        XTabLayout tabs = (XTabLayout) home.findViewById(R.id.schoollive_home_tab);
        // Tabs are filled from a backend reply after setup, so their count is polled instead of
        // asserted at once.
        TestBackend.await(() -> tabs.getTabCount() == 3);
        assertEquals("活动", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        TestBackend.await(() -> HsTests.texts(home).contains("校园开放日"));

        // no right to broadcast yet: the live button leads to the application (the tags kept from an
        // earlier visit may show before the apply status is known: then the button asks for it first)
        home.findViewById(R.id.home_select_live).performClick();
        Intent[] started = new Intent[1];
        // A lambda may only capture effectively final locals, so the one-element array carries the
        // intent out of the polling condition; the loop ends once TestBackend.started returns
        // non-null.
        TestBackend.await(() -> (started[0] = TestBackend.started(home)) != null);
        Intent next = started[0];
        assertEquals(ApplyForLiveAvtivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the next screen is built by hand from
        // it.
        ApplyForLiveAvtivity apply = Robolectric.buildActivity(ApplyForLiveAvtivity.class, next).setup().get();
        // With the reason box still empty, the click must be refused with a toast.
        apply.findViewById(R.id.btn_apply).performClick();
        assertEquals("请填写申请理由", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_reason)).setText("想直播班级活动");
        ((CheckBox) apply.findViewById(R.id.cb_protocol)).setChecked(true);
        apply.findViewById(R.id.btn_apply).performClick();
        // The screen finishes only after the backend accepts the application, hence the wait.
        TestBackend.await(apply::isFinishing);
        assertEquals(AutidingActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
        // The row keyed by uid 10003 must exist with status 0; find returning null would fail the
        // test here.
        assertEquals(0, backend.store().find("school_live_applies", "uid", 10003).getInt("status"));
    }

    @Test
    public void theHomeKeepsTheGiftPicturesThatTheLiveRoomShows() throws Exception {
        // Only the file system is checked here, so the Backend handle is not kept.
        TestBackend.start();
        HsTests.login("13800000003");
        SchoolLiveHomeActivity home = Robolectric.buildActivity(SchoolLiveHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SchoolLiveHomeActivity.class)).setup().get();
        File flower = new File(LocalCacheUtil.getGiftImagePath(home) + "/flower");
        // File.length returns 0 while the file does not exist, so this waits both for creation and
        // for content.
        TestBackend.await(() -> flower.length() > 0);
        // javax.imageio decodes the file on the JVM, proving a real image of width 64 was written
        // and not just an empty entry.
        assertEquals(64, javax.imageio.ImageIO.read(flower).getWidth());
    }
}
