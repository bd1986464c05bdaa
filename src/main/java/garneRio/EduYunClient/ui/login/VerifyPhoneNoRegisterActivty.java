/*
 * Lets a user confirm a phone number with an SMS code and a password, then signs in by linking it
 * to WeChat login data that is already stored. The number arrives as the "tel" intent extra and is
 * shown masked. The code button calls requestGetVerificationCode, and on success a Handler counts
 * down once per second before the button is enabled again. The next button checks the input,
 * hashes the password, calls oneWeiXinBtnLogin and saves the returned token and uid. It then asks
 * Net_login for user data, and logon routes to home, to profile completion, or to a message.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.OneBtnLoginEntity;
import garneRio.EduYunClient.model.SendValidatecodeEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;

public class VerifyPhoneNoRegisterActivty extends BaseTitleActivity implements Net_login.onLoginListener {

    /**
     * Phone number parsed from the "tel" intent extra; it is both shown masked and sent with the
     * code request and the login call.
     */
    private Long tel;
    private  TextView mTextView;
    private Button codeButton;
    private EditText mEdit_code;
    private EditText mEdit_pwd;
    /**
     * Whether the password field currently shows plain text; the iv_password button flips it.
     */
    private boolean display_pwd = false;
    private ImageButton ib_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_no_register);
        // The countdown Handler must exist before any code request, because
        // refreshUiForGetVerificationCode and onDestroy both use mHandler.
        getmHandler();
        tel= Long.valueOf(getIntent().getStringExtra("tel"));
       findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
        codeButton = (Button) findViewById(R.id.register_next_step);
        mTextView=(TextView)findViewById(R.id.textView);
        // The substrings assume an 11-character number: for 12345678901, num1 is "123" and num2 is
        // "8901", and both are formatted into the tip text.
        String tel_s = String.valueOf(tel);
        String num1 =tel_s.substring(0,3);
        String num2 =tel_s.substring(7,11);
        mTextView.setText(getResources().getString(R.string.binding_phone_tip,num1,num2));
        ib_pwd=(ImageButton)findViewById(R.id.iv_password);
        mEdit_code = (EditText) findViewById(R.id.please_enter_checkcode);
        mEdit_pwd = (EditText) findViewById(R.id.please_enter_password);
        ib_pwd.setOnClickListener(mUnDoubleClickListener);
        codeButton.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.verify_phone));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.register_next_step:
                        requestGetVerificationCode(tel);
                        break;
                    case R.id.btn_next:
                        String code = mEdit_code.getText().toString().trim();
                        String pwd = mEdit_pwd.getText().toString().trim();

                        if (StringFormatUtil.isStringEmpty(code)) {
                            showMessage(getResources().getString(R.string.please_verification_code));
                            return;
                        }
                        if (StringFormatUtil.isStringEmpty(pwd)) {
                            showMessage(getResources().getString(R.string.please_input_password));
                            return;
                        }
                        // Only the minimum length from the resource is checked here.
                        if (pwd.length() < getResources().getInteger(R.integer.password_length_min)) {
                            showMessage("输入长度为6~16位的密码！");
                            return;
                        }
                        showLoad();
                        // Only the MD5 hash of the password is sent and stored; the plain text is
                        // not kept past this method.
                        String pwd_str = EduYunClientApp.MD5Encrypt(pwd);
                        // WeChat profile saved earlier under the "weixin_login" preferences with
                        // the key "weixin_info"; its openid links the phone account to WeChat.
                        WeiXinInfoEntity weiXinInfoEntity = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(VerifyPhoneNoRegisterActivty.this, "weixin_login", "weixin_info");
                        OneBtnLoginEntity.oneWeiXinBtnLogin(VerifyPhoneNoRegisterActivty.this, 0, weiXinInfoEntity.getOpenid(), tel, 0L, code, EduYunClientApp.getInstance(VerifyPhoneNoRegisterActivty.this).getLoginStatus(), pwd_str, new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
                            @Override
                            public void onResult(OneBtnLoginEntity oneBtnLoginEntity, String message) {
                                dismissLoad();
                                // A non-null entity means the server accepted the login; in either
                                // case the server message is shown.
                                if (oneBtnLoginEntity != null) {
                                    showMessage(message);
                                    /** 登录成功，保存Token和账号信息  */
                                    TcpClient.saveToken(VerifyPhoneNoRegisterActivty.this, oneBtnLoginEntity.token);
                                    BaseData.getInstance(VerifyPhoneNoRegisterActivty.this).setUid(oneBtnLoginEntity.uid);
                                    // The account name is saved as the uid in text form, not as
                                    // the phone number.
                                    BaseData.getInstance(VerifyPhoneNoRegisterActivty.this).setAccount("" + oneBtnLoginEntity.uid);
                                    BaseData.getInstance(VerifyPhoneNoRegisterActivty.this).SaveAccount(pwd_str);

                                    // The activity is passed to Net_login, and since it implements
                                    // onLoginListener, logon below receives the result of this
                                    // user-data request; the password field carries the same hash.
                                    Net_login net_login = new Net_login(VerifyPhoneNoRegisterActivty.this);
                                    net_login.password = pwd_str;
                                    net_login.requestUserData(oneBtnLoginEntity.uid);

                                } else {
                                    showMessage(message);
                                }
                            }
                        });
                        break;
                    case R.id.iv_password:
                        // 切换输入类型后光标位置不会自动变化，所以需要在setInputType方法后面调用一次EditText.setSelection
                        if (display_pwd == false) {
                            display_pwd = true;
                            // The visible-password variation shows the text; the else branch goes
                            // back to the masked PASSWORD variation and swaps the icon back.
                            mEdit_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            ib_pwd.setBackgroundResource(R.drawable.hidepassword);
                            mEdit_pwd.setSelection(mEdit_pwd.getText().length());
                        } else {
                            display_pwd = false;
                           mEdit_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ib_pwd.setBackgroundResource(R.drawable.showpassword);
                            mEdit_pwd.setSelection(mEdit_pwd.getText().length());
                        }
                        break;
                }
            }
        };
    }

    /**
     * Shows the loader and asks the server to send an SMS code to tel; the callback reacts to the
     * res code in entity.
     */
    private void requestGetVerificationCode(long tel) {
        showLoad();
        SendValidatecodeEntity.sendVaildateCode(this, tel, new CheckUserExistsResult.OnNetWorkResultListener<SendValidatecodeEntity>() {
            @Override
            public void onResult(SendValidatecodeEntity entity, String message) {
                // The server message is always shown first, so codes -1, -3 and 0 show it and then
                // a second local message.
                showMessage(message);
                dismissLoad();
                // A null entity means the request failed; the loader is already gone and the
                // button stays as it was.
                if (entity == null)
                    return;
                // Only res 1 starts the countdown; any code not listed here leaves the UI
                // unchanged.
                switch (entity.res) {
                    case 1:
                        refreshUiForGetVerificationCode();
                        break;
                    case -1:
                        //验证码发送太频繁
                        showMessage("您的操作过于频繁，请稍候再试！");
                        break;
                    case -2:
                        //该手机已存在
                        showPhoneExists();
                        break;
                    case -3:
                        //发送验证码失败
                        showMessage("验证码发送失败");
                        break;
                    case 0:
                        //手机号不存在
                        showMessage("该手机号不存在");
                        break;
                }
            }
        });
    }

    /**
     * Disables the code button and starts the countdown: with a resource value of 60, the button
     * shows "60s" and the first tick is posted one second later.
     */
    protected void refreshUiForGetVerificationCode() {
            codeButton.setEnabled(false);
            timeSec = getResources().getInteger(R.integer.verificationcode_length1);
            codeButton.setText(timeSec + "s");
            codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
            mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
    }

    /**
     * The message "what" for countdown ticks; it is also used to cancel them in onDestroy.
     */
    private static final int NOT_CLICKABLE = 101010;
    /**
     * Seconds left in the countdown; only the main-thread Handler reads or writes it.
     */
    int timeSec;

    Handler mHandler;

    /**
     * 该手机号已存在
     */
    private void showPhoneExists() {
        CommonDialog.Build(this).setMessage("电话号码已存在").setClose("知道了",null).showclose();
    }


    public Handler getmHandler() {
        // Made in onCreate with the no-argument constructor, so it runs on the main thread's
        // looper and may touch the views.
        mHandler = new Handler() {
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Any other message is still dispatched by super, but only NOT_CLICKABLE ticks the
                // countdown.
                if (msg.what == NOT_CLICKABLE) {
                    onLocalTimer();
                }
            }
        };
        return mHandler;
    }


    /**
     * One tick: while timeSec is above zero it is lowered by one and shown, and the next tick is
     * posted. Starting at 60, the text goes 59s ... 0s, and one tick later the button is enabled
     * as "重新获取", so about 61 seconds pass.
     */
    private void onLocalTimer() {
        if (timeSec <= 0) {
                codeButton.setEnabled(true);
                codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
                codeButton.setText("重新获取");
        } else {
            timeSec--;
                codeButton.setText(timeSec + "s");
                 mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
        }
    }


    @Override
    protected void onDestroy() {
        // Removes pending ticks so that no delayed message updates the views of a destroyed
        // activity.
        mHandler.removeMessages(NOT_CLICKABLE);
        super.onDestroy();
    }

    @Override
    public void logon(int res, String msg) {
        switch (res) {
            case 0://登录成功
                startActivity(new Intent(this, HomeFragmentActivity.class));
                finish();
                break;
            case 1://数据异常
                showMessage("数据异常");
                break;
            case 2:
                showMessage(msg);
                break;
            case 4:
                // A result code of 4 opens the dialog only when the server text reports a
                // too-simple password; otherwise the text is just shown.
                if (msg.contains("密码过于简单")) {
                    CommonDialogImpl.Build(this).setMessage("您的密码过于简单，请通过忘记密码修改密码后登录~").showLoginDialog();
                }else{
                    showMessage(msg);
                }
                break;
            case 5://完善信息
                // The activity is not finished here, so going back from the profile screen returns
                // to this screen.
                Intent intent=new Intent(this,PerfectInfoActivity.class);
                intent.putExtra("login",true);
                startActivity(intent);
                break;
        }
    }
}
