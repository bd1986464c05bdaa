/*
 * Shows one lesson-change request and, when the item's type is 0, lets the user pick a replacement
 * and approve or reject it. The item comes in through the "IntentData" extra. onCreate sets up the
 * views for the item's type and request_type, then fetches the full detail; onRequest stores it
 * and initData fills the text and builds qdata. Pickers opened from the click listener report back
 * through onActivityResult, which edits mLessonDetail and qdata in place. checkLessonChange
 * validates the choice and sends the audit, and onResult refreshes the list and closes on success.
 * Two flags keep the detail fetch and the audit call from overlapping.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyListBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectSubjectIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassDateUtil;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Acts as its own listener twice: the detail fetch reports to onRequest and the audit call reports
 * to onResult.
 */
public class SwitchClassReplaceDetailActivity extends BaseTitleActivity implements OnNetRequestListener<LessonChangeApplyDetail>, onRequestListener {
    private TextView beginTime;
    private TextView lastWeek;//上次调课
    private TextView formerCourse;
    private TextView formerContent;
    private TextView changeTeacher;
    private TextView changeCourse;
    private TextView lessonRemark;//申请事由
    private TextView examineRemark;//调课审核
    /**
     * The list item from the intent; its type and request_type choose the layout in initView and
     * the branch taken in almost every method below.
     */
    private LessonChangeApplyListBean.LessonChangeApply mLesson;
    private EditText examineEdit;
    private TextView examineEditNum;
    /**
     * Null until a detail fetch succeeds; each picker launch and the audit path check it first,
     * and onActivityResult relies on those checks.
     */
    private LessonChangeApplyDetail mLessonDetail;
    private ScrollView mScroll;
    /**
     * Used both for the type 1 teacher picker and for the type 2/3 slot or classroom picker;
     * onActivityResult tells them apart by request_type.
     */
    private final static int REQUEST_CODE_TEACHER = 1;
    private final static int REQUEST_CODE_COURSE = 2;
    /**
     * True while the detail fetch is in flight; onRequest clears it whether the fetch succeeded or
     * not.
     */
    private boolean mDetailRequest = false;
    /**
     * Set just before the audit call and cleared in onResult, so taps in between only show a wait
     * message.
     */
    private boolean mRequest = false;//审核请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this item there is nothing to show or fetch, so the activity finishes before
        // inflating the layout; initView would dereference it.
        mLesson = (LessonChangeApplyListBean.LessonChangeApply) getIntent().getSerializableExtra("IntentData");
        if (mLesson == null) {
            showMessage("data null");
            finish();
            return;
        }
        // initView needs both the inflated layout and mLesson, and the fetch comes last so the
        // views exist when onRequest fills them.
        setContentView(R.layout.activity_switch_class_replace_detail);
        initView();
        requestDetail();
    }

    private void requestDetail() {
        showLoad();
        mDetailRequest = true;
        // The result arrives asynchronously in onRequest, which dismisses the loader and clears
        // the flag set above.
        LessonChangeApplyDetail.requestLessonChangeDetail(this, mLesson.request_id, this);
    }

    private void initView() {
        //设置标题和必要项
        mScroll = (ScrollView) findViewById(R.id.switchingclass_scrollview);
        TextView typeTitle = (TextView) findViewById(R.id.tv_switchingclass_type_title);
        TextView formerTitle;
        TextView currentTitle;
        beginTime = (TextView) findViewById(R.id.tv_startdata);
        View lastWeekLayout = findViewById(R.id.layout_lastweek);
        lastWeek = (TextView) findViewById(R.id.tv_lastweek);
        formerTitle = (TextView) findViewById(R.id.tv_former_label);
        formerContent = (TextView) findViewById(R.id.tv_former_content);
        formerCourse = (TextView) findViewById(R.id.tv_former_course);
        currentTitle = (TextView) findViewById(R.id.tv_change_teacher_label);
        changeTeacher = (TextView) findViewById(R.id.tv_change_teacher);
        changeCourse = (TextView) findViewById(R.id.tv_change_course);
        lessonRemark = (TextView) findViewById(R.id.tv_switchingclass_remark);
        examineRemark = (TextView) findViewById(R.id.tv_switchingclass_examine);
        findViewById(R.id.layout_former_course).setOnClickListener(mUnDoubleClickListener);
        View examineLayout = findViewById(R.id.switchclass_examine_layout);
        View changeCourseLayout = findViewById(R.id.layout_change_course);
        // Type 0 is the editable branch: teacher and course rows become clickable, the audit
        // buttons show, and an edit box replaces the read-only audit text. examineEdit is assigned
        // only here, and checkLessonChange is reached only from the buttons wired here.
        if(mLesson.type == 0) {
            findViewById(R.id.layout_change_teacher).setOnClickListener(mUnDoubleClickListener);
            changeCourseLayout.setOnClickListener(mUnDoubleClickListener);
            findViewById(R.id.iv_change_teacher).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_change_course).setVisibility(View.VISIBLE);
            examineLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.switchclass_detail_disagree).setOnClickListener(mUnDoubleClickListener);
            findViewById(R.id.switchclass_detail_agree).setOnClickListener(mUnDoubleClickListener);
            findViewById(R.id.layout_switchingclass_examine).setVisibility(View.GONE);
            findViewById(R.id.layout_eidt_switchingclass_examine).setVisibility(View.VISIBLE);
            examineEdit = (EditText) findViewById(R.id.eidt_switchingclass_examine);
            examineEditNum = (TextView) findViewById(R.id.eidt_switchingclass_examine_num);
            MTextUtil.wipe_Emoji(examineEdit);
            MTextUtil.wipe_Space(examineEdit);
            examineEdit.addTextChangedListener(new MTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Counter text is the current length over a fixed 100, e.g. 12 characters
                    // shows "12/100".
                    examineEditNum.setText(String.format(Locale.getDefault(),"%d/100",s.length()));
                }
            });
        }else{
            // Read-only branch: only request_type 2 keeps the teacher row clickable, and that path
            // uses startActivity, so nothing comes back.
            examineLayout.setVisibility(View.GONE);
            if(mLesson.request_type == 2) {
                findViewById(R.id.iv_change_teacher).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_change_teacher).setOnClickListener(mUnDoubleClickListener);
            }else{
                findViewById(R.id.iv_change_teacher).setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.iv_change_course).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_switchingclass_examine).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_eidt_switchingclass_examine).setVisibility(View.GONE);
        }
        // Sets the labels and shows the last-week and change-course rows only for request_type 1;
        // any value outside 1 to 3 throws an Error out of onCreate.
        switch (mLesson.request_type) {
            case 1:
                typeTitle.setText("教师代课调课");
                lastWeekLayout.setVisibility(View.VISIBLE);
                formerTitle.setText("原教师");
                currentTitle.setText("代课教师");
                changeCourseLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                typeTitle.setText("常规课对换调课");
                lastWeekLayout.setVisibility(View.GONE);
                formerTitle.setText("班级");
                currentTitle.setText("调课课程");
                changeCourseLayout.setVisibility(View.GONE);
                break;
            case 3:
                typeTitle.setText("走班课课程调整");
                lastWeekLayout.setVisibility(View.GONE);
                formerTitle.setText("原教室");
                currentTitle.setText("调课教室时间");
                changeCourseLayout.setVisibility(View.GONE);
                break;
            default:
                throw new Error("invalid type");
        }
    }

    /**
     * Called only from onRequest with a fetched detail, so qdata stays null until then; every
     * later use of qdata sits behind a mLessonDetail null check. Type 1 fills teacher, subject and
     * last week, while types 2 and 3 show filter_name in the teacher row.
     */
    private void initData() {
        if (mLessonDetail == null) return;
        qdata = new SelectRequestData(mLessonDetail);//请求的数据
        beginTime.setText(mLessonDetail.begin_date);
        formerContent.setText(mLessonDetail.original_obj);
        formerCourse.setText(mLessonDetail.original_course);
        switch (mLesson.request_type) {
            case 1:
                lastWeek.setText(String.valueOf(mLessonDetail.last_week));
                changeTeacher.setText(mLessonDetail.teacher_name);
                changeCourse.setText(mLessonDetail.study_name);
                break;
            case 2:
                changeTeacher.setText(mLessonDetail.filter_name);
                break;
            case 3:
                changeTeacher.setText(mLessonDetail.filter_name);
                break;
        }
        lessonRemark.setText(mLessonDetail.apply_reason);
        // Type 0 uses the edit box for the audit remark, so the stored remark is shown only in the
        // read-only layout.
        if (mLesson.type != 0) {
            examineRemark.setText(mLessonDetail.audit_remark);
        }
    }


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("调课申请");
    }


    /**
     * Created in initData and kept across picker visits: the type 2/3 results write their
     * selections here, and the next launch sends them back to the picker.
     */
    private SelectRequestData qdata;//提交申请需要的数据

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data change nothing.
        if (resultCode == RESULT_OK && data != null)
            switch (requestCode) {
                case REQUEST_CODE_COURSE:
                    //修改科目
                    SDEnum subject = (SDEnum) data.getSerializableExtra("IntentData");
                    if (subject != null) {
                        mLessonDetail.study_id = (int) subject.id;
                        mLessonDetail.study_name = subject.name;
                        mLessonDetail.now_study_id = mLessonDetail.study_id;
                        changeCourse.setText(mLessonDetail.study_name);
                    }
                    break;
                case REQUEST_CODE_TEACHER:
                    switch (mLesson.request_type) {
                        case 1:
                            // A chosen teacher replaces teacher and subject together, so
                            // now_teacher_uid and now_study_id, the two fields the type 1 check
                            // tests for zero, are both set. The optional now entry is updated too
                            // when present.
                            LessonChangeTeacherBean.LessonChangeTeacher teacher = (LessonChangeTeacherBean.LessonChangeTeacher) data.getSerializableExtra("IntentData");
                            if (teacher != null) {
                                mLessonDetail.teacehr_uid = teacher.id;
                                mLessonDetail.teacher_name = teacher.name;
                                mLessonDetail.now_teacher_uid = teacher.id;
                                changeTeacher.setText(mLessonDetail.teacher_name);
                                mLessonDetail.study_id = teacher.study_id;
                                mLessonDetail.study_name = teacher.study_name;
                                mLessonDetail.now_study_id = mLessonDetail.study_id;
                                changeCourse.setText(mLessonDetail.study_name);
                                if (mLessonDetail.now != null){
                                    mLessonDetail.now.teacher_uid = teacher.id;
                                    mLessonDetail.now.study_id = teacher.study_id;
                                }
                            }
                            break;
                        case 2: {
                            SelectResultData result = (SelectResultData) data.getSerializableExtra("IntentData");
                            if (result != null) {
                                boolean isSource = true;//是不是原始数据
                                // The label is week segment name, weekday, class hour name and
                                // subject show name. The now entry is created on demand because
                                // the type 2 approval check reads its date and class_hour.
                                if (RuleAndWalkingClassActivity.IfResultIsNull(isSource, result)) {
                                    changeTeacher.setText(String.format(Locale.getDefault(),
                                            "%s%s%s%s",
                                            result.changeSdEnum_sepWeek.name,
                                            SwitchClassDateUtil.getWeekStr(result.ChangeTable_subject.week),
                                            result.changeTimeTable_class_hour.class_hour_name,//课时
                                            result.ChangeTable_subject.show_name));
                                    if (mLessonDetail.now == null)
                                        mLessonDetail.now = new ChoseTimeTable();
                                    mLessonDetail.now.study_id = result.ChangeTable_subject.study_id;
                                    mLessonDetail.now.class_hour = result.changeTimeTable_class_hour.class_hour;
                                    mLessonDetail.now.date = result.ChangeTable_subject.date;
                                }
                                //扩展数据
                                qdata.choseTimeTables = result.choseTimeTables;
                                qdata.changeSdEnum_classdata = result.changeSdEnum_classdata;
                                qdata.changeSdEnum_sepWeek = result.changeSdEnum_sepWeek;
                            }
                        }
                        break;
                        case 3: {
                            SelectResultData result = (SelectResultData) data.getSerializableExtra("IntentData");
                            if (result != null) {
                                // The label is classroom, week segment, weekday and class hour
                                // name. The now entry gets classroom, date, class hour and
                                // moving_id, and the classroom id is cast to int.
                                if (RuleAndWalkingClassActivity.IfResultIsNull(false, result)) {
                                    changeTeacher.setText(String.format(Locale.getDefault(),
                                            "%s%s%s%s",
                                            result.changeSdEnum_classdata.name,
                                            result.changeSdEnum_sepWeek.name,
                                            SwitchClassDateUtil.getWeekStr(result.ChangeTable_subject.week),
                                            result.changeTimeTable_class_hour.class_hour_name));//课时
                                    if (mLessonDetail.now == null)
                                        mLessonDetail.now = new ChoseTimeTable();
                                    mLessonDetail.now.classroom_id = (int) result.changeSdEnum_classdata.id;//教室
                                    mLessonDetail.now.date = result.ChangeTable_subject.date;
                                    mLessonDetail.now.class_hour = result.changeTimeTable_class_hour.class_hour;
                                    mLessonDetail.now.moving_id = result.ChangeTable_subject.moving_id;
                                }
                                // As for type 2, the picker state is kept in qdata for the next
                                // launch.
                                qdata.choseTimeTables = result.choseTimeTables;
                                qdata.changeSdEnum_classdata = result.changeSdEnum_classdata;
                                qdata.changeSdEnum_sepWeek = result.changeSdEnum_sepWeek;
                            }
                        }
                        break;
                    }
                    break;
            }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_former_course:{
                        if (mLessonDetail == null) return;
                        Intent qr = new Intent(SwitchClassReplaceDetailActivity.this, SubjectAndClassRoomListActivity.class);
                        // table_num 0 marks the original lesson. The picker gets its own data,
                        // filled from the fetched original entries, so the picks in qdata stay
                        // for the change row.
                        SelectRequestData original = new SelectRequestData(mLessonDetail);
                        // Only the classroom and week choices are shared with qdata; the
                        // time-table list is a fresh one.
                        original.changeSdEnum_classdata = qdata.changeSdEnum_classdata;
                        original.changeSdEnum_sepWeek = qdata.changeSdEnum_sepWeek;
                        if (mLessonDetail.original != null) {
                            original.choseTimeTables.addAll(mLessonDetail.original);
                        }
                        qr.putExtra("IntentData", original);
                        startActivity(qr);
                    }
                    break;
                    case R.id.layout_change_teacher:
                        if (mLessonDetail == null) return;
                        switch(mLesson.request_type) {
                            case 1:
                                // The teacher picker is built from the detail, and its result
                                // comes back under REQUEST_CODE_TEACHER.
                                Intent qi = new Intent(SwitchClassReplaceDetailActivity.this, SelectTeacherActivity.class);
                                SelectTeacherIntentData teacherData = new SelectTeacherIntentData(mLessonDetail);
                                qi.putExtra("IntentData", teacherData);
                                startActivityForResult(qi, REQUEST_CODE_TEACHER);
                                break;
                            case 3:
                            case 2:{
                                Intent qr = new Intent(SwitchClassReplaceDetailActivity.this, SubjectAndClassRoomListActivity.class);
                                // table_num 1 marks the lesson being changed. If nothing has been
                                // picked yet, the list is seeded with the detail's now entry, if it
                                // has one (a pending request has none). The
                                // classroom is seeded from the detail only when none has been
                                // chosen.
                                qdata.CHANGE_CLASS_TYPE = mLessonDetail.request_type;//请求代课类型
                                qdata.table_num = 1;//选择的是那一课时
                                if (qdata.choseTimeTables.size() == 0 && mLessonDetail.now != null)//默认第一课时
                                    qdata.choseTimeTables.add(mLessonDetail.now);
                                if (qdata.changeSdEnum_classdata == null) {
                                    qdata.changeSdEnum_classdata = new SDEnum();
                                    qdata.changeSdEnum_classdata.id = mLessonDetail.classroom_id;
                                }
                                qr.putExtra("IntentData", qdata);
                                // Only type 0 waits for a result; the read-only type opens the
                                // list just for viewing.
                                if(mLesson.type == 0) {
                                    startActivityForResult(qr, REQUEST_CODE_TEACHER);
                                }else{
                                    startActivity(qr);
                                }
                            }
                            break;
                        }
                        break;
                    case R.id.layout_change_course:
                        if (mLessonDetail == null) return;
                        // Opens the subject picker with the current study_id; the result comes
                        // back under REQUEST_CODE_COURSE.
                        SelectSubjectIntentData data = new SelectSubjectIntentData(mLessonDetail.study_id);
                        data.mTitle = "选择代课科目";
                        Intent qi = new Intent(SwitchClassReplaceDetailActivity.this, SelectSubjectActivity.class);
                        qi.putExtra("IntentData", data);
                        startActivityForResult(qi, REQUEST_CODE_COURSE);
                        break;
                    // Reject and approve share one path; only approval runs the selection checks.
                    case R.id.switchclass_detail_disagree:
                        checkLessonChange(false);
                        break;
                    case R.id.switchclass_detail_agree:
                        checkLessonChange(true);
                        break;
                }
            }
        };
    }

    /**
     * Checks run in order: a missing detail either shows a wait message or, after a failed fetch,
     * starts a new fetch; then a pending audit blocks; then the approval-only checks; then the
     * remark check, which applies to both actions.
     */
    private void checkLessonChange(boolean agree) {
        if (mLessonDetail == null) {
            if (mDetailRequest) {
                showMessage("正在获取数据，请稍后！");
            } else {
                requestDetail();
            }
            return;
        }
        if (mRequest) {
            showMessage("正在处理中，请稍后！");
            return;
        }
        if (agree) {//同意时需要判断
            switch (mLesson.request_type) {
                case 1:
                    // Zero means nothing was chosen; a teacher picked in onActivityResult sets
                    // both fields.
                    if (mLessonDetail.now_study_id == 0 || mLessonDetail.now_teacher_uid == 0) {
                        showMessage("请选择代课教师");
                        return;
                    }
                    break;
                case 2:
                    // Types 2 and 3 need a now entry with a date and a non-zero class hour, which
                    // the picker results fill.
                    if (mLessonDetail.now == null || TextUtils.isEmpty(mLessonDetail.now.date) || mLessonDetail.now.class_hour == 0) {
                        showMessage("请选择调课课程");
                        return;
                    }
                    break;
                case 3:
                    if (mLessonDetail.now == null || TextUtils.isEmpty(mLessonDetail.now.date) || mLessonDetail.now.class_hour == 0) {
                        showMessage("请选择调课教室");
                        return;
                    }
                    break;
            }
        }
        // Trimming makes a remark of only spaces count as empty.
        String remark = examineEdit.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            showMessage("请输入审核备注");
            return;
        }
        showLoad();
        mRequest = true;
        // The flag is set before the call and cleared in onResult.
        SwitchClassRequestUtils.requestSwitchClassCheck(this, mLessonDetail, agree, remark, this);
    }

    @Override
    public void onRequest(LessonChangeApplyDetail o, String message) {
        dismissLoad();
        mDetailRequest = false;
        mLessonDetail = o;
        if (mLessonDetail == null) {
            showMessage(message);
        } else {
            initData();
        }
    }

    @Override
    public void onResult(boolean success, String message) {
        mRequest=false;
        dismissLoad();
        if(success) {
            CheckFragment.updateSwitchClassList(this);
            finish();
        }
        if(TextUtils.isEmpty(message)){
            if(success) {
                showMessage("审核成功");
            }else{
                showMessage("审核失败");
            }
        }else {
            showMessage(message);
        }
    }


    @Override
    public void onKeyboardPopListener(boolean showPopWindow) {
        // mScroll is null if onCreate finished early, hence the check before scrolling to the end.
        if (showPopWindow && mScroll != null)
            mScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
