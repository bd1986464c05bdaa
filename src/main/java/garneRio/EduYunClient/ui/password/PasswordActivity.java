/*
 * Runs a two-step password reset: the user names an account by phone or guardian number, requests
 * a verification code, submits it, then enters a new password twice. Each request goes out through
 * TcpClient with subcommand 5, 6 or 7, and the single tcpListener routes each result back to the
 * matching response handler by that subcommand. The fields uid, type, phoneString and codeString
 * carry state from one step to the next, and a successful code check replaces uid with the value
 * the server returns. A Handler drives a once-per-second countdown on the resend button by
 * reposting message 1111 to itself.
 */
package garneRio.EduYunClient.ui.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;

public class PasswordActivity extends BaseTitleActivity {

    /**
     * phoneLayout holds the account and code step; passwordLayout is shown in its place once the
     * server accepts the code.
     */
    LinearLayout phoneLayout,passwordLayout;
    EditText phoneEdit,codeEdit,firstPwd,secondPwd;
    Button nextButton,codeButton,finishButton;

    /**
     * type: 1 when no uid was passed in, otherwise 2
     * */
    int type;
    /**
     * Read from the intent extra "isLogonUI" and true when that extra is absent; when false, the
     * account number comes from BaseData rather than from what the user typed.
     */
    boolean isLoginUi;
    @Override
    public void initTitle() {
        setTitleMiddle("验证");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // Must run before anything posts timer messages, because it creates the mHandler that
        // startTimer, onLocalTimer and onDestroy all use.
        getmHandler();
        bData = BaseData.getInstance(this);
        // A missing uid extra gives 0, which selects type 1 below.
        uid = getIntent().getLongExtra("uid",0);
        isLoginUi = getIntent().getBooleanExtra("isLogonUI",true);
        if (uid == 0){
            type = 1;
        }else {
            type = 2;
        }
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending 1111 tick so the countdown cannot touch views after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        phoneLayout = findViewById(R.id.phone_layout);
        passwordLayout = findViewById(R.id.password_layout);

        phoneEdit = findViewById(R.id.tel_edit);
        codeEdit = findViewById(R.id.code_edit);
        firstPwd = findViewById(R.id.first_password);
        secondPwd = findViewById(R.id.second_password);

        codeButton = findViewById(R.id.code_button);
        nextButton = findViewById(R.id.next);
        finishButton = findViewById(R.id.finish);
        codeButton.setOnClickListener(mUnDoubleClickListener);
        nextButton.setOnClickListener(mUnDoubleClickListener);
        finishButton.setOnClickListener(mUnDoubleClickListener);
        codeEdit.addTextChangedListener(watcher);
        // Stays disabled until the watcher sees a non-empty code.
        nextButton.setEnabled(false);
        setTitleMiddle("验证");
        phoneEdit.setHint("请输入守护号或手机号");
        // Outside the login flow, when a phone is on record, the field is filled from BaseData and
        // locked so the account cannot be changed.
        if (!isLoginUi && !TextUtils.isEmpty(bData.tel)){
            phoneEdit.setFocusable(false);
            phoneEdit.setEnabled(false);
            if (bData.id_userType == 2){
                phoneEdit.setText(""+bData.uid);
            }else {
                if (!bData.tel.equals("0")) {
                    // Masks the middle digits, so "13812345678" is shown as "138****5678"; a tel
                    // shorter than 7 characters is shown unmasked, and a tel of "0" shows the uid
                    // instead.
                    String s = bData.tel.length() >= 7 ? bData.tel.substring(0, 3) + "****" + bData.tel.substring(7) : bData.tel;
                    phoneEdit.setText(s);
                }else {
                    phoneEdit.setText("" + bData.uid);
                }
            }
        }
    }

    /**
     * One watcher serves both steps: afterTextChanged rereads all three fields whatever changed,
     * so it can be attached to the code field first and to the two password fields later.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means a field holding only spaces counts as empty and keeps its button
            // disabled.
            String code = codeEdit.getText().toString().trim();
            String first = firstPwd.getText().toString().trim();
            String second = secondPwd.getText().toString().trim();
            //验证码
            if (TextUtils.isEmpty(code)){
                nextButton.setBackgroundResource(R.drawable.selector_common_button_3);
                nextButton.setEnabled(false);
            }else {
                nextButton.setBackgroundResource(R.drawable.selector_common_button_2);
                nextButton.setEnabled(true);
            }
            //密码设置
            if (TextUtils.isEmpty(first) ||TextUtils.isEmpty(second)){
                finishButton.setBackgroundResource(R.drawable.selector_common_button_3);
                finishButton.setEnabled(false);
            }else {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_2);
                finishButton.setEnabled(true);
            }
        }
    };

    /**
     * The tel sent is the uid for guardian users outside the login flow, otherwise phoneString,
     * which getVerificationCode sets just before; in the login flow it is read straight from the
     * field. Unlike the other two requests, no loading indicator is shown.
     */
    private void requestGetVerificationCode() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid",uid);
            if (!isLoginUi) {
                if (bData.id_userType == 2) {
                    jo.put("tel", bData.uid);
                }else {
                    jo.put("tel", phoneString);
                }
            }else {
                jo.put("tel",phoneEdit.getText().toString());
            }
            jo.put("type",type);
            new TcpClient(this, 3, 5, jo.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Relies on checkVerificationCode having just set phoneString and codeString; the tel value
     * follows the same rules as the code request.
     */
    private void requestCheckVerificationCode() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid",uid);
            if (!isLoginUi) {
                if (bData.id_userType == 2) {
                    jo.put("tel", bData.uid);
                }else {
                    jo.put("tel", phoneString);
                }
            }else {
                jo.put("tel",phoneEdit.getText().toString());
            }
            jo.put("validate_code",codeString);
            jo.put("type",type);
            showLoad();
            new TcpClient(this, 3, 6, jo.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends only uid, type and the MD5 hash of the password, so it depends on uid having been
     * updated by the code-check response; an empty password returns without sending.
     */
    private void requestEditPassword(String password) {
        if (TextUtils.isEmpty(password)){
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid",uid);
            jo.put("type",type);
            jo.put("pwd_new", EduYunClientApp.MD5Encrypt(password));
            showLoad();
            new TcpClient(this, 3, 7, jo.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    Handler mHandler;
    /**
     * The Handler is created in onCreate, so it binds to the main thread's looper; after normal
     * dispatch, message 1111 calls onLocalTimer.
     */
    public Handler getmHandler() {
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (msg.what == 1111)
                    onLocalTimer();
            }

        };
        return mHandler;
    }

    private void startTimer() {
        codeButton.setEnabled(false);
        // The countdown length comes from a resource and is shown on the button before the first
        // tick arrives one second later.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(timeSec + "s");
        mHandler.sendEmptyMessageDelayed(1111, 1000);
    }

    /**
     * Each tick decrements timeSec and reposts itself until a tick finds it at zero. With a start
     * value of 60, the button shows 60s, 59s … 0s, and the following tick re-enables it, so
     * anything that sets timeSec to 0 ends the countdown on the next tick.
     */
    private void onLocalTimer() {
        if (timeSec <= 0) {
            codeButton.setEnabled(true);
            // Only the login flow re-enables the phone field, because the other flow locked it for
            // good in init.
            if (isLoginUi) {
                phoneEdit.setEnabled(true);
            }
            codeButton.setText("重新获取");
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        } else {
            timeSec--;
            codeButton.setText(timeSec + "s");
            mHandler.sendEmptyMessageDelayed(1111, 1000);
        }
    }

    private void onNetworkResponseEditPassword(TcpResult tcpResult) {
        dismissLoad();
        // Result 1 reports success and goes to login; 0 clears both password fields and keeps the
        // user on this step; -1, -2 and any other result close the activity. A transport failure
        // shows its content as the message and stays on the page.
        if (tcpResult.isSuccessed()) {
            try {
                JSONObject res = new JSONObject(tcpResult.getContent());
                int stat = res.optInt("res");
                switch (stat){
                    case 1:
                        showMessage("修改成功");
                        goLoginActivity();
                        break;
                    case 0:
                        showMessage("密码过于简单");
                        firstPwd.setText("");
                        secondPwd.setText("");
                        break;
                    case -1:
                        showMessage("修改失败");
                        finish();
                        break;
                    case -2:
                        showMessage("用户不存在");
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            showMessage(tcpResult.getContent());
        }
    }
    private void onNetworkResponseCheckVerificationCode(TcpResult tcpResult) {
        dismissLoad();
        if (tcpResult.isSuccessed()) {
            try {
                JSONObject res = new JSONObject(tcpResult.getContent());
                // A missing "res" defaults to 3 and falls into the wrong-code branch; 0 accepts
                // the code, and a negative value shows the server's message.
                int stat = res.optInt("res",3);
                if (stat == 0){
                    // The uid from the server replaces the intent value and is the one sent by
                    // requestEditPassword.
                    uid = res.optInt("uid",0);
                    phoneLayout.setVisibility(View.GONE);
                    // Moves the watcher from the code field to the password fields, so from here
                    // on it only drives the finish button.
                    codeEdit.removeTextChangedListener(watcher);
                    passwordLayout.setVisibility(View.VISIBLE);
                    firstPwd.addTextChangedListener(watcher);
                    secondPwd.addTextChangedListener(watcher);
                    finishButton.setEnabled(false);
                    setTitleMiddle("设置密码");
                }else if (stat < 0){
                    showMessage(res.optString("message"));
                }else {
                    showMessage("验证码错误");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            showMessage(tcpResult.getContent());
        }
    }
    /**
     * timeSec holds the seconds left in the countdown; codeString and phoneString are set by the
     * check and get methods and read by the request builders.
     */
    int timeSec;
    String codeString,phoneString;
    /**
     * Starts as the intent value (0 when absent), is replaced by the code-check response, and is
     * sent in all three requests.
     */
    long uid;
    private void  onNetworkResponseGetVerification(TcpResult tcpResult) {
        if (tcpResult.isSuccessed()) {
            try {
                JSONObject res = new JSONObject(tcpResult.getContent());
                // A missing "res" defaults to -3 and reaches the default branch. Every non-zero
                // result starts the countdown, but the default branch zeroes timeSec so it ends on
                // the next tick, and -4 cancels it in shownoEditPwdDialog; result 0 (account not
                // found) starts no countdown.
                int stat = res.optInt("res",-3);
                if (stat != 0) {
                    startTimer();
                }
                switch (stat){
                    case 1:
                        if (isLoginUi) {
                            // Locks the number after a successful send so the code is checked
                            // against the same account; onLocalTimer unlocks it when the countdown
                            // ends.
                            phoneEdit.setEnabled(false);
                        }
                        showMessage("验证码发送成功");
                        break;
                    case 0:
                        if (!isLoginUi) {
                            if (bData.id_userType == 2) {
                                showMessage("该守护号不存在");
                            }else {
                                showMessage("该手机号不存在");
                            }
                        }else {
                            showMessage("该守护号或手机号不存在");
                        }
                        break;
                    case -1:
                        showMessage("您的操作过于频繁，请稍候再试！");
                        break;
                    case -4:
                        shownoEditPwdDialog();
                        break;
                    default:
                        timeSec = 0;
                        showMessage("验证码发送失败");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // No countdown was started on this path; zeroing timeSec ends any countdown still
            // running from an earlier request.
            timeSec = 0;
            showMessage(tcpResult.getContent());
        }
    }

    /**
     * Resets the code button to its first state and removes the pending tick started just before,
     * then offers to open ResetphoneActivity; the cancel listener does nothing.
     */
    private void shownoEditPwdDialog() {

        codeButton.setEnabled(true);
        codeButton.setText("获取验证码");
        codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        mHandler.removeMessages(1111);
        CommonDialogImpl.Build(this).setMessage("您的守护号还未绑定手机号而且没有绑定家长，暂不能进行验证哟~")
                .setCancel("返回", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setConfirm("去绑定手机", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PasswordActivity.this, ResetphoneActivity.class);
                        startActivity(intent);
                    }
                }).showconfirm();
    }

    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult tcpResult) {

            // Results with any other subcommand are ignored.
            switch (tcpResult.getSubcommond()) {
                case 5:
                    onNetworkResponseGetVerification(tcpResult);
                    break;
                case 6:
                    onNetworkResponseCheckVerificationCode(tcpResult);
                    break;
                case 7:
                    onNetworkResponseEditPassword(tcpResult);
                    break;
            }
        }
    };

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Routes clicks on the three buttons by view id to their validation methods.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.code_button:
                        getVerificationCode();
                        break;
                    case R.id.next:
                        checkVerificationCode();
                        break;
                    case R.id.finish:
                        editPassword();
                        break;
                }
            }
        };
    }

    /**
     * Checks run in this order: first password empty, confirmation empty, confirmation shorter
     * than the resource minimum, the two differ, and the password is too easy. The first failure
     * shows a message and stops, and only the confirmation is sent.
     */
    private void editPassword() {
        String first = firstPwd.getText().toString().trim();
        String second = secondPwd.getText().toString().trim();
        if (TextUtils.isEmpty(first)){
            showMessage("请填写密码！");
            return;
        }
        if (TextUtils.isEmpty(second)){
            showMessage("请填写确认密码！");
            return;
        }
        if (second.length() < getResources().getInteger(R.integer.password_length_min)){
            showMessage("输入长度为6~16位的密码！");
            return;
        }
        if (!first.equals(second)){
            showMessage("两次密码不一致！");
            return;
        }
        if (StringFormatUtil.isEasyPwd(second)){
            showMessage("密码过于简单，请重新设置");
            return;
        }
        requestEditPassword(second);
    }

    /**
     * Recomputes phoneString by the same rules as getVerificationCode, so the check uses the
     * current account even if no code was requested in this session.
     */
    private void checkVerificationCode() {
        if (!isLoginUi) {
            if (bData.id_userType == 2) {
                phoneString = ""+bData.uid;
            }else {
                phoneString = bData.tel;
            }
        }else {
            phoneString = phoneEdit.getText().toString();
        }
        if (TextUtils.isEmpty(phoneString)) {
            // Here the empty-account message depends only on the user type, whatever the mode.
            if (bData.id_userType == 2) {
                showMessage("请输入守护号或手机号");
            }else {
                showMessage("请输入手机号");
            }
            return;
        }
        // The mobile-number format check applies only outside the login flow and only to
        // non-guardian users; other inputs may be guardian numbers.
        if (!isLoginUi && bData.id_userType != 2 && !StringFormatUtil.isMobileNumber(phoneString)) {
            showMessage("请输入正确的手机号");
            return;
        }
        codeString = codeEdit.getText().toString();
        // The code length is compared with a resource value, while the message always asks for 4
        // digits.
        if (TextUtils.isEmpty(codeString) || codeString.length() != getResources().getInteger(R.integer.verificationcode_length)) {
            showMessage("请输入4位验证码");
            return;
        }
        requestCheckVerificationCode();
    }

    /**
     * Sets phoneString for requestGetVerificationCode to read, and sends nothing when the account
     * is empty.
     */
    private void getVerificationCode() {
        if (!isLoginUi) {
            if (bData.id_userType == 2) {
                phoneString = ""+bData.uid;
            }else {
                phoneString = bData.tel;
            }
        }else {
            phoneString = phoneEdit.getText().toString();
        }
        if (TextUtils.isEmpty(phoneString)) {
            if (!isLoginUi) {
                if (bData.id_userType == 2) {
                    showMessage("请输入守护号或手机号");
                }else {
                    showMessage("请输入手机号");
                }
            }else {
                showMessage("请输入守护号或手机号");
            }
            return;
        }
        requestGetVerificationCode();
    }
    /**
     * Set once in onCreate; its tel, uid and id_userType decide which account is used and which
     * messages are shown.
     */
    BaseData bData;
}
