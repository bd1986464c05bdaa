/*
 * Checks that the repairs screen's pager sorts the school's repair requests onto status tabs.
 * page() reads each tab's fragment view through the adapter, so tabs can be checked apart from the
 * one on screen. The expected rows come from the test backend's seeded repairs: item, class and
 * status on the first line, reporter and time on the second.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.RepairsListActivity;

@RunWith(RobolectricTestRunner.class)
public class RepairsListActivityTest {

    private static View page(ViewPager pager, int position) {
        // Asks the adapter for the fragment at that position and returns its view for reading its
        // texts.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void theTabsListTheSchoolsRepairsByStatus() throws Exception {
        TestBackend.start();
        login("13800000005");
        RepairsListActivity screen = Robolectric.buildActivity(RepairsListActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.repairs_mainPager);
        // Tab index 2 carries the "待维修" title, the tab expected to be empty below.
        assertEquals("待维修", pager.getAdapter().getPageTitle(2));
        String lamp = "电灯（二年级1班）  待验收\n李强 2026-03-03 09:30", projector = "投影仪（一年级1班）  待审核\n王芳 2026-03-02 08:10";
        // each page asks on its own: wait for every page the checks read (one page with the lamp is not enough)
        TestBackend.await(() -> texts(screen).contains(lamp) && texts(page(pager, 0)).contains(projector)
                && texts(page(pager, 1)).contains(projector) && texts(page(pager, 3)).contains(lamp));
        // Tab 0 lists both repairs, the lamp before the projector.
        assertEquals(Arrays.asList(lamp, projector), texts(page(pager, 0)).subList(0, 2));
        assertFalse(texts(page(pager, 1)).contains(lamp));
        // Tab 3 lists only the lamp, and the next check rules out the projector.
        assertEquals(Arrays.asList(lamp), texts(page(pager, 3)).subList(0, 1));
        assertFalse(texts(page(pager, 3)).contains(projector));
        // With no matching repairs, tab 2's first text is the empty-list message.
        assertEquals("暂无报修", texts(page(pager, 2)).get(0));
    }
}
