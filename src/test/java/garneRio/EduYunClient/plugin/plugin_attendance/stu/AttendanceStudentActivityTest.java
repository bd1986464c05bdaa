/*
 * Drives the student-side attendance screen as a logged-in parent against the in-process
 * TestBackend: picking a day, opening a free record, then trying a paid one. Each step waits on
 * TestBackend.await because the screen fills itself from backend replies that arrive later. The
 * final asserts read the backend's store directly, to prove what the screen did or did not change.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;

@RunWith(RobolectricTestRunner.class)
public class AttendanceStudentActivityTest {

    @Test
    public void parentPicksADayViewsAFreeResultAndLacksPointsForAPaidOne() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceStudentActivity.class)
                .putExtra("IntentData", new AttendacneStuIntentData(1));
        AttendanceStudentActivity screen = Robolectric.buildActivity(AttendanceStudentActivity.class, intent).setup().get();
        // The right-hand button becoming enabled is taken as the sign that the first load has
        // finished.
        TestBackend.await(screen::isRightEnabled);
        assertTrue(texts(screen).contains("日常考勤"));

        pickDay(screen.findViewById(R.id.attendance_date_text), 2026, 3, 2);
        TestBackend.await(() -> texts(screen).contains("下午离校"));
        assertTrue(texts(screen).contains("2026-03-02"));
        // The label's grandparent is the clickable row that also holds item_state, so both the
        // state read and the click go through that row.
        View free = (View) find(screen.getWindow().getDecorView(), "早上到校").getParent().getParent();
        assertEquals("查看", ((android.widget.TextView) free.findViewById(R.id.item_state)).getText().toString());
        free.performClick();
        TestBackend.await(() -> texts(screen).contains("正常"));
        // Opening the free record adds the viewer's uid, 10003, to that record's readers array in
        // the store.
        assertTrue(Store.contains(backend.store().find("attendance_records", "id", 1).optJSONArray("readers"), 10003L));

        // the leave record costs 5 points and the parent has 3
        ((View) find(screen.getWindow().getDecorView(), "下午离校").getParent().getParent()).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否支付积分查看？") != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
        // Confirming the payment with 3 points against a cost of 5 ends in this toast rather than
        // in a charge.
        TestBackend.await(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed payment the screen starts WebViewActivity; the test checks the captured
        // intent instead of running that screen.
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(texts(screen).contains("查看"));
        // The score is still 3, so a payment that fails deducts nothing.
        assertEquals(3, backend.store().find("attendance_points", "uid", 10003).optInt("score"));
    }
}
