/*
 * Covers the admin attendance screens. The first test inserts a record for today before the screen
 * opens and checks that the second banner counter counts it. It then follows grade, class and
 * statistics list down to the student screen, checking the student uid carried in the intent. The
 * second test opens name search from the admin screen, checks the empty-input toast, searches and
 * taps a hit, and checks that the attendance type and student uid reach the next intent.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;

@RunWith(RobolectricTestRunner.class)
public class AttendanceAdminActivityTest {

    @Test
    public void adminOpensTodaysLateTabDownToTheStudent() throws Exception {
        Backend backend = TestBackend.start();
        // Today's date uses the same yyyy-MM-dd pattern as attendance_date, and swing_date is that
        // date plus 08:05:00, so the record falls on the day the screen loads.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Inserted before login and before the screen is built, so the first load already includes
        // it: uid 10004 in class 1 with attendance_result 1.
        backend.store().insert("attendance_records", new JSONObject().put("id", 90).put("uid", 10004).put("class_id", 1)
                .put("attendance_type", 1).put("attendance_name", "早上到校").put("attendance_result", 1).put("attendance_date", today)
                .put("swing_date", today + " 08:05:00").put("photo", "").put("remark", "").put("pay_score", 0).put("readers", new JSONArray()));
        login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceAdminActivity.class)
                .putExtra("IntentData", new AttendanceBaseIntentData(1));
        AttendanceAdminActivity screen = Robolectric.buildActivity(AttendanceAdminActivity.class, intent).setup().get();
        // The counter is awaited because it fills in after loading. Once the inserted record is
        // counted it reads 1, while the fifth counter stays 0.
        TestBackend.await(() -> "1".equals(((TextView) screen.findViewById(R.id.banner_number_2)).getText().toString()));
        assertEquals("0", ((TextView) screen.findViewById(R.id.banner_number_5)).getText().toString());

        // The second tab lists grades. The grade row and then the class row are each awaited
        // before being tapped, since each appears only after the previous step.
        screen.findViewById(R.id.banner_radio_2).performClick();
        TestBackend.await(() -> find(screen.getWindow().getDecorView(), "一年级") != null);
        tapRow(screen, "一年级");
        TestBackend.await(() -> find(screen.getWindow().getDecorView(), "一年级1班") != null);
        tapRow(screen, "一年级1班");

        // The statistics list is built from the intent that the class tap started.
        AttendanceStatisticsListActivity list = Robolectric.buildActivity(AttendanceStatisticsListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // the class's only group comes opened
        TestBackend.await(() -> texts(list).containsAll(java.util.Arrays.asList("早上到校", "张小明", "08:05:00")));
        tapRow(list, "张小明");
        Intent student = shadowOf(list).getNextStartedActivity();
        assertEquals(AttendanceStudentActivity.class.getName(), student.getComponent().getClassName());
        // The IntentData extra must be an AttendacneStuIntentData whose student uid matches the
        // inserted record's uid, 10004.
        assertEquals(10004, ((AttendacneStuIntentData) student.getSerializableExtra("IntentData")).getStudent().uid);
    }

    @Test
    public void adminSearchesAStudentByName() throws Exception {
        TestBackend.start();
        login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceAdminActivity.class)
                .putExtra("IntentData", new AttendanceBaseIntentData(2));
        AttendanceAdminActivity screen = Robolectric.buildActivity(AttendanceAdminActivity.class, intent).setup().get();
        // The search label is tapped until an activity start is pending; peek leaves it in place
        // for getNextStartedActivity on the next line.
        tapUntil(screen.findViewById(R.id.search_text_label), () -> shadowOf(screen).peekNextStartedActivity() != null);
        AttendanceSearchActivity search = Robolectric.buildActivity(AttendanceSearchActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // With an empty box, the right-hand action only shows a toast asking for a name.
        search.onClickRight();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_edit)).setText("小明");
        search.onClickRight();
        TestBackend.await(() -> find(search.getWindow().getDecorView(), "张小明 一年级1班") != null);
        tapRow(search, "张小明 一年级1班");
        AttendacneStuIntentData data = (AttendacneStuIntentData) shadowOf(search).getNextStartedActivity().getSerializableExtra("IntentData");
        // The attendance type 2 given to the admin screen is carried through the search into the
        // student's intent.
        assertEquals(2, data.getAttendanceType());
        assertEquals(10004, data.getStudent().uid);
    }
}
