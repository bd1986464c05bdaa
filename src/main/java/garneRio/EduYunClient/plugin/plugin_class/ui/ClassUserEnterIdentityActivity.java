/*
 * Lets the user pick an identity (teacher, parent or student) before joining the class named in
 * the incoming IntentData extra. onCreate reads that extra, then starts a background class lookup
 * whose answer is stored in bean and reason, and the click handler checks that answer before
 * acting. Teacher and student either open the apply page when validation is required or join
 * directly: by a join request, or, when an invite id is present, by a TCP invite confirmation
 * whose reply passes through request_class_listener, operationFun and showResult. Parent opens the
 * child-binding page instead, and every successful join ends in addSuccess.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterBindChildIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 加入班级时确认身份
 */
public class ClassUserEnterIdentityActivity extends BaseTitleActivity {
    private RelativeLayout teacher, parent, student;

    /**
     * Filled once from the "IntentData" extra in getIntentData. Its classID, validate_type,
     * invite_id and uid_from drive every branch and request below, so it must be set before
     * isDissolve runs.
     */
    private ActivityClassUserEnterBindChildIntentData intentData;

    /**
     * Set by the teacher (false) or student (true) click before any request is sent.
     * requestJoinClass and requestComfirmInvite read it to send child ids "0" for a teacher or the
     * user's own uid for a student.
     */
    private boolean isStudent = true;//默认是学生

    /**
     * Holds the answer of the lookup in isDissolve. It starts as a non-null empty instance, so
     * clicks made before the lookup answers are not blocked. It becomes null only when the lookup
     * reports no class.
     */
    NetworkRequest.ScanChatroomQrcodeBean bean = new NetworkRequest.ScanChatroomQrcodeBean();
    /**
     * Server reason from the same lookup. When bean is null and this is empty, a fixed "class
     * missing or dissolved" message is shown instead.
     */
    String reason = "";
    /**
     * Handles the reply to the invite confirmation sent by requestComfirmInvite. Loading is
     * dismissed on every reply; a null result is ignored, a failed one shows its content, and only
     * successful replies reach the command dispatch.
     */
    final onTcpListener request_class_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (result == null) {
                return;
            }
            if (!result.isSuccessed()) {    //请求失败
                showMessage(result.getContent());
                return;
            }
            operationFun(result);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_user_enter_identity);
        getIntentData();
        isDissolve();//判断该班级是否解散
        init();
    }

    protected void getIntentData() {
        intentData = (ActivityClassUserEnterBindChildIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void init() {
        teacher = (RelativeLayout) findViewById(R.id.class_user_enter_teacher);
        parent = (RelativeLayout) findViewById(R.id.class_user_enter_parent);
        student = (RelativeLayout) findViewById(R.id.class_user_enter_student);
        teacher.setOnClickListener(mUnDoubleClickListener);
        parent.setOnClickListener(mUnDoubleClickListener);
        student.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("我的身份");
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    /**
     * 是否已经解散
     */
    private void isDissolve() {
        // Looks the class up with the share flag set to true. The answer is copied into bean and
        // reason on the UI thread, which is the same thread the click handler reads them on.
        NetworkRequest.scanChatroomQrcode(ClassUserEnterIdentityActivity.this,intentData.classID,true,new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(final NetworkRequest.ScanChatroomQrcodeBean scan, final String reason, final boolean isFromShare) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bean = scan;
                        ClassUserEnterIdentityActivity.this.reason=reason;
                    }
                });
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_user_enter_teacher:
                        // A null bean means the lookup found no class, so the user sees the server
                        // reason or a fallback message and nothing is joined. The same guard
                        // repeats for parent and student.
                        if (null == bean) {
                            if (TextUtils.isEmpty(reason))
                                showMessage("该班级不存在或已解散");
                            else
                                showMessage(reason);
                        } else {
                            isStudent = false;
                            // Only validate_type 1 and 0 are handled. Any other value leaves the
                            // click with no effect apart from the change to isStudent.
                            if (intentData.validate_type == 1) {//需要验证
                                ActivityClassUserEnterApplyIntentData applyData = new ActivityClassUserEnterApplyIntentData();
                                applyData.classID = intentData.classID;
                                // A teacher joins without a child, so "0" is sent as the child
                                // ids, and pageIdentify 1 marks the apply page as opened by a
                                // teacher.
                                applyData.childIDs = "0";
                                applyData.class_type = 0;
                                Intent intent = new Intent(ClassUserEnterIdentityActivity.this, ClassUserEnterApplyActivity.class);
                                intent.putExtra("IntentData", applyData);
                                intent.putExtra("pageIdentify", 1);     //等于1表示教师
                                startActivity(intent);
                            } else if (intentData.validate_type == 0) {//不需要验证
                                if (intentData.invite_id != 0) {    //邀请
                                    requestComfirmInvite();
                                } else {    //申请
                                    requestJoinClass();
                                }
                            }
                        }
                        break;
                    case R.id.class_user_enter_parent:
                        if (null == bean) {
                            if (TextUtils.isEmpty(reason))
                                showMessage("该班级不存在或已解散");
                            else
                                showMessage(reason);
                        } else {
                            // A parent must pick a child first, so the unchanged intent data is
                            // passed on to the binding page, which carries the join forward.
                            Intent intent = new Intent(ClassUserEnterIdentityActivity.this, ClassUserEnterBindChildActivity.class);
                            intent.putExtra("IntentData", intentData);
                            startActivity(intent);
                        }
                        break;
                    case R.id.class_user_enter_student:
                        if (null == bean) {
                            if (TextUtils.isEmpty(reason))
                                showMessage("该班级不存在或已解散");
                            else
                                showMessage(reason);
                        } else {
                            isStudent = true;
                            if (intentData.validate_type == 1) {//需要验证
                                ActivityClassUserEnterApplyIntentData applyData = new ActivityClassUserEnterApplyIntentData();
                                applyData.classID = intentData.classID;
                                // A student applies as themself, so their own uid is the child id.
                                // Unlike the teacher case, no pageIdentify extra is added here.
                                applyData.childIDs = String.valueOf(BaseData.getInstance(ClassUserEnterIdentityActivity.this).uid);
                                applyData.class_type = 0;
                                Intent intent = new Intent(ClassUserEnterIdentityActivity.this, ClassUserEnterApplyActivity.class);
                                intent.putExtra("IntentData", applyData);
                                startActivity(intent);
                            } else if (intentData.validate_type == 0) {//不需要验证
                                if (intentData.invite_id != 0) {    //邀请
                                    requestComfirmInvite();
                                } else {    //申请
                                    requestJoinClass();
                                }
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * 向服务器发送加入班级或群组的申请
     */
    private void requestJoinClass() {
        showLoad();
        // The child ids follow isStudent: "0" for a teacher, the user's uid for a student. Success
        // runs addSuccess; failure shows the returned content.
        ClassNetRequest.requestJoinClass(ClassUserEnterIdentityActivity.this, intentData.classID, null, !isStudent ? "0" : String.valueOf(BaseData.getInstance(ClassUserEnterIdentityActivity.this).uid), new onRequestListener() {

            @Override
            public void onResult(boolean isSuccess, String content) {
                dismissLoad();
                if (isSuccess)
                    addSuccess();
                else
                    showMessage(content);
            }
        });
    }

    private void addSuccess() {
        //添加班级成功
        ActivityListUtil.finishActivity(ClassUserEnterIdentityActivity.this, ClassUserEnterSearchResultActivity.class);
        ActivityListUtil.finishActivity(ClassUserEnterIdentityActivity.this, ClassUserEnterSearchActivity.class);
        CommonDialog.Build(ClassUserEnterIdentityActivity.this).setTitle("提示")
                .setMessage("加入班级成功")
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).showclose();
    }

    /**
     * 处理邀请的确认
     */
    private void requestComfirmInvite() {
        try {
            // Builds the acceptance payload. confirm_type 1 accepts, message is empty, and
            // child_ids is "0" for a teacher or the user's uid for a student.
            JSONObject object = new JSONObject();
            object.put("invite_id", intentData.invite_id);
            object.put("uid", BaseData.getInstance(ClassUserEnterIdentityActivity.this).uid);
            object.put("uid_from", intentData.uid_from);
            object.put("message", "");
            object.put("class_id", intentData.classID);
            object.put("confirm_type", 1);    //1表示接受邀请
            object.put("child_ids", !isStudent ? "0" : BaseData.getInstance(ClassUserEnterIdentityActivity.this).uid);
            // Sent as main command 20, sub command 18, the same pair that operationFun and
            // operationFunForClass route back to showResult. showLoad runs only after the send
            // call returns, so if building the JSON throws, no loading is shown and the exception
            // is only printed.
            HostImpl.getHostInterface(ClassUserEnterIdentityActivity.this).
                    startTcp(ClassUserEnterIdentityActivity.this, 20, 18,
                            object.toString(), request_class_listener);
            showLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示申请结果
     */
    private void showResult(String content) {
        // The reply content is read as an integer. "1" runs addSuccess. "0", any other number, or
        // text that fails to parse all show "申请失败"; for example, "abc" leaves resultCode at 0 and
        // lands in the failure case.
        int resultCode = 0;
        try {
            resultCode = Integer.parseInt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (resultCode) {
            case 0://失败
            default:
                showMessage("申请失败");
                break;
            case 1://成功
                addSuccess();
                break;
        }
    }

    private void operationFun(TcpResult result) {
        // Only main command 20 is handled; replies with any other main command are dropped without
        // a message.
        switch (result.getMaincommond()) {
            case 20:
                operationFunForClass(result);
                break;
        }
    }

    private void operationFunForClass(TcpResult result) {
        // Only sub command 18, the invite confirmation, is handled. An exception from showResult
        // is printed and swallowed.
        switch (result.getSubcommond()) {
            case 18:
                try {
                    showResult(result.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
