package garneRio.EduYunClient.ui.edunews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.ui.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class EduNewsActivityTest {
    @Before
    public void setUp() {
        TestBackend.start();
        BaseData.getInstance(RuntimeEnvironment.getApplication()).setUid(10003);
    }

    @Test
    public void theLabelsAreTabsAndAnArticleOpensItsPage() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EduNewsActivity.goEduNewsActivity(home, 0);
        EduNewsActivity news = Robolectric.buildActivity(EduNewsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        XTabLayout tabs = news.findViewById(R.id.eduNewsAct_tab);
        TestBackend.await(() -> tabs.getTabCount() == 2);
        assertEquals("校园动态", tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        RecyclerView list = news.findViewById(R.id.edu_news_list);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("一年级开展读书月活动", ((TextView) first.findViewById(R.id.edu_news_item_title)).getText().toString());
        first.performClick();
        ActivityWebIntentData page = (ActivityWebIntentData) shadowOf(news).getNextStartedActivity()
                .getSerializableExtra(BaseActivity.INTENT_DATA);
        assertEquals("file:///android_asset/news/detail.html?id=2", page.url);
    }
}
