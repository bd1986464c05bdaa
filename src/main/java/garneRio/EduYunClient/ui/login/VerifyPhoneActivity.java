/*
 * Phone verification step of the WeChat login, started with a "tel" string extra and a "uid" long
 * extra. The user first requests an SMS code through sendVaildateCode; a result of 1 starts a
 * one-second countdown driven by mHandler that keeps the code button disabled. Submitting the code
 * calls oneWeiXinBtnLogin with the openid read from shared preferences. On success it stores the
 * token, uid and account, then requests user data, and the outcome of that request comes back
 * through logon.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class VerifyPhoneActivity extends BaseTitleActivity implements Net_login.onLoginListener{
	/**
	 * Parsed from the "tel" string extra with Long.valueOf. uid falls back to 0 when its extra is
	 * missing.
	 */
	private long tel;
	private long uid;
	private EditText mEdit_code;
	private Button codeButton;
	/**
	 * Seconds left on the code-button countdown, shared by refreshUiForGetVerificationCode and
	 * onLocalTimer.
	 */
	int timeSec;
	Handler mHandler;
	private static final int NOT_CLICKABLE = 101010;//验证码不可点击倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);
		// The handler is created before the buttons get listeners, so mHandler is set before any
		// countdown can start.
		getmHandler();
		String tel_str = getIntent().getStringExtra("tel");
		tel = Long.valueOf(tel_str);
		uid = getIntent().getLongExtra("uid", 0);
		findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
		mEdit_code = (EditText)findViewById(R.id.please_enter_checkcode);
		codeButton = (Button) findViewById(R.id.register_next_step);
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
			public void onUnDoubleClick(View view) {
				switch (view.getId()){
					case R.id.register_next_step://获取验证码
						requestGetVerificationCode(tel);
						break;
					case R.id.btn_next:
						String code = mEdit_code.getText().toString().trim();
						if (StringFormatUtil.isStringEmpty(code)) {
							showMessage(getResources().getString(R.string.please_verification_code));
							return;
						}
						showLoad();
						// The WeChat profile is read back from shared preferences under the
						// "weixin_login" file and "weixin_info" key.
						WeiXinInfoEntity weiXinInfoEntity=(WeiXinInfoEntity)FrameSharePreferenceUtil.
								getObjectSpParams(VerifyPhoneActivity.this,"weixin_login","weixin_info");
						OneBtnLoginEntity.oneWeiXinBtnLogin(VerifyPhoneActivity.this, 0,
								weiXinInfoEntity.getOpenid(),0,uid,code, EduYunClientApp.getInstance(VerifyPhoneActivity.this).getLoginStatus(),
								"",
								new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
									@Override
									public void onResult(OneBtnLoginEntity o, String errorMsg) {
										dismissLoad();
										if(o!=null){
											showMessage(errorMsg);
											// The token, uid and account (the uid as text) are
											// saved before requestUserData, which reports back
											// through logon on this activity.
											TcpClient.saveToken(VerifyPhoneActivity.this,o.token);
											BaseData.getInstance(VerifyPhoneActivity.this).setUid(o.uid);
			        						BaseData.getInstance(VerifyPhoneActivity.this).setAccount(""+o.uid);
											Net_login login=new Net_login(VerifyPhoneActivity.this);
											login.requestUserData(o.uid);
										}else{
											showMessage(errorMsg);
										}
									}
								});
						break;
				}
			}
		};
	}
	// 获取验证码
	private void requestGetVerificationCode(long tel) {
		showLoad();
		SendValidatecodeEntity.sendVaildateCode(this, tel, new CheckUserExistsResult.OnNetWorkResultListener<SendValidatecodeEntity>() {
			@Override
			public void onResult(SendValidatecodeEntity o, String errorMsg) {
				// errorMsg is shown before the result is examined. Result codes without a case,
				// and a null result, add no further message.
				showMessage(errorMsg);
				dismissLoad();
				if (o != null) {
					switch (o.res) {
						case 0://该手机号不存在
							showMessage("该手机号不存在");
							break;
						case 1://存在
							refreshUiForGetVerificationCode();
							break;
						case -3://验证码发送失败
							showMessage("验证码发送失败");
							break;
						case -1://频繁操作
							showMessage("您的操作过于频繁，请稍候再试！");
							break;
						case -2://手机号重复
							showPhoneExists();
							break;
					}
				}
			}
		});
	}
	// 获取验证码后, UI上表现出的效果
	protected void refreshUiForGetVerificationCode() {
		codeButton.setEnabled(false);
		timeSec = getResources().getInteger(R.integer.verificationcode_length1);
		codeButton.setText(timeSec + "s");
		codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
		mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
	}
	private void showPhoneExists() {
		CommonDialog.Build(this).setMessage( "电话号码已存在").setClose("知道了", null).showclose();
	}
	/**
	 * Each tick lowers timeSec by one and reschedules itself. Starting at 3, the button reads 3s,
	 * then 2s, 1s and 0s. The next tick finds 0 and re-enables the button with "重新获取", so a start
	 * value of N keeps the button disabled for N+1 seconds.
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

	/**
	 * Builds a new Handler on every call and assigns it to mHandler. The ticks are handled in
	 * dispatchMessage after the default dispatch.
	 */
	public Handler getmHandler() {
		return mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
					case NOT_CLICKABLE://验证码不可点击倒计时
						onLocalTimer();
						break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Drops pending ticks so onLocalTimer does not touch the views after the activity is
		// destroyed.
		mHandler.removeMessages(NOT_CLICKABLE);
		super.onDestroy();
	}

	@Override
	public void logon(int result, String info) {
		switch (result){
			case 0:{//成功
				startActivity(new Intent(this,HomeFragmentActivity.class));
				finish();
			} break;
			case 1:{//数据异常
				showMessage("数据异常");
			}break;
			case 2:{
				showMessage(info);
			}break;
			case 4: {
				if (info.contains("密码过于简单")) {
					CommonDialogImpl.Build(this).setMessage("您的密码过于简单，请通过忘记密码修改密码后登录~").showLoginDialog();
				}else{
					showMessage(info);
				}
			} break;
			case 5:{//登录信息不完整
				Intent i = new Intent(this, PerfectInfoActivity.class);
				i.putExtra("login", true);
				this.startActivity(i);
			}break;
		}
	}
}
