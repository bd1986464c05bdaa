/*
 * Checks the liveness list as the teacher account sees it. One app visit dated today is stored for
 * uid 10003, the screen is opened with IntentData 1, and the rows must list teachers and parents,
 * with that visit counted as one day.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LivelyDataActivityTest {

    @Test
    public void teacherSeesTheClassTeachersAndParentsWithTheirDaysThisMonth() throws Exception {
        Backend backend = TestBackend.start();
        // Formatting today's date places the visit in the current month whenever the test runs.
        backend.store().insert("app_visits", new JSONObject().put("uid", 10003)
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivelyDataActivity.class).putExtra("IntentData", 1);
        LivelyDataActivity screen = Robolectric.buildActivity(LivelyDataActivity.class, intent).setup().get();
        RecyclerView rows = screen.findViewById(R.id.student_data);
        // Five rows are expected; layout is then forced so holders exist for the text and position
        // checks.
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 5);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        List<String> shown = texts(rows);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("王老师", "李老师", "创建者", "张伟", "学生：张小明", "曾登陆")));
        // Row 4 must show a day count of 1, matching the single visit inserted above.
        android.widget.TextView days = rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.lively_days);
        assertEquals("1", days.getText().toString());
        // The empty-data placeholder may not appear anywhere in the list.
        assertEquals(-1, shown.indexOf("暂无数据"));
    }
}
