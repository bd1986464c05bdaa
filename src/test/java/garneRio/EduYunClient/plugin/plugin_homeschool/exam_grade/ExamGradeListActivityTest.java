/*
 * Logs in a parent, waits for the child's scores to load, and checks the list rows in order: name,
 * date and score for each exam. Tapping the first row must open a web page for that exam and
 * child. A second account then gets the empty-list text and a no-permission toast.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;

@RunWith(RobolectricTestRunner.class)
public class ExamGradeListActivityTest {
    @Test
    public void aParentSeesTheChildsScoresAndOpensOne() throws Exception {
        TestBackend.start();
        login("13800000003");
        ExamGradeListActivity screen = Robolectric.buildActivity(ExamGradeListActivity.class).setup().get();
        // Waiting on the whole screen's text covers the load; the list is then read on its own, so
        // only its rows are compared, in order.
        TestBackend.await(() -> texts(screen).contains("88.5分"));
        assertEquals(java.util.Arrays.asList("期末语文", "2026-06-30", "88.5分", "期中数学", "2026-04-20", "92分"),
                texts(screen.findViewById(R.id.exam_grade_list)));
        ListView list = screen.findViewById(R.id.exam_grade_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityWebIntentData web = (ActivityWebIntentData) shadowOf(screen).getNextStartedActivity().getSerializableExtra("IntentData");
        // The URL must carry the child's uid 10004 and exam_id 2 as query parameters; the
        // assertion message prints the whole URL if it fails.
        assertTrue(web.url, web.url.contains("&uid_child=10004&exam_id=2&"));

        // Logging in again replaces the stored identity, so the next screen is built for the
        // second account.
        login("13800000005");
        ExamGradeListActivity admin = Robolectric.buildActivity(ExamGradeListActivity.class).setup().get();
        TestBackend.await(() -> texts(admin).contains("暂无考试成绩"));
        assertEquals("对不起，你没有这个权限", ShadowToast.getTextOfLatestToast());
    }
}
