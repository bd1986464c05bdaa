/*
 * Hub screen for the attendance modules. It reads the current identity, shows entries for normal,
 * dorm, manual, moving and teacher attendance, and opens the matching screen when one is tapped.
 * onCreate can skip the UI entirely: an int extra "IntentData" of 1, 2 or 3 launches normal, dorm
 * or manual attendance directly and then finishes. Each launcher switches on user_type, records
 * module use through NetworkRequest.recordUserModule with that entry's code, then starts an
 * activity with a typed intent payload. Unhandled types get a no-permission message instead.
 * initLayout must run before updateLayout, which shows or hides entries by role and flavor and is
 * rerun whenever the identity changes.
 */
package garneRio.EduYunClient.plugin.plugin_attendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityMsgUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingNewAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics.ClassroomStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherDailyAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherMovingAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherNomalAttendanceActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.IdentityMsgBannerView;

public class AttendanceActivity extends BaseTitleActivity implements IdentityMsgBannerView.onIdentityMsgBannerViewListener{
    /**
     * Current identity, replaced by onIdentityChange and read by every launcher, so routing
     * follows the latest identity.
     */
    private IdentityBean mIdentityBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        // A missing extra defaults to 0, which takes the normal UI path.
        int dataid = getIntent().getIntExtra("IntentData",0);
        switch (dataid){
            case 1:
                normalAtt();
                // Finishing right after starting the target keeps this hub off the back stack.
                // Because finish is called inside onCreate, Android skips onStart, so the banner
                // view, which is never looked up on this path, is not touched.
                finish();
                break;
            case 2:
                dormAtt();
                finish();
                break;
            case 3:
                manualAtt();
                finish();
                break;
            default:
                // The layout must be inflated before initLayout looks up views, and initLayout
                // must run before updateLayout, which uses the views it stores.
                setContentView(R.layout.activity_attendance);
                initLayout();
                updateLayout();
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes unread counts each time the screen becomes visible. The counts come back
        // through onIdentityMsgBannerViewModuleUnreadCount.
        mBannerView.updateMsg();
    }

    private IdentityMsgBannerView mBannerView;
    /**
     * Sets the teacher section and the statistics entry both visible and gone depending on the
     * case, so rerunning it for an identity with a different role restores or hides them
     * correctly.
     */
    private void updateLayout() {
        // In this flavor the moving and manual-edit entries are hidden for every role.
        if (EduYunClientApp.isGaoxinshixiao()) {
            findViewById(R.id.attendance_moving).setVisibility(View.GONE);
            findViewById(R.id.attendance_edit).setVisibility(View.GONE);
        }
        // Types 0 and 4 see the teacher section. Every other type has it hidden.
        switch (mIdentityBean.user_type){
            case 0:
            case 4:
                mTeacherLayout.setVisibility(View.VISIBLE);
                if (EduYunClientApp.isGaoxinshixiao()) {
                    findViewById(R.id.attendance_teacher_moving).setVisibility(View.GONE);
                    findViewById(R.id.attendance_teacher_edit).setVisibility(View.GONE);
                }
                // The classroom statistics entry appears only when has_classcheck is non-zero.
                // classroomStatistical repeats the same check.
                if (mIdentityBean.has_classcheck != 0) {
                    mStatisticalLayout.setVisibility(View.VISIBLE);
                } else {
                    mStatisticalLayout.setVisibility(View.GONE);
                }
                break;
            default:
                mTeacherLayout.setVisibility(View.GONE);
                break;
        }
        String school_name = mIdentityBean.getShowName();
        // Falls back to a fixed title when the identity has no display name.
        if (TextUtils.isEmpty(school_name)) {
            school_name = "校园考勤";
        }
        setTitleMiddle(school_name);
        mBannerView.updateClassName();

    }

    private View usualMsgFlag;
    private View dormMsgFlag;
    private View manualMsgFlag;
    /**
     * Looks up views, wires each entry to the shared click listener, and stores the teacher
     * section and statistics views for updateLayout.
     */
    private void initLayout() {
        mBannerView = (IdentityMsgBannerView) findViewById(R.id.attendance_banner_view);
        mBannerView.setParam(2,this, this);
        findViewById(R.id.attendance_usual).setOnClickListener(mUnDoubleClickListener);
        View dormLayout =findViewById(R.id.attendance_dorm);
        // In this flavor the dorm entry is hidden and gets no click listener, so it cannot be
        // tapped.
        if (EduYunClientApp.isGaoxinshixiao()) {
            dormLayout.setVisibility(View.GONE);
        } else {
            dormLayout.setVisibility(View.VISIBLE);
            dormLayout.setOnClickListener(mUnDoubleClickListener);
        }

        findViewById(R.id.attendance_edit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.attendance_moving).setOnClickListener(mUnDoubleClickListener);

        mTeacherLayout = findViewById(R.id.attendance_teacher_att_layout);
        findViewById(R.id.attendance_teacher_usual).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.attendance_teacher_moving).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.attendance_teacher_edit).setOnClickListener(mUnDoubleClickListener);
        mStatisticalLayout = findViewById(R.id.attendance_teacher_class_statistical);
        mStatisticalLayout.setOnClickListener(mUnDoubleClickListener);

        // Unread-dot views toggled by the banner callbacks at the end of the class.
        usualMsgFlag = findViewById(R.id.attendance_usual_msg_flag);
        dormMsgFlag = findViewById(R.id.attendance_dorm_msg_flag);
        manualMsgFlag = findViewById(R.id.attendance_edit_msg_flag);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Routes each click by view id to its launcher. Ids without a case are ignored.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.attendance_usual:
                        normalAtt();
                        break;
                    case R.id.attendance_dorm:
                        dormAtt();
                        break;
                    case R.id.attendance_edit:
                        manualAtt();
                        break;
                    case R.id.attendance_moving:
                        movingAtt();
                        break;
                    case R.id.attendance_teacher_class_statistical:
                        classroomStatistical();
                        break;
                    case R.id.attendance_teacher_edit:
                        teacherRoutineAtt();
                        break;
                    case R.id.attendance_teacher_moving:
                        teacherMovingAtt();
                        break;
                    case R.id.attendance_teacher_usual:
                        teacherNomalAtt();
                        break;
                }
            }
        };
    }



    private View mStatisticalLayout;
    private View mTeacherLayout;

    //普通考勤
    private void normalAtt(){
        // user_type 0 opens the admin view and 1 or 2 opens the student view, both with payload
        // type 1. Any other type only gets the no-permission message.
        switch (mIdentityBean.user_type){
            case 0:
                // Usage is recorded before the screen starts, with the same code in both role
                // branches.
                NetworkRequest.recordUserModule(this,0x0D);
                Intent adminintent = new Intent(AttendanceActivity.this,AttendanceAdminActivity.class);
                adminintent.putExtra("IntentData",new AttendanceBaseIntentData(1));
                startActivity(adminintent);
                break;
            case 1:
            case 2:
                NetworkRequest.recordUserModule(this,0x0D);
                Intent stuintent = new Intent(AttendanceActivity.this, AttendanceStudentActivity.class);
                stuintent.putExtra("IntentData",new AttendacneStuIntentData(1));
                startActivity(stuintent);
                break;
            default:
                pointOut();
                break;
        }

    }
    //住宿考勤
    private void dormAtt(){
        // Same role routing as normalAtt, with payload type 2 and its own module code.
        switch (mIdentityBean.user_type){
            case 0:
                NetworkRequest.recordUserModule(this,0x03EC);
                Intent adminintent = new Intent(AttendanceActivity.this,AttendanceAdminActivity.class);
                adminintent.putExtra("IntentData",new AttendanceBaseIntentData(2));
                startActivity(adminintent);
                break;
            case 1:
            case 2:
                NetworkRequest.recordUserModule(this,0x03EC);
                Intent stuintent = new Intent(AttendanceActivity.this, AttendanceStudentActivity.class);
                stuintent.putExtra("IntentData",new AttendacneStuIntentData(2));
                startActivity(stuintent);
                break;
            default:
                pointOut();
                break;
        }
    }
    private void manualAtt() {
        // Neither target receives an intent payload, unlike the other entries. Type 0 opens the
        // statistics screen and types 1 or 2 open the student screen.
        switch (mIdentityBean.user_type){
            case 0:
                NetworkRequest.recordUserModule(this,10);
                Intent adminintent = new Intent(AttendanceActivity.this, AttendanceManualStatisticsActivity.class);
                startActivity(adminintent);
                break;
            case 1:
            case 2:
                NetworkRequest.recordUserModule(this,10);
                Intent stuintent = new Intent(AttendanceActivity.this, AttendanceManualStudentActivity.class);
                startActivity(stuintent);
                break;
            default:
                pointOut();
                break;
        }
    }
    //走读考勤
    private void movingAtt(){
        // For type 0 the payload carries type 4, the school id and select_type STUDENT_GO_CLASS.
        // Types 1 and 2 get the parent/admin moving screen with a student payload of type 4.
        switch (mIdentityBean.user_type){
            case 0:
                NetworkRequest.recordUserModule(this,0x03EB);
                Intent intent = new Intent(AttendanceActivity.this, MovingNewAttendanceActivity.class);
                AttendanceAdminIntentData data  = new  AttendanceAdminIntentData(4,mIdentityBean.school_id);
                data.select_type = AttendanceAdminIntentData.STUDENT_GO_CLASS;
                intent.putExtra("IntentData",data);
                startActivity(intent);
                break;
            case 1:
            case 2:
                NetworkRequest.recordUserModule(this, 0x03EB);
                Intent stuintent = new Intent(AttendanceActivity.this, MovingAttendanceParentAdminActivity.class);
                stuintent.putExtra("IntentData", new AttendacneStuIntentData(4));
                startActivity(stuintent);
                break;
            default:
                pointOut();
                break;
        }
    }

    private void teacherNomalAtt(){
        // Only user_type 4 and 0 are handled. Type 4 opens its own view with the current uid added
        // to the payload, and type 0 opens the daily view with payload type 5 and the school id
        // only.
        switch (mIdentityBean.user_type){
            case 4:
                NetworkRequest.recordUserModule(this,0x03ED);
                Intent adminintent = new Intent(AttendanceActivity.this, TeacherNomalAttendanceActivity.class);
                adminintent.putExtra("IntentData",new AttendanceAdminIntentData(5,mIdentityBean.school_id, BaseData.getInstance(this).uid));
                startActivity(adminintent);
                break;
            case 0:
                NetworkRequest.recordUserModule(this,0x03ED);
                Intent intent = new Intent(AttendanceActivity.this, TeacherDailyAttendanceActivity.class);
                intent.putExtra("IntentData",new AttendanceAdminIntentData(5,mIdentityBean.school_id));
                startActivity( intent);
                break;
            default:
                pointOut();
                break;
        }

    }
    private void teacherMovingAtt(){
        // Payload type 6 is used in both branches. Type 4 again adds the uid, and for type 0 the
        // moving admin screen is given select_type TEACHER_GO_CLASS.
        switch (mIdentityBean.user_type){
            case 4:
                NetworkRequest.recordUserModule(this,0x03EE);
                Intent adminintent = new Intent(AttendanceActivity.this, TeacherMovingAttendanceActivity.class);
                adminintent.putExtra("IntentData",new AttendanceAdminIntentData(6,mIdentityBean.school_id,BaseData.getInstance(this).uid));
                startActivity(adminintent);
                break;
            case 0:
                NetworkRequest.recordUserModule(this,0x03EE);
                Intent intent = new Intent(AttendanceActivity.this, MovingAttendanceAdminActivity.class);
                AttendanceAdminIntentData data = new  AttendanceAdminIntentData(6,mIdentityBean.school_id);
                data.select_type = AttendanceAdminIntentData.TEACHER_GO_CLASS;
                intent.putExtra("IntentData",data);
                startActivity(intent);
                break;
            default:
                pointOut();
                break;
        }

    }

    private void teacherRoutineAtt(){
        // Reuses the moving screens. Type 4 sends payload type 7 with the uid, while type 0 sends
        // type 6 and selects the routine view through select_type ROUTINE, which is what separates
        // it from teacherMovingAtt.
        switch (mIdentityBean.user_type){
            case 4:
                NetworkRequest.recordUserModule(this,0x03EF);
                Intent adminintent = new Intent(AttendanceActivity.this, TeacherMovingAttendanceActivity.class);
                adminintent.putExtra("IntentData",new AttendanceAdminIntentData(7,mIdentityBean.school_id,BaseData.getInstance(this).uid));
                startActivity(adminintent);
                break;
            case 0:
                NetworkRequest.recordUserModule(this,0x03EF);
                Intent intent = new Intent(AttendanceActivity.this, MovingAttendanceAdminActivity.class);
                AttendanceAdminIntentData data = new  AttendanceAdminIntentData(6,mIdentityBean.school_id);
                data.select_type = AttendanceAdminIntentData.ROUTINE;
                intent.putExtra("IntentData",data);
                startActivity(intent);
                break;
            default:
                pointOut();
                break;
        }

    }

    private void classroomStatistical() {
        // Does nothing, not even the no-permission message, when has_classcheck is 0.
        if ( mIdentityBean.has_classcheck != 0){
            NetworkRequest.recordUserModule(this,0x03F0);
            Intent intent = new Intent(AttendanceActivity.this, ClassroomStatisticsActivity.class);
            startActivity(intent);
        }
    }

    private void pointOut(){
        // Shared fallback for every role that a launcher does not handle.
        showMessage(IDENTITY_NO_POWER);
    }

    @Override
    public void onIdentityChange(IdentityBean identityBean) {
        super.onIdentityChange(identityBean);
        // Keeps the local identity in step before updateLayout redraws the role-dependent entries,
        // the title and the banner class name.
        mIdentityBean = identityBean;
        updateLayout();
    }

    @Override
    public void onIdentityMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult countResult) {
        // A dot shows only for a count above 0. INVISIBLE rather than GONE keeps each dot's space,
        // so entries do not shift when counts change.
        usualMsgFlag.setVisibility(countResult.daily > 0 ? View.VISIBLE : View.INVISIBLE);
        dormMsgFlag.setVisibility(countResult.room>0 ? View.VISIBLE : View.INVISIBLE);
        manualMsgFlag.setVisibility(countResult.manual>0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onIdentityMsgBannerViewUnreadClear() {
        // Hides all three dots at once, keeping their space just like a zero count does.
        usualMsgFlag.setVisibility(View.INVISIBLE);
        dormMsgFlag.setVisibility(View.INVISIBLE);
        manualMsgFlag.setVisibility(View.INVISIBLE);
    }
}
