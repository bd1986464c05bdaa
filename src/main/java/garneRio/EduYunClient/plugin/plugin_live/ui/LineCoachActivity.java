/*
 * Drives the live-lesson hub screen, whose rows and button change with the signed-in user's
 * teacher certification state. onCreate binds the views and starts a TCP request; the grade, phase
 * and subject lists it returns are written into local database tables. Each onResume fetches the
 * teacher detail again, keeps a copy in entity and auth_status, saves teacher_id, popup_status and
 * status to shared preferences, and picks one of four layouts by status. Clicks are routed by view
 * id, and the certification branches fill the static Common.authEntity from server or local data
 * before opening the next screen. Several click branches read entity, so they depend on a detail
 * response having arrived.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.AttentionTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyOrderActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.SelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AuthFailureActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AutherizedPassActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAutherizedActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.AuditionVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveListUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class LineCoachActivity extends BaseTitleActivity {
    private RelativeLayout mRl_attention_teacher;
    private RelativeLayout mRl_my_course;
    private RelativeLayout mRl_my_order;
    private RelativeLayout mRl_publish_course;
    private RelativeLayout mRl_teach_center;
    private RelativeLayout mLl_authentication;
    private RelativeLayout mRl_audition_video;
    private TextView mAuthent_tv;
    private RelativeLayout mRl_withdraw_deposit;
    /**
     * Copy of the last teacher detail returned by initData. It is null until the first successful
     * response. It is read by the click handlers and by clearAuth, InitLocalData and InitFailData.
     */
    private TeacherDetailEntity entity;
    /**
     * Status from the last detail response, used to route clicks on the certification row. It
     * keeps its default 0 until a response arrives.
     */
    private int auth_status;
    /**
     * Database helpers obtained in onCreate. The getLiveResource callback rewrites their tables
     * from the server lists.
     */
    private GradeDBImpl gradeDB;
    private SubjectDBImpl subjectDB;
    private PhaseDBImpl phaseDB;
    /**
     * Teacher id read back from the "teacher" preferences each time the publish or teaching-center
     * row is clicked, not taken from entity.
     */
    private int mTeacher_id;
    private Button mBtn_be_teacher;


    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.line_coach));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_coach);
        // The helpers are fetched before getLiveResource runs, so its callback can write through
        // them.
        gradeDB = GradeDBImpl.getInstance(this);
        subjectDB = SubjectDBImpl.getInstance(this);
        phaseDB = PhaseDBImpl.getInstance(this);
        // Cached grades and subjects are queried here. The server lists are later compared against
        // what LocalDBUtils.getGradeEntities and getSubjectEntities return.
        LocalDBUtils.queryGrades(this);
        LocalDBUtils.querySubjects(this);
        // Views are bound before any request starts, because both callbacks and initData's layout
        // methods change their visibility.
        initView();
        getLiveResource();

    }

    /**
     * Requests the teacher detail for the current uid and applies it to the screen. A loading
     * indicator covers the request and is dismissed as the callback starts. The method runs on
     * every resume.
     */
    private void initData() {
        showLoad();
        TeacherDetailEntity.getTeacherDetail(this,
                BaseData.getInstance(this).uid,
                BaseData.getInstance(this).uid,
                0, 0, 1,
                new OnResultListener<TeacherDetailEntity>() {
                    @Override
                    public void onResult(TeacherDetailEntity teacherDetailEntity, String errMsg) {
                        dismissLoad();
                        // On failure entity and auth_status keep their previous values (null and 0
                        // on first load). The three user rows are enabled and the error text is
                        // shown.
                        if (teacherDetailEntity == null) {
                            mRl_attention_teacher.setEnabled(true);
                            mRl_my_course.setEnabled(true);
                            mRl_my_order.setEnabled(true);
                            showMessage(errMsg);
                        } else {
                            // Kept as a copy made through the copy constructor; the response
                            // object itself is not stored in this class.
                            entity = new TeacherDetailEntity(teacherDetailEntity);
                            auth_status = teacherDetailEntity.status;
                            // These preference values outlive the activity. The publish and
                            // teaching-center clicks read teacher_id back from here at click time.
                            FrameSharePreferenceUtil.saveToSp(LineCoachActivity.this, "teacher", "teacher_id", teacherDetailEntity.teacher_id);
                            FrameSharePreferenceUtil.saveToSp(LineCoachActivity.this, "teacher", "popup_status", teacherDetailEntity.popup_status);
                            FrameSharePreferenceUtil.saveToSp(LineCoachActivity.this, "teacher", "status", teacherDetailEntity.status);
                            // Status selects the layout: 0 in progress, 1 passed, 2 failed, 3
                            // shows only the become-teacher button. Any other value leaves the
                            // views as they were.
                            if (teacherDetailEntity.status == 0) {
                                inAuthentication(teacherDetailEntity);
                            } else if (teacherDetailEntity.status == 1) {
                                passCertification();
                            } else if (teacherDetailEntity.status == 2) {
                                authenticationFailed(teacherDetailEntity);
                            } else if (teacherDetailEntity.status == 3) {
                                commonRule();
                            }
                        }

                    }
                });
    }

    /**
     * Copies the certification fields of the given detail into the shared static
     * Common.authEntity, one field at a time. It edits the existing object in place, so code
     * holding that reference sees the new values. The rs and esp lists are assigned by reference.
     */
    private void initAuthEntity(TeacherDetailEntity teacherDetailEntity) {
        Common.authEntity.uid = BaseData.getInstance(this).uid;
        Common.authEntity.teacher_id = teacherDetailEntity.teacher_id;
        Common.authEntity.IDC_name = teacherDetailEntity.IDC_name;
        Common.authEntity.card_num = teacherDetailEntity.card_num;
        Common.authEntity.card_pic = teacherDetailEntity.card_pic;
        Common.authEntity.education_pic = teacherDetailEntity.education_pic;
        Common.authEntity.subject_id = teacherDetailEntity.subject_id;
        Common.authEntity.phase_id = teacherDetailEntity.phase_id;
        Common.authEntity.grade_ids = teacherDetailEntity.grade_ids;
        Common.authEntity.grade_name = teacherDetailEntity.grade_name;
        Common.authEntity.subject_name = teacherDetailEntity.subject_name;
        Common.authEntity.education = teacherDetailEntity.education;
        Common.authEntity.school = teacherDetailEntity.school;
        Common.authEntity.in_school_begin = teacherDetailEntity.in_school_begin;
        Common.authEntity.in_school_end = teacherDetailEntity.in_school_end;
        Common.authEntity.education_audit_status = teacherDetailEntity.education_audit_status;
        Common.authEntity.education_failure_reason = teacherDetailEntity.education_failure_reason;
        Common.authEntity.education_audit_time = teacherDetailEntity.education_audit_time;
        Common.authEntity.id_audit_status = teacherDetailEntity.id_audit_status;
        Common.authEntity.id_audit_time = teacherDetailEntity.id_audit_time;
        Common.authEntity.id_failure_reason = teacherDetailEntity.id_failure_reason;
        Common.authEntity.agreement = teacherDetailEntity.agreement;
        Common.authEntity.rs = teacherDetailEntity.rs;
        Common.authEntity.esp = teacherDetailEntity.esp;
    }

    /**
     * Resets the shared Common.authEntity to empty strings, zeros and null lists for a fresh
     * application. It keeps the current uid and takes agreement from entity, so entity must
     * already be set.
     */
    public void clearAuth() {
        Common.authEntity.uid = BaseData.getInstance(this).uid;
        Common.authEntity.teacher_id = 0;
        Common.authEntity.IDC_name = "";
        Common.authEntity.card_num = "";
        Common.authEntity.card_pic = "";
        Common.authEntity.education_pic = "";
        Common.authEntity.subject_id = 0;
        Common.authEntity.phase_id = 0;
        Common.authEntity.grade_ids = "";
        Common.authEntity.grade_name = "";
        Common.authEntity.subject_name = "";
        Common.authEntity.education = 0;
        Common.authEntity.school = "";
        Common.authEntity.in_school_begin = "";
        Common.authEntity.in_school_end = "";
        Common.authEntity.education_audit_status = 0;
        Common.authEntity.education_failure_reason = "";
        Common.authEntity.education_audit_time = "";
        Common.authEntity.id_audit_status = 0;
        Common.authEntity.id_audit_time = "";
        Common.authEntity.id_failure_reason = "";
        Common.authEntity.rs = null;
        Common.authEntity.esp = null;
        Common.authEntity.agreement = entity.agreement;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail is refetched first. The three LocalDBUtils queries then use the current uid;
        // InitLocalData and InitFailData later read the auth, education and reward lists from
        // LocalDBUtils.
        initData();
        LocalDBUtils.queryAuths(this, BaseData.getInstance(this).uid);
        LocalDBUtils.queryEdus(this, BaseData.getInstance(this).uid);
        LocalDBUtils.queryRewards(this, BaseData.getInstance(this).uid);
    }

    /**
     * Requests the grade, phase and subject lists with TCP main command 25 and sub command 4, then
     * syncs them into the local tables. The body holds only the uid; for uid 42 the body sent is
     * {"uid":42}.
     */
    private void getLiveResource() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", BaseData.getInstance(this).uid);

            HostImpl.getHostInterface(this).startTcp(this, 25, 4, obj.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result is ignored. A result for another command pair, or one not
                    // marked successful, is also dropped without touching the tables.
                    if (result == null) {
                        return;
                    }
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 4 && result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());

                            // optJSONArray returns null for a missing or non-array key. Each list
                            // is therefore null-checked before use, and in that case becomes an
                            // empty entity list.
                            JSONArray grade_list = obj.optJSONArray("grade_list");
                            JSONArray phase_list = obj.optJSONArray("phase_list");
                            JSONArray fun_list = obj.optJSONArray("fun_list");
                            JSONArray subject_list = obj.optJSONArray("subject_list");
                            List<GradeEntity> mGradeEntities = new ArrayList<>();
                            JSONObject subObj;
                            if (grade_list != null && grade_list.length() > 0) {
                                int size = grade_list.length();
                                for (int i = 0; i < size; i++) {
                                    // Each element is cast to JSONObject. optString and optInt
                                    // give an empty string and 0 for absent keys.
                                    subObj = (JSONObject) grade_list.get(i);
                                    GradeEntity gradeEntity = new GradeEntity();
                                    gradeEntity.name = subObj.optString("name");
                                    gradeEntity.grade_id = subObj.optInt("id");
                                    gradeEntity.phase_id = subObj.optInt("phase_id");
                                    mGradeEntities.add(gradeEntity);
                                }
                            }

                            // The grade table is rewritten only when isGradeEquals reports a
                            // difference: all rows are deleted, then the new list is inserted. For
                            // example, identical two-entry lists cause no write at all.
                            if (!LiveListUtil.isGradeEquals(LocalDBUtils.getGradeEntities(), mGradeEntities)) {
                                gradeDB.execSql("delete  from GradeEntity", null);
                                gradeDB.insert(mGradeEntities);
                            }


                            List<PhaseEntity> mPhaserEntities = new ArrayList<>();
                            if (phase_list != null && phase_list.length() > 0) {
                                int size = phase_list.length();
                                for (int i = 0; i < size; i++) {
                                    subObj = (JSONObject) phase_list.get(i);
                                    PhaseEntity entity = new PhaseEntity();
                                    entity.name = subObj.optString("name");
                                    entity.phase_id = subObj.optInt("id");
                                    mPhaserEntities.add(entity);
                                }
                            }

                            // Unlike grades and subjects, phase rows are deleted and reinserted on
                            // every successful response. An empty or missing phase_list therefore
                            // leaves the table empty.
                            phaseDB.execSql("delete from PhaseEntity", null);
                            phaseDB.insert(mPhaserEntities);


                            List<SubjectEntity> mSubjectEntities = new ArrayList<>();
                            if (subject_list != null && subject_list.length() > 0) {
                                int size = subject_list.length();
                                for (int i = 0; i < size; i++) {
                                    subObj = (JSONObject) subject_list.get(i);
                                    SubjectEntity entity = new SubjectEntity();
                                    entity.name = subObj.optString("name");
                                    entity.subject_id = subObj.optInt("id");
                                    entity.phase_ids = subObj.optString("phase_ids");
                                    mSubjectEntities.add(entity);
                                }
                            }

                            // Same compare-then-replace rule as grades, decided by
                            // isSubjectEquals.
                            if (!LiveListUtil.isSubjectEquals(LocalDBUtils.getSubjectEntities(), mSubjectEntities)) {
                                subjectDB.execSql("delete from SubjectEntity", null);
                                subjectDB.insert(mSubjectEntities);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged. Tables written before the failing
                            // step keep their new content; for example, grades and phases stay
                            // updated if subject parsing throws.
                            e.printStackTrace();
                        }
                    }
                }

            });
        } catch (JSONException e) {
            // Only building the request body can throw here, and in that case the request is never
            // sent.
            e.printStackTrace();
        }
    }

    /**
     * Failed-status layout: publishing is hidden and the certification row shows the failure text.
     * popup_status 2 alone decides whether the teaching-center, audition-video and withdrawal rows
     * appear. The become-teacher button is hidden in both branches.
     */
    private void authenticationFailed(TeacherDetailEntity teacherDetailEntity) {
        mRl_publish_course.setVisibility(View.GONE);
        mLl_authentication.setVisibility(View.VISIBLE);
        if (teacherDetailEntity.popup_status == 2) {
            mRl_teach_center.setVisibility(View.VISIBLE);
            mRl_audition_video.setVisibility(View.VISIBLE);
            mRl_withdraw_deposit.setVisibility(View.VISIBLE);
            mBtn_be_teacher.setVisibility(View.GONE);
        } else {
            mRl_teach_center.setVisibility(View.GONE);
            mRl_audition_video.setVisibility(View.GONE);
            mRl_withdraw_deposit.setVisibility(View.GONE);
            mBtn_be_teacher.setVisibility(View.GONE);
        }
        mAuthent_tv.setText("认证未通过");
    }

    /**
     * Passed layout shows every teacher row and hides the become-teacher button; popup_status
     * plays no part here.
     */
    private void passCertification() {
        mRl_publish_course.setVisibility(View.VISIBLE);
        mRl_teach_center.setVisibility(View.VISIBLE);
        mRl_audition_video.setVisibility(View.VISIBLE);
        mRl_withdraw_deposit.setVisibility(View.VISIBLE);
        mLl_authentication.setVisibility(View.VISIBLE);
        mBtn_be_teacher.setVisibility(View.GONE);
        mAuthent_tv.setText("认证通过");
    }

    /**
     * 控件初始化
     */
    private void initView() {
        //我关注的老师
        mRl_attention_teacher = (RelativeLayout) findViewById(R.id.rl_attention_teacher);
        //我的公开课
        mRl_my_course = (RelativeLayout) findViewById(R.id.rl_my_course);
        //我的订单
        mRl_my_order = (RelativeLayout) findViewById(R.id.rl_my_order);
        //教师发布课程
        mRl_publish_course = (RelativeLayout) findViewById(R.id.rl_publish_course);
        //教学中心
        mRl_teach_center = (RelativeLayout) findViewById(R.id.rl_teach_center);
        //教师认证状态
        mLl_authentication = (RelativeLayout) findViewById(R.id.ll_authentication);
        //试听视频
        mRl_audition_video = (RelativeLayout) findViewById(R.id.rl_audition_video);
        //状态
        mAuthent_tv = (TextView) findViewById(R.id.authent_tv);
        // Withdrawal row and become-teacher button; each status layout shows or hides both.
        mRl_withdraw_deposit = (RelativeLayout) findViewById(R.id.rl_withdraw_deposit);
        mBtn_be_teacher = (Button) findViewById(R.id.btn_be_teacher);

        // All rows share mUnDoubleClickListener, so every click reaches the same handler, which
        // branches on the view id.
        mRl_attention_teacher.setOnClickListener(mUnDoubleClickListener);
        mRl_my_course.setOnClickListener(mUnDoubleClickListener);
        mRl_my_order.setOnClickListener(mUnDoubleClickListener);
        mRl_publish_course.setOnClickListener(mUnDoubleClickListener);
        mRl_teach_center.setOnClickListener(mUnDoubleClickListener);
        mLl_authentication.setOnClickListener(mUnDoubleClickListener);
        mRl_audition_video.setOnClickListener(mUnDoubleClickListener);
        mRl_withdraw_deposit.setOnClickListener(mUnDoubleClickListener);
        mBtn_be_teacher.setOnClickListener(mUnDoubleClickListener);
        mRl_publish_course.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * In-progress layout. It matches authenticationFailed in every visibility rule and differs
     * only in the status text.
     */
    private void inAuthentication(TeacherDetailEntity teacherDetailEntity) {
        mRl_publish_course.setVisibility(View.GONE);
        mLl_authentication.setVisibility(View.VISIBLE);
        if (teacherDetailEntity.popup_status == 2) {
            mRl_teach_center.setVisibility(View.VISIBLE);
            mRl_audition_video.setVisibility(View.VISIBLE);
            mRl_withdraw_deposit.setVisibility(View.VISIBLE);
            mBtn_be_teacher.setVisibility(View.GONE);
        } else {
            mRl_teach_center.setVisibility(View.GONE);
            mRl_audition_video.setVisibility(View.GONE);
            mRl_withdraw_deposit.setVisibility(View.GONE);
            mBtn_be_teacher.setVisibility(View.GONE);
        }
        mAuthent_tv.setText("认证中");
    }

    /**
     * Layout for status 3: every teacher row and the certification row are hidden, and only the
     * become-teacher button shows. The status text is not changed here.
     */
    private void commonRule() {
        mRl_publish_course.setVisibility(View.GONE);
        mRl_teach_center.setVisibility(View.GONE);
        mLl_authentication.setVisibility(View.GONE);
        mRl_audition_video.setVisibility(View.GONE);
        mRl_withdraw_deposit.setVisibility(View.GONE);
        mBtn_be_teacher.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the click handler that branches on the clicked view id. It opens the next screen,
     * passing data taken from entity or from the saved preferences.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_attention_teacher:
                        Intent attention = new Intent(LineCoachActivity.this, AttentionTeacherActivity.class);
                        startActivity(attention);
                        break;
                    case R.id.rl_my_course:
                        Intent myCourse = new Intent(LineCoachActivity.this, MyCouseMainActivity.class);
                        startActivity(myCourse);
                        break;
                    case R.id.rl_my_order:
                        Intent myOder = new Intent(LineCoachActivity.this, MyOrderActivity.class);
                        startActivity(myOder);
                        break;
                    case R.id.rl_publish_course:
                        //教师发布课程
                        mTeacher_id = FrameSharePreferenceUtil.getIntTosp(LineCoachActivity.this, "teacher", "teacher_id");
                        // The id passed is the value saved by the latest successful detail
                        // response, read from preferences at click time.
                        Intent publish = new Intent(LineCoachActivity.this, SelectClassesActivity.class);
                        publish.putExtra("teacher_id", mTeacher_id);
                        startActivity(publish);
                        break;
                    case R.id.rl_teach_center:
                        //教学中心
                        mTeacher_id = FrameSharePreferenceUtil.getIntTosp(LineCoachActivity.this, "teacher", "teacher_id");
                        Intent teach = new Intent(LineCoachActivity.this, EduCenterMainActivity.class);
                        teach.putExtra("teacher_id", mTeacher_id);
                        startActivity(teach);
                        break;
                    case R.id.ll_authentication:
                        /**
                         * 教师认证状态
                         * 0认证中
                         * 1认证通过
                         * 2认证失败
                         */
                        if (auth_status == 0) {
                            // Status 0 opens the in-progress screen with the whole entity. A
                            // status of 3, or any value outside 0 to 2, falls through and the
                            // click does nothing.
                            Intent authentication_status = new Intent(LineCoachActivity.this, PersonalAutherizedActivity.class);
                            authentication_status.putExtra("IntentData", entity);
                            startActivity(authentication_status);
                        } else if (auth_status == 1) {
                            // For a passed teacher, popup_status 1 or 3 opens the pass screen with
                            // the teacher id, video and picture. Any other popup_status first
                            // copies entity into Common.authEntity, then opens the info form.
                            if(entity.popup_status == 1|| entity.popup_status == 3)
                            {
                                Intent authentication_status = new Intent(LineCoachActivity.this, AutherizedPassActivity.class);
                                authentication_status.putExtra("popup_status", entity.popup_status);
                                authentication_status.putExtra("IntentData", entity.teacher_id);
                                authentication_status.putExtra("show_video", entity.show_video);
                                authentication_status.putExtra("pic", entity.show_pic);
                                startActivity(authentication_status);
                            }
                            else
                            {
                                initAuthEntity(entity);
                                Intent authentication_status = new Intent(LineCoachActivity.this, PersonalAuthInfoActivity.class);
                                authentication_status.putExtra("IntentData", entity);
                                startActivity(authentication_status);
                            }
                        } else if (auth_status == 2) {
                            // For a failed teacher, InitFailData prepares Common.authEntity in
                            // both branches. popup_failed_status 1 opens the failure screen; any
                            // other value opens the info form.
                            if(entity.popup_failed_status==1)
                            {
                                InitFailData();
                                Intent authentication_status = new Intent(LineCoachActivity.this, AuthFailureActivity.class);
                                authentication_status.putExtra("IntentData", entity);
                                startActivity(authentication_status);
                            }
                            else
                            {
                                InitFailData();
                                Intent authentication_status = new Intent(LineCoachActivity.this, PersonalAuthInfoActivity.class);
                                authentication_status.putExtra("IntentData", entity);
                                startActivity(authentication_status);
                            }
                        }
                        break;
                    case R.id.rl_audition_video:
                        //试听视频
                        Intent audition_status = new Intent(LineCoachActivity.this, AuditionVideoActivity.class);
                        // Reads entity directly, so this row needs a detail response to have
                        // arrived.
                        audition_status.putExtra("IntentData", entity.teacher_id);
                        audition_status.putExtra("show_video", entity.show_video);
                        startActivity(audition_status);
                        break;
                    case R.id.rl_withdraw_deposit:
                        //提现
                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                        // Without a detail response the url keeps its default, and only the title
                        // and the hidden-left flag are set.
                        if (entity != null) {
                            intentData.url = entity.withdraw_url;
                        }
                        intentData.title = "提现";
                        intentData.hide_left = true;
                        WebViewActivity.webActivity(LineCoachActivity.this, intentData);
                        break;
                    case R.id.btn_be_teacher:
                        //成为老师
                        Intent authentication_status = new Intent(LineCoachActivity.this, PersonalAuthInfoActivity.class);
                        // Fills Common.authEntity from local data, or blanks it, before the info
                        // form opens. entity is passed as the extra in either case.
                        InitLocalData();
                        authentication_status.putExtra("IntentData", entity);
                        startActivity(authentication_status);
                        break;
                }
            }
        };
    }

    /**
     * Prepares Common.authEntity for a new application. If a local auth record exists, the first
     * one replaces the shared reference, takes the agreement from entity, and takes the local
     * education and reward lists when they are non-empty. Otherwise clearAuth blanks it. Unlike
     * initAuthEntity, this swaps the object rather than editing it.
     */
    private void InitLocalData() {
        List<TeacherDetailEntity> mLists = LocalDBUtils.getAuthEntities();
        List<EducationSpResult> mEduLists = LocalDBUtils.getEduEntities();
        List<RewardResult> mRewLists = LocalDBUtils.getRewardEntities();
        if (!ListUtil.isEmpty(mLists)) {
            Common.authEntity = mLists.get(0);
            Common.authEntity.agreement=entity.agreement;
            if (!ListUtil.isEmpty(mEduLists)) {
                Common.authEntity.esp = mEduLists;
            }
            if (!ListUtil.isEmpty(mRewLists)) {
                Common.authEntity.rs = mRewLists;
            }
        } else {
            clearAuth();
        }
    }

    /**
     * Works like InitLocalData but for a failed application. If the local education or reward list
     * is empty, it falls back to entity's esp or rs when present. With no local auth record, the
     * server entity is copied in through initAuthEntity instead of being blanked.
     */
    private void InitFailData() {
        List<TeacherDetailEntity> mLists = LocalDBUtils.getAuthEntities();
        List<EducationSpResult> mEduLists = LocalDBUtils.getEduEntities();
        List<RewardResult> mRewLists = LocalDBUtils.getRewardEntities();
        if (!ListUtil.isEmpty(mLists)) {
            Common.authEntity = mLists.get(0);
            Common.authEntity.agreement=entity.agreement;
            if (!ListUtil.isEmpty(mEduLists)) {
                Common.authEntity.esp = mEduLists;
            } else {
                if (entity != null && entity.esp != null)
                    Common.authEntity.esp = entity.esp;
            }
            if (!ListUtil.isEmpty(mRewLists)) {
                Common.authEntity.rs = mRewLists;
            }
            else {
                if (entity != null && entity.rs != null)
                    Common.authEntity.rs = entity.rs;
            }
        } else {
            initAuthEntity(entity);
        }
    }
}
