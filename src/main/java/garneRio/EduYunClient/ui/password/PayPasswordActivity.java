/*
 * Runs a two-step flow for setting a payment password. First the user asks for a verification code
 * for the account's phone and submits it. Then a password pane appears, where two matching entries
 * are checked and sent as an MD5 hash. Every request goes out through TcpClient, and every reply
 * comes back to one tcpListener that routes on subcommand: 5 sends the code, 6 checks it, 99 saves
 * the password. A Handler posting message 1111 once a second drives the resend countdown, and one
 * shared watcher enables the next and finish buttons.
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
import android.widget.TextView;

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

/**
 * 设置/修改支付密码界面
 */

public class PayPasswordActivity extends BaseTitleActivity {
    /**
     * 验证码请求类型：未传入uid时为1，否则为2
     */
    int type;
    /**
     * Read from the "uid" intent extra. It is replaced by the uid the server returns once the code
     * is accepted, and it is sent in all three requests.
     */
    long uid;
    BaseData bData;
    LinearLayout phoneLayout;
    LinearLayout passwordLayout;
    TextView phoneText;
    EditText codeEdit;
    EditText firstPwd;
    EditText secondPwd;
    Button codeButton;
    Button nextButton;
    Button finishButton;
    String phoneString;
    String codeString;
    Handler mHandler;
    /**
     * Seconds left in the resend countdown. Setting it to 0 makes the next tick re-enable the code
     * button.
     */
    int timeSec;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        getmHandler();
        // A missing extra yields 0, which selects request type 1.
        uid = getIntent().getLongExtra("uid",0);
        if(uid == 0){
            type = 1;
        }else {
            type = 2;
        }
        init();
    }

    private void init(){
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        phoneText = (TextView) findViewById(R.id.tel_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        firstPwd = (EditText)findViewById(R.id.first_password);
        secondPwd = (EditText)findViewById(R.id.second_password);
        codeButton = (Button) findViewById(R.id.code_button);
        nextButton = (Button) findViewById(R.id.next);
        finishButton = (Button) findViewById(R.id.finish);
        codeButton.setOnClickListener(mUnDoubleClickListener);
        nextButton.setOnClickListener(mUnDoubleClickListener);
        finishButton.setOnClickListener(mUnDoubleClickListener);
        codeEdit.addTextChangedListener(watcher);
        // Starts disabled because the watcher only runs once the text changes.
        nextButton.setEnabled(false);
        setData();
    }

    private void setData(){
        bData = BaseData.getInstance(this);
        // A tel of "0" counts as no bound phone, so the uid is shown instead.
        if(!bData.tel.equals("0")){
            String tel = bData.tel;
             // Example: "12345678901" becomes "123" + "****" + "8901", since substring(7) keeps
             // everything from index 7 on. Numbers shorter than 7 characters are shown unmasked.
             tel = tel.length() >= 7 ? tel.substring(0,3) + "****" + tel.substring(7) : tel;
            phoneText.setText(tel);
        }else {
            phoneText.setText(bData.uid + "");
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Reads all three fields whichever one changed, so the same watcher serves both the code
        // step and the password step.
        @Override
        public void afterTextChanged(Editable s) {
            String code = codeEdit.getText().toString().trim();
            String first = firstPwd.getText().toString().trim();
            String second = secondPwd.getText().toString().trim();

            // 设置验证码的Button是否可用
            if(TextUtils.isEmpty(code)){
                nextButton.setBackgroundResource(R.drawable.selector_common_button_3);
                nextButton.setEnabled(false);
            }else {
                nextButton.setBackgroundResource(R.drawable.selector_common_button_2);
                nextButton.setEnabled(true);
            }

            // 设置完成Button是否可用

            if(TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_3);
                finishButton.setEnabled(false);
            }else {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_2);
                finishButton.setEnabled(true);
            }
        }
    };


    private void requestGetVerificationCode(){
        try {
            JSONObject object = new JSONObject();
            object.put("uid",uid);
            object.put("tel",bData.tel);
            object.put("type",type);
            // Command 3, subcommand 5, answered in onNetworkResponseGetVerification. No loading
            // indicator is shown here, so that handler does not dismiss one.
            new TcpClient(this, 3, 5, object.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestCheckVerificationCode(){
        try {
            JSONObject object = new JSONObject();
            object.put("uid",uid);
            object.put("tel",bData.tel);
            // codeString was already set and length-checked by checkVerificationCode.
            object.put("validate_code",codeString);
            object.put("type",type);
            showLoad();
            new TcpClient(this, 3, 6, object.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void requestEditPayPassword(String pwd){
        // With an empty password no request is sent.
        if(TextUtils.isEmpty(pwd))
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("uid",uid);
            // Only the MD5 hash of the password leaves the device.
            object.put("pwd",EduYunClientApp.MD5Encrypt(pwd));
            showLoad();
            new TcpClient(this, 7, 99, object.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Handler on every call and overwrites mHandler. onCreate calls it first, before
     * startTimer or onDestroy use mHandler. A later call would leave pending ticks on the old
     * handler, where removeMessages no longer reaches them.
     */
    public Handler getmHandler() {
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // 1111 is the countdown tick posted by startTimer and onLocalTimer.
                if (msg.what == 1111) {
                    onLocalTimer();
                }
            }
        };
        return mHandler;
    }

    private void startTimer(){
        codeButton.setEnabled(false);
        // Starting value comes from a resource, and each tick subtracts one.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(timeSec + "s");
        // The first tick arrives one second later.
        mHandler.sendEmptyMessageDelayed(1111, 1000);
    }

    private void onLocalTimer(){
        // If the tick finds 0, the button is restored. Example: at timeSec 1 the tick shows "0s"
        // and schedules again, and the next tick finds 0 and re-enables the button.
        if(timeSec <= 0){
            codeButton.setEnabled(true);
            codeButton.setText("重新获取");
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        }else {
            --timeSec;
            codeButton.setText(timeSec + "s");
            mHandler.sendEmptyMessageDelayed(1111, 1000);
        }
    }

    private void onNetworkResponseEditPayPassword(TcpResult result){
        dismissLoad();
        if(result.isSuccessed()){
            try {
                JSONObject object = new JSONObject(result.getContent());
                // res 1 means success and 0 shows the server's reason. Any other value closes
                // silently, so every parsed reply ends the activity.
                switch (object.optInt("res")){
                    case 1:
                        showMessage("修改成功");
                        finish();
                        break;
                    case 0:
                        showMessage(object.optString("reason"));
                        finish();
                        break;
                    case -1:
                    default:
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // A transport failure keeps the activity open so the user can retry.
            showMessage(result.getContent());
        }
    }

    private void onNetworkResponseCheckVerificationCode(TcpResult result){
        dismissLoad();
        if(result.isSuccessed()){
            try {
                JSONObject object = new JSONObject(result.getContent());
                // A missing res defaults to 3, which falls into the wrong-code branch.
                int responseCode = object.optInt("res",3);
                if(responseCode == 0){//验证码正确
                    // A missing uid here sets uid to 0 for the password request.
                    uid = object.optInt("uid",0);
                    phoneLayout.setVisibility(View.GONE);
                    // The watcher moves to the password fields, so the hidden next button stops
                    // toggling.
                    codeEdit.removeTextChangedListener(watcher);
                    passwordLayout.setVisibility(View.VISIBLE);
                    firstPwd.addTextChangedListener(watcher);
                    secondPwd.addTextChangedListener(watcher);
                    // Disabled explicitly, because the watcher has not yet run on the empty
                    // password fields.
                    finishButton.setEnabled(false);
                    setTitleMiddle("设置支付密码");//修改界面
                }else if(responseCode < 0) {
                    showMessage(object.optString("message"));
                }else {
                    showMessage("验证码错误");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            showMessage(result.getContent());
        }
    }

    private void onNetworkResponseGetVerification(TcpResult result){
        if(result.isSuccessed()){
            try {
                JSONObject object = new JSONObject(result.getContent());
                // A missing res defaults to -3 and lands in the default branch.
                int responseCode = object.optInt("res",-3);
                // The countdown starts for every nonzero result, failures included. The default
                // branch then zeroes timeSec, so the first tick restores the button, and case -4
                // cancels the ticks in shownoEditPwdDialog. A result of 0 starts no countdown.
                if(responseCode != 0){
                    startTimer();
                }
                switch (responseCode){
                    case 1://成功
                        showMessage("验证码发送成功");
                        break;
                    case 0://手机号不存在
                        showMessage("该手机号不存在");
                        break;
                    case -1://操作过于频繁
                        showMessage("您的操作过于频繁，请稍候再试！");
                        break;
                    case -4://未绑定手机号且未绑定家长
                        shownoEditPwdDialog();
                        break;
                    default://未发送成功，允许重新获取
                        timeSec = 0;
                        showMessage("验证码发送失败");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Ends any countdown still running from an earlier request at its next tick.
            timeSec = 0;
            showMessage(result.getContent());
        }
    }

    private void shownoEditPwdDialog(){
        codeButton.setEnabled(true);
        codeButton.setText("获取验证码");
        codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        // Drops the tick just scheduled by startTimer, so it cannot overwrite the restored button
        // text.
        mHandler.removeMessages(1111);
        CommonDialogImpl.Build(this).setMessage("您的守护号还未绑定手机号而且没有绑定家长，暂不能进行验证哟~")
            .setCancel("返回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).setConfirm("去绑定手机", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayPasswordActivity.this, ResetphoneActivity.class));
            }
        }).showconfirm();
    }

    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // Replies are routed only by subcommand; unknown ones are ignored.
            switch (result.getSubcommond()){
                case 5://获取验证码
                    onNetworkResponseGetVerification(result);
                    break;
                case 6:
                    onNetworkResponseCheckVerificationCode(result);
                    break;
                case 99:
                    onNetworkResponseEditPayPassword(result);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches clicks from the code, next and finish buttons by view id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.code_button://获取验证码
                        getVerificationCode();
                        break;
                    case R.id.next://查看验证是否正确
                        checkVerificationCode();
                        break;
                    case R.id.finish://完成修改密码
                        editPassword();
                        break;
                    default:
                        break;

                }
            }
        };
    }

    private void editPassword(){
        String first = firstPwd.getText().toString().trim();
        String second = secondPwd.getText().toString().trim();


        if(TextUtils.isEmpty(first)){
            showMessage("请填写密码！");
            return;
        }
        if(TextUtils.isEmpty(second)){
            showMessage("请填写确认密码！");
            return;
        }
        // Only the second entry's length is checked. The equality test that follows ensures the
        // first entry has the same length.
        if(second.length() != getResources().getInteger(R.integer.password_length_min)){
            showMessage("输入长度必须为6位的密码！");
            return;
        }
        if(!first.equals(second)){
            showMessage("两次密码不一致！");
            return;
        }
        // Passwords that StringFormatUtil.isEasyPwd flags are refused before any request is sent.
        boolean isEasy = StringFormatUtil.isEasyPwd(second);
        if(isEasy){
            showMessage("密码过于简单，请重新设置");
            return;
        }
        requestEditPayPassword(second);
    }

    private void checkVerificationCode(){
        codeString = codeEdit.getText().toString();
        // Unlike the watcher, this check does not trim the code, so a trailing space makes the
        // length test fail.
        if(TextUtils.isEmpty(codeString) || codeString.length() != getResources().getInteger(R.integer.verificationcode_length)){
            showMessage("请输入4位验证码");
            return;
        }
        requestCheckVerificationCode();
    }

    private void getVerificationCode(){
        requestGetVerificationCode();
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending ticks so onLocalTimer does not touch views after the activity is
        // destroyed.
        mHandler.removeMessages(1111);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("验证手机号");
        setDefaultBack();
    }
}
