/*
 * Checks how AttendanceActivity routes each kind of user for each attendance module id. openModule
 * builds the launch intent by calling SkipActivityUtil.startModule and reading back the intent it
 * started, so AttendanceActivity runs with exactly what that utility builds. Each test logs a seed
 * account in through AttTests before it builds the screen. The forwarding cases are built with
 * create() only, since the screen has already started its target and is finishing after onCreate.
 * The school module is fully set up because it stays open as a menu.
 */
package garneRio.EduYunClient.plugin.plugin_attendance;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics.ClassroomStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

    @Before
    public void setUp() {
        // Starts the test backend before each test, so that login and the screens' requests have a
        // server to reach.
        TestBackend.start();
    }

    /** What the home screen starts for the module id, as SkipActivityUtil starts it. */
    static Intent openModule(int module) {
        // startModule needs an activity to start from, and a plain built Activity is enough for
        // that.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SkipActivityUtil.startModule(home, module);
        // Returns the intent that home started, or null when it started none, as the no-permission
        // test relies on.
        return TestBackend.started(home);
    }

    @Test
    public void headTeacherMenuShowsTeacherSectionAndOpensStatistics() throws Exception {
        // Logs in with the head-teacher seed account, whose menu has the teacher section.
        login("13800000002");
        AttendanceActivity menu = Robolectric.buildActivity(AttendanceActivity.class, openModule(SkipActivityUtil.SCHOOL_ATTENDANCE)).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.attendance_teacher_att_layout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.attendance_teacher_class_statistical).getVisibility());

        menu.findViewById(R.id.attendance_usual).performClick();
        // The usual-attendance entry starts the admin screen with attendance type 1 in its
        // IntentData.
        Intent admin = TestBackend.started(menu);
        assertEquals(AttendanceAdminActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals(1, ((AttendanceBaseIntentData) admin.getSerializableExtra("IntentData")).getAttendanceType());
        // The statistics tap follows the previous tap closely, so it is repeated until an activity
        // has been started.
        tapUntil(menu.findViewById(R.id.attendance_teacher_class_statistical), () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(ClassroomStatisticsActivity.class.getName(), TestBackend.started(menu).getComponent().getClassName());
    }

    @Test
    public void parentModulesGoStraightToTheChildsDailyAndManualRecords() throws Exception {
        // Logs in with a parent seed account. For a parent, the daily and manual modules skip the
        // menu and forward to the child's records.
        login("13800000003");
        AttendanceActivity daily = Robolectric.buildActivity(AttendanceActivity.class, openModule(SkipActivityUtil.DAILY_ATTENDANCE)).create().get();
        assertTrue(daily.isFinishing());
        Intent student = TestBackend.started(daily);
        assertEquals(AttendanceStudentActivity.class.getName(), student.getComponent().getClassName());
        // The daily module passes attendance type 1 to the student screen.
        assertEquals(1, ((AttendacneStuIntentData) student.getSerializableExtra("IntentData")).getAttendanceType());

        AttendanceActivity manual = Robolectric.buildActivity(AttendanceActivity.class, openModule(SkipActivityUtil.MANUAL_ATTENDANCE)).create().get();
        assertEquals(AttendanceManualStudentActivity.class.getName(), TestBackend.started(manual).getComponent().getClassName());

        AttendanceActivity menu = Robolectric.buildActivity(AttendanceActivity.class, openModule(SkipActivityUtil.SCHOOL_ATTENDANCE)).setup().get();
        // A parent still sees the school module's menu, but without the teacher section.
        assertEquals(View.GONE, menu.findViewById(R.id.attendance_teacher_att_layout).getVisibility());
    }

    @Test
    public void typeFourUserHasNoManualAttendance() throws Exception {
        // This seed account gets no manual attendance: no screen is started, and the toast reports
        // the missing permission.
        login("13800000005");
        AttendanceActivity manual = Robolectric.buildActivity(AttendanceActivity.class, openModule(SkipActivityUtil.MANUAL_ATTENDANCE)).create().get();
        // TestBackend.started returns null here because the screen started nothing.
        assertNull(TestBackend.started(manual));
        assertEquals("无权限查看", ShadowToast.getTextOfLatestToast());
    }
}
