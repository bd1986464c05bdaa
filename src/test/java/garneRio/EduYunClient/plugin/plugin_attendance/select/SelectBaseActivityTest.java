/*
 * Tests the dorm attendance filter opened with attendance type 2. The period field starts on its
 * default label. The period picker refuses to confirm with nothing ticked, and the dorm picker
 * expands a building and picks a room. The query then finishes the filter, returning an
 * AttendanceSelectIntentData whose room ids the test checks.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectIntentData;

@RunWith(RobolectricTestRunner.class)
public class SelectBaseActivityTest {

    @Test
    public void adminFiltersDormAttendanceByPeriodAndRoom() throws Exception {
        TestBackend.start();
        login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectBaseActivity.class)
                .putExtra("IntentData", new AttendanceSelectIntentData(2));
        SelectBaseActivity filter = Robolectric.buildActivity(SelectBaseActivity.class, intent).setup().get();
        // Before any choice, the period field shows its default label.
        assertEquals("全部时段", ((TextView) filter.findViewById(R.id.select_time)).getText().toString());

        // the only dorm period cannot be left out
        filter.findViewById(R.id.select_time).performClick();
        // The period picker is started for a result; its intent is taken and used to build the
        // picker.
        ShadowActivity.IntentForResult periods = shadowOf(filter).getNextStartedActivityForResult();
        SelectAttendanceActivity picker = Robolectric.buildActivity(SelectAttendanceActivity.class, periods.intent).setup().get();
        TestBackend.await(() -> texts(picker).contains("晚归寝"));
        ((View) find(picker.getWindow().getDecorView(), "晚归寝").getParent()).performClick();
        // With the only period unticked, confirming shows a toast and the picker stays open, so no
        // result goes back and the filter keeps its default.
        picker.onClickRight();
        assertEquals("请至少选择一个", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        tapUntil(filter.findViewById(R.id.select_dorm), () -> shadowOf(filter).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult dorms = shadowOf(filter).getNextStartedActivityForResult();
        SelectDormActivity rooms = Robolectric.buildActivity(SelectDormActivity.class, dorms.intent).setup().get();
        TestBackend.await(() -> texts(rooms).contains("男生宿舍"));
        ((View) find(rooms.getWindow().getDecorView(), "男生宿舍").getParent()).performClick();
        TestBackend.await(() -> texts(rooms).contains("102室"));
        ((View) find(rooms.getWindow().getDecorView(), "102室").getParent()).performClick();
        rooms.onClickRight();
        shadowOf(filter).receiveResult(dorms.intent, Activity.RESULT_OK, shadowOf(rooms).getResultIntent());
        // After the room picker's result is delivered, the field text and the room id checked at
        // the end both hold 101.
        assertEquals("101室", ((TextView) filter.findViewById(R.id.select_dorm)).getText().toString());

        tapUntil(filter.findViewById(R.id.select_query), filter::isFinishing);
        AttendanceSelectIntentData chosen = (AttendanceSelectIntentData) shadowOf(filter).getResultIntent().getSerializableExtra("IntentData");
        // getRoomIds returns the ids as a String, here the single id 101.
        assertEquals("101", chosen.getRoomIds());
    }
}
