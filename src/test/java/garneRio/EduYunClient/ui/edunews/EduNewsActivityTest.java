/*
 * Opens EduNewsActivity through its static launcher from a bare Activity and checks the label
 * tabs, the article list and what an article click starts. Each test starts a fresh backend and
 * signs in as uid 10003. Loading is asynchronous, so the tests wait until both the tabs and the
 * list's laid-out children exist before reading or clicking them. An article click and a banner
 * page click both start a web screen whose URL maps the article's request path into the app's
 * assets.
 */
package garneRio.EduYunClient.ui.edunews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.R;
import backend.Backend;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.edunews.fragment.NewsBannerView;

@RunWith(RobolectricTestRunner.class)
public class EduNewsActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        BaseData.getInstance(RuntimeEnvironment.getApplication()).setUid(10003);
    }

    /** Every screen asks 17,1 on resume: let the answers run while this test's application lives. */
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void theLabelsAreTabsAndAnArticleOpensItsPage() throws Exception {
        // A plain Activity serves only as the caller for goEduNewsActivity, so the intent the
        // launcher builds is the one under test.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EduNewsActivity.goEduNewsActivity(home, 0);
        // Robolectric does not start the next screen on its own, so the intent the caller started
        // is fed into a new controller.
        EduNewsActivity news = Robolectric.buildActivity(EduNewsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        XTabLayout tabs = news.findViewById(R.id.eduNewsAct_tab);
        // The backend's seeded labels produce two tabs, the first titled "校园动态".
        TestBackend.await(() -> tabs.getTabCount() == 2);
        assertEquals("校园动态", tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        RecyclerView list = news.findViewById(R.id.edu_news_list);
        // Both conditions are needed: getChildAt reads laid-out rows, which can lag behind the
        // adapter's count.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("一年级开展读书月活动", ((TextView) first.findViewById(R.id.edu_news_item_title)).getText().toString());
        first.performClick();
        ActivityWebIntentData page = (ActivityWebIntentData) shadowOf(news).getNextStartedActivity()
                .getSerializableExtra(BaseActivity.INTENT_DATA);
        assertEquals("file:///android_asset/news/detail.html?id=2", page.url);
    }

    @Test
    public void articlesWithPicturesHeadTheLabelAsABanner() throws Exception {
        // Adds a label-1 article with one image, which makes it eligible for the banner.
        backend.store().insert("news_articles", new JSONObject().put("id", 9).put("type_id", 1).put("title", "校园开放日")
                .put("request", "/news/detail.html?id=9").put("time", "2026-03-28")
                .put("imgs", new JSONArray().put(new JSONObject().put("img", backend.address() + "/open-day.png"))));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EduNewsActivity.goEduNewsActivity(home, 0);
        EduNewsActivity news = Robolectric.buildActivity(EduNewsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // the tab's list is made once the pager has laid out its page
        TestBackend.await(() -> {
            RecyclerView l = news.findViewById(R.id.edu_news_list);
            // Four rows: the banner at position 0 and, following the first test's two articles,
            // the new one makes three articles. The list may not exist yet, hence the null checks.
            return l != null && l.getAdapter() != null && l.getAdapter().getItemCount() == 4 && l.getChildCount() > 1;
        });
        RecyclerView list = news.findViewById(R.id.edu_news_list);
        NewsBannerView banner = (NewsBannerView) list.getChildAt(0);
        assertEquals("校园开放日", ((TextView) banner.findViewById(R.id.eduNewsAct_topTitleName)).getText().toString());
        // The pictured article appears twice, in the banner and as the first ordinary row.
        assertEquals("校园开放日", ((TextView) list.getChildAt(1).findViewById(R.id.edu_news_item_title)).getText().toString());
        ViewPager pager = banner.findViewById(R.id.eduNewsAct_Banner_viewpager);
        // The banner pager's first page is the new article's picture, and clicking it opens that
        // article's request path from the assets.
        pager.getChildAt(0).performClick();
        ActivityWebIntentData page = (ActivityWebIntentData) shadowOf(news).getNextStartedActivity()
                .getSerializableExtra(BaseActivity.INTENT_DATA);
        assertEquals("file:///android_asset/news/detail.html?id=9", page.url);
    }
}
