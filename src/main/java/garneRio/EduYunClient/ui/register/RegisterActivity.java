/*
 * Runs the sign-up screen: the user asks for an SMS code, then submits phone, code and the
 * password twice. Each request goes out as JSON through TcpClient, and one shared listener routes
 * replies by subcommand (5 send code, 6 check code, 30 register). A passed code check starts the
 * register request, which carries phone and password forward in a Pair attached to the client and
 * read back from the result. A successful register opens PerfectInfoActivity. After a code is
 * sent, a Handler ticks a one-second countdown that keeps the phone field and code button
 * disabled.
 */
package garneRio.EduYunClient.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class RegisterActivity extends BaseTitleActivity {
    private EditText phoneEdit;//手机号
    private EditText codeEdit;//验证码
    private EditText pwdEdit;//第一次输入密码
    private EditText confirmPwdEdit;//第二次输入密码
    private Button codeButton;
    /**
     * Must be ticked before register sends anything; it is the last check in the chain.
     */
    CheckBox agreeBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        // Called only to assign mHandler, and the return value is ignored; it runs before any
        // request so the countdown has a handler to post to.
        getmHandler();
        init();

    }

    private void init() {
        agreeBox = (CheckBox)findViewById(R.id.regester_img_check);
        phoneEdit = (EditText)findViewById(R.id.register_phone);
        codeEdit = (EditText)findViewById(R.id.please_enter_checkcode);
        pwdEdit = (EditText)findViewById(R.id.setting_password);
        confirmPwdEdit = (EditText)findViewById(R.id.please_confrim);
        codeButton = (Button)findViewById(R.id.register_next_step);
        // All four buttons share one listener, which dispatches on the view id in
        // getUnDoubleClickListener.
        findViewById(R.id.regester_text).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_cooperation).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_complete).setOnClickListener(mUnDoubleClickListener);
        codeButton.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.regester_text:
                        //用户协议
                        ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                        webIntentData.url = "file:///android_asset/protocol.html";
                        webIntentData.title = "用户服务及隐私协议";
                        WebViewActivity.webActivity(RegisterActivity.this, webIntentData);
                        break;
                    case R.id.register_cooperation:
                        //单位合作处理
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, RegestercptionActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.register_complete:
                        //完成
                        register(phoneEdit.getText().toString().trim(), pwdEdit.getText().toString().trim(), confirmPwdEdit.getText().toString().trim());
                        break;
                    case R.id.register_next_step:
                        //获取验证码
                        getVerificationCode(phoneEdit.getText().toString().trim());
                        break;
                }
            }
        };
    }

    /**
     * Checks the trimmed phone for emptiness, then format, showing the first failure and stopping;
     * only a valid number reaches the network request.
     */
    private void getVerificationCode(String string_telnumber) {
        if (TextUtils.isEmpty(string_telnumber)) {
            showMessage("手机号码不能为空！");
            return;
        }
        if (!StringFormatUtil.isMobileNumber(string_telnumber)) {
            showMessage("请输入正确的手机号码！");
            return;
        }
        requestGetVerificationCode(string_telnumber);
    }

    /**
     * Runs checks in a fixed order and stops at the first failure with a message: phone empty,
     * phone format, code empty, password empty, password length, confirmation empty, mismatch,
     * weak password, agreement box. Only then does it ask the server to check the code.
     */
    private void register(String string_telnumber, String string_yanzhengCode, String string_pwd) {
        if (TextUtils.isEmpty(string_telnumber)) {
            showMessage("手机号码不能为空！");
            return;
        }
        if (!StringFormatUtil.isMobileNumber(string_telnumber)) {
            showMessage("请输入正确的手机号码！");
            return;
        }
        String string_pin = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(string_pin)) {
            showMessage("请填写验证码！");
            return;
        }
        if (TextUtils.isEmpty(string_yanzhengCode)) {
            showMessage("请填写密码！");
            return;
        }
        // The bounds are inclusive: a 6- or 16-character password passes, while 5 or 17 characters
        // are rejected.
        if (string_yanzhengCode.length() < 6 || string_yanzhengCode.length() > 16) {
            showMessage("输入长度为6~16位的密码！");
            return;
        }
        if (TextUtils.isEmpty(string_pwd)) {
            showMessage("请填写确认密码！");
            return;
        }
        if (!string_yanzhengCode.equals(string_pwd)) {
            showMessage("两次密码不一致！");
            return;
        }
        // Tests the confirmation, which at this point equals the first password.
        if (StringFormatUtil.isEasyPwd(string_pwd)) {
            showMessage("密码过于简单，请重新设置");
            return;
        }
        if(!agreeBox.isChecked()){
            showMessage("请确认您已同意用户服务及隐私协议");
            return;
        }
        // Parameter names shift here: the SMS code goes in as string_yanzhengCode and the first
        // password as string_pwd.
        requestCheckVerificationCode(string_telnumber, string_pin, string_yanzhengCode);
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("注册");
        setDefaultBack();
    }

    /***********
     * *********1、获取验证码协议**********
     *************/
    private void requestGetVerificationCode(String string_telnumber) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", 0);
            object.put("tel", string_telnumber);
            // The JSON is built before the network check, so with no network nothing is sent and
            // only the message appears; no loading view is shown for this request.
            object.put("type", 0);//0--注册账号时发送验证码
            if (!Utility.isNetworkAvailable(this)) {
                showMessage("网络异常");
                return;
            }
            // Subcommand 5 is what the listener matches to route the reply to
            // onResponseGetVerificationCode.
            TcpClient client = new TcpClient(this, 3, 5, object.toString(), tcpListener);
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /****
     * 2、检查验证码协议
     ******/
    private void requestCheckVerificationCode(String string_telnumber, String string_yanzhengCode, String string_pwd) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", 0);
            object.put("tel", string_telnumber);
            // Only phone and code go to the server; the password rides along in the Pair for use
            // once the check passes.
            object.put("validate_code", string_yanzhengCode);
            object.put("type", 0);//0--注册账号
            if (!Utility.isNetworkAvailable(this)) {
                showMessage("网络异常");
                return;
            }
            showLoad();
            // The Pair (phone, password) is what onResponseCheckVerificationCode expects back from
            // getExtend and forwards to requestRegister.
            TcpClient client = new TcpClient(this, 3, 6, object.toString(), new Pair<>(string_telnumber, string_pwd), tcpListener);
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /****
     * 3、注册
     ******/
    private void requestRegister(String string_telnumber, String string_pwd) {
        try {
            JSONObject object = new JSONObject();
            // The phone is sent as a number and the password as its MD5Encrypt result, never as
            // plain text; this step has no network check of its own.
            object.put("tel", Long.parseLong(string_telnumber));
            object.put("pwd", EduYunClientApp.MD5Encrypt(string_pwd));
            showLoad();
            TcpClient client = new TcpClient(this, 3, 30, object.toString(), new Pair<>(string_telnumber, string_pwd), tcpListener);
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**********
     * *处理注册、验证码逻辑**********
     **********/
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult bean) {
            dismissLoad();
            switch (bean.getSubcommond()) {
                /**************获取验证码**********/
                case 5:
                    onResponseGetVerificationCode(bean);
                    break;
                /**********检查验证码***************/
                case 6:
                    onResponseCheckVerificationCode(bean);
                    break;
                /***********注册***************/
                case 30:
                    onResponseRegister(bean);
                    break;
            }
        }
    };

    /**
     * 获取验证码返回协议
     */
    private void onResponseGetVerificationCode(TcpResult bean) {
        try {
            JSONObject object = new JSONObject(bean.getContent());
            // optInt gives 0 when "res" is missing, so such a reply shows the not-exists message;
            // 1 means the code was sent and starts the countdown. Other values show nothing.
            int res = object.optInt("res");
            switch (res) {
                case 1:
                    //成功
                    refreshUiForGetVerificationCode();
                    break;
                case 0:
                    showMessage("该手机号不存在");
                    break;
                case -1:
                    showMessage("您的操作过于频繁，请稍候再试！");
                    break;
                case -2:
                    showPhoneExists();
                    break;
                case -3:
                    showMessage("验证码发送失败");//发送验证码短信出错
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON is shown to the user as is.
            showMessage(bean.getContent());
        }
    }

    /**
     * 检查验证码返回协议
     */
    private void onResponseCheckVerificationCode(TcpResult bean) {
        try {
            JSONObject object = new JSONObject(bean.getContent());
            // Here 0 means the code passed, unlike the send-code reply where 1 is success; a
            // missing "res" also reads as 0.
            int res = object.optInt("res");
            if (res == 0) {
                try {
                    // A failed cast or a missing Pair is caught and logged, and the flow then
                    // stops with no message.
                    Pair<String, String> pair = (Pair<String, String>) bean.getExtend();
                    requestRegister(pair.first, pair.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (res < 0) {
                // Negative codes show the server's own "message" text; positive ones are shown as
                // a wrong code.
                showMessage(object.optString("message"));
            } else {
                showMessage("验证码错误");//验证码错误
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showMessage(bean.getContent());
        }
    }

    /**
     * 注册返回协议
     */
    private void onResponseRegister(TcpResult bean) {
        // The body here is a bare number, not JSON; a body that cannot be parsed is caught and
        // logged with no message.
        if (bean.isSuccessed()) {
            try {
                long res = Long.parseLong(bean.getContent());
                // Values above 1 count as success, and the number itself is passed on as the "res"
                // extra; 0 and 1 fall through to the generic error.
                if (res > 1) {
                    //注册成功--
                    showMessage("注册成功");
                    Pair<String, String> pair = (Pair<String, String>) bean.getExtend();
                    Intent intent = new Intent();
                    intent.putExtra("res", res);
                    intent.putExtra("phone", pair.first);
                    // The password goes to the next screen as plain text, as typed, not hashed.
                    intent.putExtra("pwd", pair.second);
                    intent.setClass(RegisterActivity.this, PerfectInfoActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so back from the next one does not return to
                    // the sign-up form.
                    finish();
                } else if (res == -1) {
                    showMessage("当前无可用帐号发放");
                } else if (res == -2) {
                    showMessage("用户不存在");
                } else if (res == -3) {
                    showMessage("密码错误");
                } else if (res == -4) {
                    showMessage("账户被锁定");
                } else if (res == -5) {
                    showPhoneExists();
                } else if (res == -6) {
                    showMessage("电话号码已存在");
                } else if (res == -7) {
                    showMessage("电话号码非法");
                } else if (res == -8) {
                    showMessage("发送验证码错误");
                } else if (res == -9) {
                    showMessage("验证码验证错误");
                } else if (res == -10) {
                    showMessage("修改信息错误");
                } else if (res == -11) {
                    showMessage("邮箱已经存在");
                } else if (res == -12) {
                    showMessage("原始密码不匹配");
                } else if (res == -13) {
                    showMessage("授权已存在");
                } else if (res == -14) {
                    showMessage("不存在该应用授权");
                } else {
                    showMessage("其他错误");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showMessage(bean.getContent());
        }
    }

    Handler mHandler;
    /**
     * Seconds left in the countdown; set in refreshUiForGetVerificationCode and only read and
     * lowered on the main-thread handler.
     */
    int timeSec;

    public Handler getmHandler() {
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (msg.what == NOT_CLICKABLE) {
                    onLocalTimer();
                }
            }
        };
        return mHandler;
    }

    /**
     * Each tick lowers timeSec, shows it and posts the next tick a second later. The tick that
     * finds it at 0 re-enables the controls. If it started at 3, the button shows 3s, 2s, 1s and
     * 0s, then "重新获取" about four seconds after the code was sent.
     */
    private void onLocalTimer() {
        //倒计时
        if (timeSec <= 0) {
            //倒计时完成
            codeButton.setEnabled(true);
            phoneEdit.setEnabled(true);
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
            codeButton.setText("重新获取");
        } else {
            timeSec--;
            codeButton.setText(timeSec + "s");
            mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
        }
    }

    /**
     * Message id used only for the countdown, so onDestroy can remove exactly those pending ticks.
     */
    private final static int NOT_CLICKABLE = 101010;

    @Override
    protected void onDestroy() {
        // Dropping queued ticks keeps onLocalTimer from touching views after the activity is gone.
        mHandler.removeMessages(NOT_CLICKABLE);
        super.onDestroy();
    }

    protected void refreshUiForGetVerificationCode() {
        phoneEdit.setEnabled(false);
        codeButton.setEnabled(false);
        // The start value comes from a resource, so the countdown length is set in resources, not
        // here.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setText(timeSec + "s");
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        // Posting the first tick delayed lets the starting value stay on screen for a full second
        // before it drops.
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
    }

    /**
     * Used both for send-code reply -2 and register reply -5, so the two cases show the same
     * dialog.
     */
    private void showPhoneExists() {
        CommonDialog.Build(this)
                .setMessage("电话号码已存在")
                .setClose("知道了", null)
                .showclose();
    }
}
