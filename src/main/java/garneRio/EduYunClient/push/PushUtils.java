/*
 * Picks and starts the detail screen for a push from a parsed PushInfoEntity. goPushDetailActivity
 * maps msgType to a target activity class and to the extra key under which the whole entity is
 * passed on. isAppRunning lets a caller check whether the home screen exists before deciding how
 * to open a push.
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Opens the detail screen of a push message. Its msgType is the module it comes from, numbered as
 * the home modules are: 2 notice, 10 manual attendance, 11 homework, 19 school activity, 25 dorm
 * and 26 daily attendance, 40 office form, 51 teacher leave.
 */
public class PushUtils {

    /**
     * The app is running when its home screen is alive.
     */
    public static boolean isAppRunning(Context context) {
        // True only while ActivityListUtil finds a HomeFragmentActivity; other live screens of the
        // app do not count.
        return ActivityListUtil.isActivityExists(context, HomeFragmentActivity.class);
    }

    public static void goPushDetailActivity(Activity activity, PushInfoEntity entity) {
        Class<?> target;
        // Most targets get the entity under INTENT_DATA_PUSH; only homework (11) switches to
        // INTENT_DATA below.
        String key = BaseActivity.INTENT_DATA_PUSH;
        switch (entity.msgType) {
            case 2:
                target = EduNoticeDetailActivity.class;
                break;
            case 10:
                // identityType 1 or 2 opens the per-student screen, and every other identity type
                // opens the statistics screen; e.g. identityType 3 goes to
                // AttendanceManualStatisticsActivity.
                target = entity.identityType == 1 || entity.identityType == 2
                        ? AttendanceManualStudentActivity.class : AttendanceManualStatisticsActivity.class;
                break;
            case 11:
                target = HomeworkDetailActivity.class;
                key = BaseActivity.INTENT_DATA;
                break;
            case 19:
                target = SchoolActivitiesDetailsActivity.class;
                break;
            case 25:
            case 26:
                target = AttendanceStudentActivity.class;
                break;
            case 40:
                target = SchoolOADatailyActivity.class;
                break;
            case 51:
                target = TeacherLeaveDetailActivity.class;
                break;
            // An unknown msgType, including 0, starts nothing and returns without any message.
            default:
                return;
        }
        Intent intent = new Intent(activity, target);
        // The whole entity goes as one Serializable extra, so all its fields (originalID,
        // uid_child, identityType and the rest) reach the target together.
        intent.putExtra(key, entity);
        activity.startActivity(intent);
    }
}
