/*
 * Shows one leave request, a student's or a teacher's, fetched by its id with request 21/65. A
 * user with audit power can approve or reject it through request 21/66. The kind depends on which
 * intent extra is present, "student_data" or "teacher_data", and that same choice sets the id and
 * leave_type in both requests. getData fills the text views and shows the decision area only for a
 * pending request the server marks as auditable. A tap on either choice sends the status and
 * closes the page.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 查看审核页面
 */

public class LeaveExamainActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView person;
    private TextView class_name;
    private TextView start_time;
    private TextView end_time;
    private TextView reson;
    private TextView statu;
    private TextView agree;
    private TextView disagree;
    /**
     * Student wins when both extras are present, with leave_type 0; otherwise teacher supplies the
     * id, with leave_type 1.
     */
    private LeaveQueryTitle student;
    private LeaveQueryTitle teacher;
    private static final int TEACHER = 0;
    private static final int STUDENT = 1;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("请假条");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        student = getIntent().getParcelableExtra("student_data");
        teacher = getIntent().getParcelableExtra("teacher_data");
        setContentView(R.layout.activity_homeschool_leave_examine);
        initView();
        // getData makes the same student-or-teacher choice itself, so both branches send the same
        // request.
        if (student != null) {
            getData();
        } else {
            getData();
        }
    }

    private void initView() {
        person = (TextView) findViewById(R.id.examain_person);
        class_name = (TextView) findViewById(R.id.examain_class);
        start_time = (TextView) findViewById(R.id.examain_starttime);
        end_time = (TextView) findViewById(R.id.examain_endtime);
        agree = (TextView) findViewById(R.id.examain_yes);
        disagree = (TextView) findViewById(R.id.examain_no);
        reson = (TextView) findViewById(R.id.examain_reson);
        statu = (TextView) findViewById(R.id.examain_statu);
        agree.setOnClickListener(this);
        disagree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Codes 1 and 2 match the statuses getData shows as 已同意 and 不同意. The page finishes
            // right after sending, without waiting for the reply.
            case R.id.examain_yes:
                getExamamin(1);
                finish();
                break;
            case R.id.examain_no:
                getExamamin(2);
                finish();
                break;
        }
    }

    private void getData() {
        // When offline, the layout_isshow_examain area is hidden before returning, so no decision
        // can be made.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
            return;
        }
        JSONObject object = new JSONObject();
        IdentityBean idb = BaseData.getInstance(this).getIdentity();
        try {
            showLoad();
            // The id and leave_type follow the student-first rule, matching what getExamamin sends
            // later.
            if (student != null) {
                object.put("id", student.leave_id);
                object.put("leave_type", 0);
            } else {
                object.put("id", teacher.leave_id);
                object.put("leave_type", 1);
            }
            object.put("user_type", idb.user_type);
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("school_id", idb.school_id);

            // Request 21/65 returns the leave details and, for a pending request, whether the
            // caller may audit it.
            mHostInterface.startTcp(LeaveExamainActivity.this, 21, 65, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result.getContent());
                            int id = object.optInt("id");
                            String name = object.optString("real_name");
                            person.setText(name);
                            String g_name = object.optString("grade_name");
                            String c_name = object.optString("class_name");
                            // The class row becomes visible only when class_name is non-empty. Its
                            // text joins the two names directly: grade_name "G1" and class_name
                            // "C2" give "G1C2".
                            if (!TextUtils.isEmpty(c_name)) {
                                findViewById(R.id.layout_class).setVisibility(View.VISIBLE);
                            }
                            class_name.setText(g_name + c_name);
                            String start = object.optString("start_time");
                            start_time.setText(start);
                            String end = object.optString("end_time");
                            end_time.setText(end);
                            String remark = object.optString("remark");
                            reson.setText(remark);
                            int status = object.optInt("status");
                            // Status 0 shows or hides the area by the power flag, and 1 and 2
                            // always hide it. Any other value leaves the status text and the area
                            // unchanged.
                            switch (status) {
                                case 0:
                                    statu.setText("待审批");
                                    if (student != null) {
                                        // optInt gives 0 for a missing flag, so an absent
                                        // has_audit_power hides the area just like an explicit 0.
                                        // Any nonzero value shows it.
                                        int has_audit_power = object.optInt("has_audit_power");
                                        if (has_audit_power == 0) {
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        // A teacher's leave checks a separate flag,
                                        // has_audit_tealeave_power, with the same rule that 0
                                        // hides the area.
                                        int has_audit_power = object.optInt("has_audit_tealeave_power");
                                        if (has_audit_power == 0) {
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.VISIBLE);
                                        }
                                    }
                                    break;
                                case 1://同意
                                    statu.setText("已同意");
                                    findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                    break;
                                case 2://不同意
                                    statu.setText("不同意");
                                    findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                    break;
                                default:
                                    break;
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

    //审批
    private void getExamamin(int status) {
        // No network check or loading indicator here. The body starts with the identity fields
        // written by UserDateBean.updateAlldate, then adds id, status and leave_type by the same
        // student-first rule as getData.
        JSONObject object = new JSONObject();
        try {
            UserDateBean.updateAlldate(object, BaseData.getInstance(this).getIdentity());
            if (student != null) {
                object.put("id", student.leave_id);
            } else {
                object.put("id", teacher.leave_id);
            }
            object.put("status", status);
            if (student != null) {
                object.put("leave_type", 0);
            } else {
                object.put("leave_type", 1);
            }
            mHostInterface.startTcp(LeaveExamainActivity.this, 21, 66, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The reply's err_msg is shown whatever value res holds.
                    if (result.isSuccessed()) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result.getContent());
                            json.optInt("res");
                            showMessage(json.optString("err_msg"));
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
}
