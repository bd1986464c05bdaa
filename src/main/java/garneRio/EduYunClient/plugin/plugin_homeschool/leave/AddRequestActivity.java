/*
 * Builds and submits a leave request in one of three modes chosen by the "IntentData" extra: a
 * student's leave, with the student picked through LeaveChooseStudentActivity; a teacher's own
 * leave; or a parent's leave for one of their children. onCreate reads the mode, wires the
 * applicant and time pickers in initView, then loads the parent's children with request 21/70.
 * onNewIntent later delivers child_data and class_data and reruns initView. The title bar's right
 * button checks the four fields and, by mode, sends request 67 or 68 with the chosen times and
 * reason. A reply with res above 0 closes the page.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter.ChildDiaLogAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.ClassChildInfo;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveClassStudentResult;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.ChildDiaLog;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.SelectStartAndEndTime;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AddRequestActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Mode codes read from the "IntentData" extra into getintent. A missing extra gives 0, so
     * ADD_STUDENT is the default. Any other value, such as 2, gets no applicant handling in
     * initView and no submission in onClickRight.
     */
    private static final int ADD_STUDENT = 0;
    private static final int ADD_TEACHER = 1;
    private static final int ADD_PARENT = 3;
    /**
     * Applicant delivered only through onNewIntent. In ADD_STUDENT mode its uid_child is sent on
     * submit, so it must arrive before the publish button is used in that mode.
     */
    private LeaveClassStudentResult child_data;
    private TextView choose_student;
    private TextView choose_start;
    private TextView choose_end;
    private EditText writ_reson;
    private SelectDateTime datestart;//选择日期
    private SelectDateTime dateend;//选择日期
    private SelectStartAndEndTime selectStartAndEndTime;
    /**
     * Child uid for ADD_PARENT submissions. It is set either by the single-child auto-fill in
     * addMoreStudentExamain or by the dialog in chooseChild, and stays 0 until one of them runs.
     */
    private long uid_child;
    /**
     * Children returned by request 70. The list is shared with ChildDiaLog, and each reply clears
     * and refills it.
     */
    private List<ClassChildInfo> list = new ArrayList<>();
    private ChildDiaLog childDiaLog;
    private int getintent;
    /**
     * Set only in onNewIntent. addStudentExamain reads its grade_id and class_id when the
     * identity's user_type is 0.
     */
    private t_class class_data;

    @Override
    public void initTitle() {
        setTitleMiddle("添加请假条");
        setDefaultBack();
        setTitleRight("发布");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, because initView switches on this mode.
        getintent = getIntent().getIntExtra("IntentData", 0);
        setContentView(R.layout.activity_homeschool_leave_add_request);
        initView();
        // This runs in every mode, but only in ADD_PARENT does a reply with exactly one child fill
        // in the applicant and remove the picker's click listener.
        addMoreStudentExamain();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return these newest extras instead of the
        // launching intent.
        setIntent(intent);
        child_data = (LeaveClassStudentResult) intent.getSerializableExtra("child_data");
        class_data = (t_class) intent.getParcelableExtra("class_data");
        // Rerunning initView lets a newly delivered child_data put the child's name into the
        // applicant field in ADD_STUDENT mode. It also registers the time pickers' listeners
        // again.
        initView();
    }

    private void initView() {
        choose_student = (TextView) findViewById(R.id.choose_person);
        choose_start = (TextView) findViewById(R.id.choose_start_time);
        choose_end = (TextView) findViewById(R.id.choose_end_time);
        writ_reson = (EditText) findViewById(R.id.writ_reson);
        // ADD_STUDENT makes the applicant clickable only while no child has arrived, and
        // ADD_PARENT always does. ADD_TEACHER fills in the logged-in user's realName and sets no
        // listener.
        switch (getintent) {
            case ADD_STUDENT:
                if (child_data == null) {
                    choose_student.setOnClickListener(this);
                } else {
                    choose_student.setText(child_data.child_name);
                }
                break;
            case ADD_PARENT:
                choose_student.setOnClickListener(this);
                break;
            case ADD_TEACHER:
                BaseData data = BaseData.getInstance(this);
                choose_student.setText(data.realName);
                break;
            default:
                break;
        }
        choose_start.setOnClickListener(this);
        choose_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Parents pick from the children already loaded by request 70. Other modes open
            // LeaveChooseStudentActivity instead.
            case R.id.choose_person:
                if (getintent == ADD_PARENT) {
                    chooseChild();
                } else {
                    startActivity(new Intent(AddRequestActivity.this, LeaveChooseStudentActivity.class));
                }
                break;
            case R.id.choose_start_time://开始时间
                // One SelectStartAndEndTime serves both fields. It is built on first use and
                // afterwards retargeted through setData, here with choose_start and a final
                // argument of 1; the end branch passes choose_end and 2.
                if (selectStartAndEndTime == null) {
                    selectStartAndEndTime = new SelectStartAndEndTime(datestart, new Date(System.currentTimeMillis()), AddRequestActivity.this, choose_start, 1);
                } else {
                    selectStartAndEndTime.setData(datestart, new Date(System.currentTimeMillis()), AddRequestActivity.this, choose_start, 1);
                }
                selectStartAndEndTime.chooseTime(mHostInterface);
                break;
            case R.id.choose_end_time://结束时间
                if (selectStartAndEndTime == null) {
                    selectStartAndEndTime = new SelectStartAndEndTime(dateend, new Date(System.currentTimeMillis()), AddRequestActivity.this, choose_end, 2);
                } else {
                    selectStartAndEndTime.setData(dateend, new Date(System.currentTimeMillis()), AddRequestActivity.this, choose_end, 2);
                }
                selectStartAndEndTime.chooseTime(mHostInterface);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        //校验
        if (TextUtils.isEmpty(choose_student.getText().toString().trim())) {
            showMessage("请选择请假人");
            return;
        }
        if (TextUtils.isEmpty(choose_start.getText().toString().trim())) {
            showMessage("请选择开始时间");
            return;
        }
        if (TextUtils.isEmpty(choose_end.getText().toString().trim())) {
            showMessage("请选择结束时间");
            return;
        }
        if (TextUtils.isEmpty(writ_reson.getText().toString().trim())) {
            showMessage("请填写请假原因");
            return;
        }
        // Only the three mode constants submit. ADD_STUDENT takes the uid from child_data and
        // ADD_PARENT from uid_child, while the teacher path uses the logged-in uid itself.
        switch (getintent) {
            case ADD_STUDENT:
                addStudentExamain(child_data.uid_child);
                break;
            case ADD_TEACHER:
                addTeacherExamain();
                break;
            case ADD_PARENT:
                addStudentExamain(uid_child);
                break;
            default:
                break;
        }

    }

    //老师添加请假条
    private void addTeacherExamain() {
        // Without a network nothing is sent and the form stays open.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // The logged-in user is the person on leave, with school and class taken from BaseData.
        JSONObject object = new JSONObject();
        BaseData baseData = BaseData.getInstance(this);
        try {
            object.put("user_type", baseData.getIdentity().user_type);
            object.put("uid_leave", baseData.uid);
            object.put("school_id", baseData.getIdentity().school_id);
            object.put("class_id", baseData.id_classId);

            object.put("start_time", choose_start.getText().toString().trim());
            object.put("end_time", choose_end.getText().toString().trim());
            object.put("remark", writ_reson.getText().toString().trim());
            showLoad();
            // A reply with res greater than 0 closes the form: res 1 finishes, while res 0 shows
            // err_msg. A failed transport shows its content. A malformed reply is only logged,
            // after the loading indicator has been dismissed.
            mHostInterface.startTcp(AddRequestActivity.this, 21, 67, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            if (res > 0) {
                                finish();
                            } else {
                                showMessage(object.optString("err_msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //学生添请假条
    private void addStudentExamain(long uid) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        JSONObject object = new JSONObject();
        IdentityBean idb = BaseData.getInstance(this).getIdentity();
        try {
            object.put("user_type", idb.user_type);
            // user_type 0 takes grade and class from class_data and 1 from the identity; any other
            // type sends neither.
            if (idb.user_type == 0) {
                object.put("grade_id", class_data.grade_id);
                object.put("class_id", class_data.class_id);
            } else if (idb.user_type == 1) {
                object.put("grade_id", idb.grade_id);
                object.put("class_id", idb.class_id);
            }
            // uid_leave is the applicant passed in, while uid_create is always the logged-in user.
            // A parent therefore files for a child under their own uid.
            object.put("uid_leave", uid);
            object.put("uid_create", BaseData.getInstance(this).uid);
            object.put("school_id", idb.school_id);

            object.put("start_time", choose_start.getText().toString().trim());
            object.put("end_time", choose_end.getText().toString().trim());
            object.put("remark", writ_reson.getText().toString().trim());
            showLoad();
            // Request 21/68 handles its reply like request 67: res above 0 finishes, otherwise
            // err_msg is shown. A failed transport only dismisses the loading indicator.
            mHostInterface.startTcp(AddRequestActivity.this, 21, 68, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            if (res > 0) {
                                finish();
                            } else {
                                showMessage(object.optString("err_msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //家长获取自己名下的学生
    private void addMoreStudentExamain() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        JSONObject object = new JSONObject();
        IdentityBean identity = BaseData.getInstance(AddRequestActivity.this).getIdentity();
        try {
            // Asks request 21/70 for the children of this uid in the identity's class_id.
            object.put("uid", BaseData.getInstance(AddRequestActivity.this).uid);
            object.put("class_id", identity.class_id);
            showLoad();
            mHostInterface.startTcp(AddRequestActivity.this, 21, 70, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // Clearing first keeps repeated replies from piling duplicates into
                            // the list shared with ChildDiaLog.
                            if (list != null) {
                                list.clear();
                            }
                            JSONObject resObj = new JSONObject(result.getContent());
                            JSONArray arr = resObj.optJSONArray("list");

                            // A reply without a "list" array leaves the list empty and the
                            // picker's listener as initView set it.
                            if (arr != null) {
                                int len = arr.length();
                                for (int i = 0; i < len; i++) {
                                    // getJSONObject throws on an element that is not an object.
                                    // That ends the loop, keeps the children added so far and
                                    // skips the auto-fill below.
                                    JSONObject jsonObject = arr.getJSONObject(i);
                                    ClassChildInfo info = new ClassChildInfo(jsonObject);
                                    list.add(info);
                                }
                                // Example: a reply with one child fills in its name and uid_child
                                // and disables the picker. A reply with two or more keeps the
                                // picker active for chooseChild.
                                if (list != null && getintent == ADD_PARENT) {
                                    if (list.size() == 1) {
                                        choose_student.setOnClickListener(null);
                                        choose_student.setText(list.get(0).child_name);
                                        uid_child = list.get(0).uid_child;
                                    } else {
                                        choose_student.setOnClickListener(AddRequestActivity.this);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //选择学生
    private void chooseChild() {
        // A new dialog is built on every tap over the same list, so it offers whatever request 70
        // last stored.
        childDiaLog = new ChildDiaLog(AddRequestActivity.this, list);
        childDiaLog.setOnClickItemListener(new ChildDiaLogAdapter.OnClickItemListener() {
            @Override
            public void clickResult(ClassChildInfo child) {
                choose_student.setText(child.child_name);
                uid_child = child.uid_child;
            }
        });
        childDiaLog.show();
        childDiaLog.reFreshList();
    }
}
