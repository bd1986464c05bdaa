/*
 * Tests the ranking screen, RankingListActivity, opened through its go method from a plain
 * Activity so the started intent can be captured. One test checks the weekly guard list and the
 * all-time contribution list on the pager's second page, the other that an unknown live only
 * brings the network error toast and no pages.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.RankingListActivity;

@RunWith(RobolectricTestRunner.class)
public class RankingListActivityTest {

    /**
     * A plain caller activity lets RankingListActivity.go start the screen with the anchor name
     * and live id, and the screen is built from the captured intent.
     */
    private RankingListActivity open(int liveId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RankingListActivity.go(caller, "王老师", liveId);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
    }

    @Test
    public void showsThisWeeksGuardsAndTheContributionList() throws Exception {
        Backend backend = TestBackend.start();
        HsTests.login("13800000003");
        // The gift is stamped with the current time, LocalDateTime's ISO text with the T replaced
        // by a space, so it falls in this week's list and shows as a contribution of 5.
        backend.store().insert("school_live_gifts", new JSONObject().put("live_id", 701).put("anchor_uid", 10001)
                .put("uid", 10004).put("score", 5).put("time", LocalDateTime.now().toString().replace('T', ' ')));
        RankingListActivity a = open(701);
        ViewPager pager = a.findViewById(R.id.ranking_mainPager);
        // The pager gets an adapter only after the ranking data arrives.
        TestBackend.await(() -> pager.getAdapter() != null);
        List<String> week = HsTests.texts(a);
        assertTrue(week.toString(), week.contains("王老师的守护榜") && week.contains("小明") && week.contains("贡献5"));
        // Tapping the all layout switches the pager to page 1, the all-time list.
        a.findViewById(R.id.layout_all).performClick();
        TestBackend.await(() -> pager.getCurrentItem() == 1);
        List<String> all = HsTests.texts(a);
        int dad = all.indexOf("小明爸爸");
        // The entry found as dad must be followed directly by its contribution of 100, and a
        // contribution of 35 must appear later in the list.
        assertTrue(all.toString(), dad >= 0 && all.get(dad + 1).equals("贡献100") && all.indexOf("贡献35") > dad);
    }

    @Test
    public void anUnknownLiveShowsTheNetworkError() throws Exception {
        TestBackend.start();
        HsTests.login("13800000003");
        RankingListActivity a = open(999);
        TestBackend.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // Live 999 is unknown: the toast shows the network error text and the pager is left
        // without an adapter.
        assertEquals(null, ((ViewPager) a.findViewById(R.id.ranking_mainPager)).getAdapter());
    }
}
