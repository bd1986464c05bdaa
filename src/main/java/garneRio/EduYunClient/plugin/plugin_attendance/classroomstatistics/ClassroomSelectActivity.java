/*
 * Filter screen for classroom attendance statistics. It receives the current query criteria as a
 * ClassCheckHomepageEntity under "IntentData", shows their text values in the fields, and loads
 * the option lists (ClassCheckFilterEntity) from the network. Tapping a field opens a picker
 * activity that gets the options and any earlier selection from CommonUtil's static lists.
 * onActivityResult writes each returned choice into both CommonUtil and requestEntity, joining
 * names and ids with commas. Query returns the edited entity with isQuery true; back or the left
 * title button clears CommonUtil and returns it with isQuery false and the display strings
 * blanked.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckFilterEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.CommonUtil;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * Implements SelectDateTime.OnComfirm so the date dialog opened from the date field calls back
 * into comfirm with the chosen date.
 */
public class ClassroomSelectActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {
    private TextView mSelect_date,mSelect_classroom,mSelect_course_type,mSelect_time,mSelect_teacher_sign_in,mSelect_subject,mSelect_teacher;
    private Button mSelect_query;
    private SelectDateTime dateTime;
    /**
     * Request codes tell onActivityResult which picker is returning; each only has to differ from
     * the other five.
     */
    public static final  int SELECT_CLASSROOM=43777;//选择教室
    public static final  int SELECT_TEACHER=1001;//选择老师
    public static final  int SELECT_COURSE_TYPE=43778;//选择课程类型
    public static final  int SELECT_ATT_DURING=43779;//选择时间段
    public static final  int SELECT_TEACHER_SIGN_TYPE=43780;//选择老师签到方式
    public static final  int SELECT_SUBJECT=43781;//学科
    /**
     * The criteria received from the caller, edited in place by every picker result and by
     * comfirm, then sent back as the result. The handlers use it without a null check, so the
     * launching intent has to carry it.
     */
    private ClassCheckHomepageEntity requestEntity;
    /**
     * Option lists for the pickers. It starts as an empty instance and is replaced only when a
     * request succeeds, so a failed request keeps the previous lists.
     */
    private ClassCheckFilterEntity mEntity;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(getResources().getString(R.string.filter));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView fills the fields from requestEntity.
        getIntentData();
        setContentView(R.layout.activity_classroom_select);
        initView();
        mEntity=new ClassCheckFilterEntity();
        // The request runs asynchronously, so the fields can be tapped before the options arrive;
        // the pickers then get whatever lists the empty entity holds.
        initData();
    }

    private void getIntentData() {
        requestEntity=(ClassCheckHomepageEntity) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * Shows the loading indicator and requests options filtered by the current requestEntity. It
     * runs again after a sign type, subject or teacher is chosen, so those lists depend on those
     * criteria; classroom, course type and time changes do not refresh it.
     */
    private void initData() {
        showLoad();
        ClassCheckFilterEntity.getClassCheckFilter(this, requestEntity, new OnNetRequestListener<ClassCheckFilterEntity>() {
            @Override
            public void onRequest(ClassCheckFilterEntity t, String Message) {
                dismissLoad();
                // A non-empty message means the request failed. The message is shown and mEntity
                // is left unchanged.
                if (!TextUtils.isEmpty(Message)) {
                    showMessage(Message);
                } else {
                    mEntity=t;
                }
            }
        });
    }

    private void initView() {
        mSelect_date=(TextView)findViewById(R.id.select_date);
        mSelect_classroom=(TextView)findViewById(R.id.select_classroom);
        mSelect_course_type=(TextView)findViewById(R.id.select_course_type);
        mSelect_time=(TextView)findViewById(R.id.select_time);
        mSelect_teacher_sign_in=(TextView)findViewById(R.id.select_teacher_sign_in);
        mSelect_subject=(TextView)findViewById(R.id.select_subject);
        mSelect_teacher=(TextView)findViewById(R.id.select_teacher);
        mSelect_query=(Button)findViewById(R.id.select_query);
        mSelect_date.setOnClickListener(mUnDoubleClickListener);
        mSelect_classroom.setOnClickListener(mUnDoubleClickListener);
        mSelect_course_type.setOnClickListener(mUnDoubleClickListener);
        mSelect_time.setOnClickListener(mUnDoubleClickListener);
        mSelect_teacher_sign_in.setOnClickListener(mUnDoubleClickListener);
        mSelect_subject.setOnClickListener(mUnDoubleClickListener);
        mSelect_teacher.setOnClickListener(mUnDoubleClickListener);
        mSelect_query.setOnClickListener(mUnDoubleClickListener);
        //回显已经选中的数据
        if(requestEntity!=null) {
            if (!TextUtils.isEmpty(requestEntity.date)) {
                mSelect_date.setText(requestEntity.date);
            }
            // Set without an emptiness check, so an empty or null classroom name leaves the field
            // blank.
            mSelect_classroom.setText(requestEntity.classroom_name);
            if (!TextUtils.isEmpty(requestEntity.course_type_str)) {
                mSelect_course_type.setText(requestEntity.course_type_str);
            }
            if (!TextUtils.isEmpty(requestEntity.class_hour_str)) {
                mSelect_time.setText(requestEntity.class_hour_str);
            }
            if (!TextUtils.isEmpty(requestEntity.sign_type_str)) {
                mSelect_teacher_sign_in.setText(requestEntity.sign_type_str);
            }
            if (!TextUtils.isEmpty(requestEntity.subject_str)) {
                mSelect_subject.setText(requestEntity.subject_str);
            }
            if (!TextUtils.isEmpty(requestEntity.teacher_str)) {
                mSelect_teacher.setText(requestEntity.teacher_str);
            }
        }
    }

    /**
     * Builds the click handler that dispatches on the tapped view's id. The six picker cases
     * follow one pattern: options from mEntity go under "IntentData" and, if non-empty, the
     * previous selection from CommonUtil goes under "list".
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
       return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.select_date:
                        // The dialog is created lazily on first tap and reused afterwards. Passing
                        // CommonUtil.Select_Date, which comfirm updates, lets a reopened dialog
                        // start at the last chosen date.
                        if (dateTime == null)
                            dateTime = mHostInterface.getSelectDateTime(ClassroomSelectActivity.this);
                        dateTime.SelectData(getTitleBar(), CommonUtil.Select_Date, ClassroomSelectActivity.this);
                        break;
                    case R.id.select_classroom:
                        // Nothing happens until an options entity exists.
                        if(mEntity==null) return;
                        Intent classroomIntent=new Intent(ClassroomSelectActivity.this,SelectClassroomActivity.class);
                        // Raw ArrayList casts make the lists Serializable extras. The classroom
                        // picker gets no "list" extra; its selection comes back through
                        // CommonUtil.CheckClassList instead.
                        classroomIntent.putExtra("IntentData",(ArrayList)mEntity.grade_list);
                        startActivityForResult(classroomIntent,SELECT_CLASSROOM);
                        break;
                    case R.id.select_course_type:
                        if(mEntity==null) return;
                        Intent courseTypeIntent=new Intent(ClassroomSelectActivity.this,SelectCourseTypeActivity.class);
                        courseTypeIntent.putExtra("IntentData",(ArrayList)mEntity.select_type_list);
                        if(!ListUtil.isEmpty(CommonUtil.CouseTypeList)){
                            courseTypeIntent.putExtra("list",(ArrayList)CommonUtil.CouseTypeList);
                        }
                        startActivityForResult(courseTypeIntent,SELECT_COURSE_TYPE);
                        break;
                    case R.id.select_time:
                        if(mEntity==null) return;
                        Intent timeIntent=new Intent(ClassroomSelectActivity.this,SelectDateActivity.class);
                        timeIntent.putExtra("IntentData",(ArrayList)mEntity.class_hour_list);
                            if(!ListUtil.isEmpty(CommonUtil.AttDuringList)){
                                timeIntent.putExtra("list",(ArrayList)CommonUtil.AttDuringList);
                        }
                        startActivityForResult(timeIntent,SELECT_ATT_DURING);
                        break;
                    case R.id.select_teacher_sign_in:
                        if(mEntity==null) return;
                        Intent signTypeIntent=new Intent(ClassroomSelectActivity.this,SelectTeacherTypeActivity.class);
                        signTypeIntent.putExtra("IntentData",(ArrayList)mEntity.sign_type_list);
                        if(!ListUtil.isEmpty(CommonUtil.SignTypeList)){
                            signTypeIntent.putExtra("list",(ArrayList)CommonUtil.SignTypeList);
                        }
                        startActivityForResult(signTypeIntent,SELECT_TEACHER_SIGN_TYPE);
                        break;
                    case R.id.select_subject:
                        if(mEntity==null) return;
                        Intent subjectIntent=new Intent(ClassroomSelectActivity.this,SelectSubjectActivity.class);
                        subjectIntent.putExtra("IntentData",(ArrayList)mEntity.subjects);
                        if(!ListUtil.isEmpty(CommonUtil.SubjectList)){
                            subjectIntent.putExtra("list",(ArrayList)CommonUtil.SubjectList);
                        }
                        startActivityForResult(subjectIntent,SELECT_SUBJECT);
                        break;
                    case R.id.select_teacher:
                        if(mEntity==null) return;
                        Intent teacherIntent=new Intent(ClassroomSelectActivity.this,SelectTecherActivity.class);
                        teacherIntent.putExtra("IntentData",(ArrayList)mEntity.teachers);
                        if(!ListUtil.isEmpty(CommonUtil.TeacherList)){
                            teacherIntent.putExtra("list",(ArrayList)CommonUtil.TeacherList);
                        }
                        startActivityForResult(teacherIntent,SELECT_TEACHER);
                        break;
                    case R.id.select_query:
                        // Returns the same entity the caller sent, now carrying the edits.
                        // CommonUtil is not cleared on this path, so the selections are still
                        // there the next time this screen opens.
                        Intent intent = new Intent();
                        requestEntity.isQuery=true;
                        intent.putExtra("IntentData",requestEntity);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        };
    }


    @Override
    public void comfirm(Date date) {
        CommonUtil.Select_Date = date;
        requestEntity.mDate=date;
        requestEntity.date=StringFormatUtil.getDateString(date);
        mSelect_date.setText(requestEntity.date);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or missing data leaves every criterion unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode){
                case SELECT_CLASSROOM://选择教室
                    // Reads the shared CheckClassList rather than the returned intent. An empty
                    // list clears both ids and names. For example, rooms A (id 5) and B (id 9)
                    // give classroom_name "A,B" and classroom_ids "5,9".
                    if (ListUtil.isEmpty(CommonUtil.CheckClassList)) {
                        mSelect_classroom.setText("");
                        requestEntity.classroom_ids="";
                        requestEntity.classroom_name="";
                    }else{
                        StringBuffer nameStr=new StringBuffer();
                        StringBuffer idStr=new StringBuffer();
                        for (int i = 0; i < CommonUtil.CheckClassList.size(); i++) {
                            if(i==0){
                                nameStr.append(CommonUtil.CheckClassList.get(i).classroom_name);
                                idStr.append(CommonUtil.CheckClassList.get(i).classroom_id);
                            }else{
                                nameStr.append("," +CommonUtil.CheckClassList.get(i).classroom_name);
                                idStr.append("," +CommonUtil.CheckClassList.get(i).classroom_id);
                            }
                        }
                        requestEntity.classroom_ids=idStr.toString();
                        requestEntity.classroom_name=nameStr.toString();
                        mSelect_classroom.setText(nameStr);
                    }
                    break;
                case SELECT_COURSE_TYPE://选择课程类型
                    // Replaces the static list with the returned selection so the picker shows it
                    // when reopened.
                    CommonUtil.CouseTypeList=(List)data.getSerializableExtra("IntentData");
                    if(ListUtil.isEmpty(CommonUtil.CouseTypeList)){
                        requestEntity.select_type=0;
                        mSelect_course_type.setText("");
                        requestEntity.course_type_str="";
                    }else{
                        // Joins names with commas and no spaces, with no comma before the first:
                        // names X and Y give "X,Y".
                        StringBuffer buffer=new StringBuffer();
                        for(int i=0;i<CommonUtil.CouseTypeList.size();i++){
                            if(i==0){
                             buffer.append(CommonUtil.CouseTypeList.get(i).name);
                            }else{
                                buffer.append("," + CommonUtil.CouseTypeList.get(i).name);
                            }
                        }
                        // Two selected types send select_type 0, the same as none selected; any
                        // other count sends the first item's id. A single type with id 3 gives 3.
                        if(CommonUtil.CouseTypeList.size()==2){
                            requestEntity.select_type=0;
                        }else{
                            requestEntity.select_type= CommonUtil.CouseTypeList.get(0).id;
                        }
                        requestEntity.course_type_str=buffer.toString();
                        mSelect_course_type.setText(buffer);

                    }
                    break;
                case SELECT_ATT_DURING://选择时间段
                    // Only the first returned item is used, so this criterion holds one time
                    // period.
                    CommonUtil.AttDuringList=(List)data.getSerializableExtra("IntentData");
                    if(ListUtil.isEmpty(CommonUtil.AttDuringList)){
                        // Zero is used here as the value for no period selected, as with
                        // select_type and sign_type.
                        requestEntity.class_hour=0;
                        requestEntity.class_hour_str="";
                        mSelect_time.setText("");
                    }else{
                        requestEntity.class_hour= CommonUtil.AttDuringList.get(0).id;
                        requestEntity.class_hour_str=CommonUtil.AttDuringList.get(0).name;
                        mSelect_time.setText(CommonUtil.AttDuringList.get(0).name);
                    }
                    break;
                case SELECT_TEACHER_SIGN_TYPE://选择老师签到方式
                    // Same pattern as course type. Either branch then reloads the options, because
                    // they depend on the chosen sign type.
                    CommonUtil.SignTypeList=(List)data.getSerializableExtra("IntentData");
                    if(ListUtil.isEmpty(CommonUtil.SignTypeList)){
                        requestEntity.sign_type=0;
                        mSelect_teacher_sign_in.setText("");
                        requestEntity.sign_type_str="";
                        initData();
                    }else{
                        StringBuffer buffer=new StringBuffer();
                        for(int i=0;i<CommonUtil.SignTypeList.size();i++){
                            if(i==0){
                                buffer.append(CommonUtil.SignTypeList.get(i).name);
                            }else{
                                buffer.append("," + CommonUtil.SignTypeList.get(i).name);
                            }
                        }
                        // Both sign types selected count as 0, the same as none; otherwise the
                        // first item's id is used.
                        if(CommonUtil.SignTypeList.size()==2){
                            requestEntity.sign_type=0;
                        }else{
                            requestEntity.sign_type= CommonUtil.SignTypeList.get(0).id;
                        }
                        requestEntity.sign_type_str=buffer.toString();
                        mSelect_teacher_sign_in.setText(buffer);
                        // Reload the option lists with the new sign type in the request.
                        initData();
                    }
                    break;
                case SELECT_SUBJECT://选择学科
                    // Subjects allow several picks. Ids and names are joined in the same order, so
                    // the nth id matches the nth name.
                    CommonUtil.SubjectList=(List)data.getSerializableExtra("IntentData");
                    if (ListUtil.isEmpty(CommonUtil.SubjectList)) {
                        requestEntity.subject_ids="";
                        requestEntity.subject_str="";
                        mSelect_subject.setText("");
                        initData();
                    }else{
                        StringBuffer nameStr=new StringBuffer();
                        StringBuffer idStr=new StringBuffer();
                        // For example, subjects Math (id 2) and Art (id 7) give subject_str
                        // "Math,Art" and subject_ids "2,7".
                        for (int i = 0; i < CommonUtil.SubjectList.size(); i++) {
                            if(i==0){
                                nameStr.append(CommonUtil.SubjectList.get(i).name);
                                idStr.append(CommonUtil.SubjectList.get(i).id);
                            }else{
                                nameStr.append("," +CommonUtil.SubjectList.get(i).name);
                                idStr.append("," +CommonUtil.SubjectList.get(i).id);
                            }
                        }
                        requestEntity.subject_ids=idStr.toString();
                        requestEntity.subject_str=nameStr.toString();
                        mSelect_subject.setText(nameStr);
                        // Reload the options so later pickers reflect the chosen subjects.
                        initData();
                    }
                    break;
                case SELECT_TEACHER://选择老师
                    // Teachers follow the subject pattern, filling teacher_uids with comma-joined
                    // ids and teacher_str with the matching names.
                    CommonUtil.TeacherList=(List)data.getSerializableExtra("IntentData");
                    if (ListUtil.isEmpty(CommonUtil.TeacherList)) {
                        requestEntity.teacher_uids="";
                        requestEntity.teacher_str="";
                        mSelect_teacher.setText("");
                        // Reload the options even when the selection was cleared, so they are no
                        // longer filtered by teacher.
                        initData();
                    }else{
                        StringBuffer nameStr=new StringBuffer();
                        StringBuffer idStr=new StringBuffer();
                        for (int i = 0; i < CommonUtil.TeacherList.size(); i++) {
                            if(i==0){
                                nameStr.append(CommonUtil.TeacherList.get(i).name);
                                idStr.append(CommonUtil.TeacherList.get(i).id);
                            }else{
                                nameStr.append("," +CommonUtil.TeacherList.get(i).name);
                                idStr.append("," +CommonUtil.TeacherList.get(i).id);
                            }
                        }
                        requestEntity.teacher_uids=idStr.toString();
                        requestEntity.teacher_str=nameStr.toString();
                        mSelect_teacher.setText(nameStr);
                        // Reload the options with the chosen teachers in the request.
                        initData();
                    }
                    break;
            }

        }
    }

    /**
     * 点击左边关闭键
     */
    @Override
    public void onClickLeft() {
        // Empties CommonUtil's shared selections so the next opening of this screen starts with
        // nothing preselected.
        CommonUtil.clearData();//返回时清空缓存数据
        Intent intent = new Intent();
        // isQuery false tells the caller not to run a query. Only the display strings and isQuery
        // are reset here; id and code fields keep their values.
        requestEntity.isQuery=false;
        requestEntity.date="";
        requestEntity.classroom_name="";
        requestEntity.course_type_str="";
        requestEntity.class_hour_str="";
        requestEntity.sign_type_str="";
        requestEntity.subject_str="";
        requestEntity.teacher_str="";
        intent.putExtra("IntentData",requestEntity);
        // RESULT_OK is used even on this exit, so the caller always receives the entity back.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same path as the title's left button, so both exits
        // clear CommonUtil and return the same result.
        onClickLeft();
    }
}
