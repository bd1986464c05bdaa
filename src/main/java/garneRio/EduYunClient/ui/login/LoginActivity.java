/*
 * Login screen that checks the typed account and password, hashes the password with MD5Encrypt and
 * starts a Net_login request, whose outcome returns through logon. Every clickable view shares one
 * double-click-filtered listener that dispatches on view id, and the same listener opens
 * registration, password recovery, the WeChat authorization request and the password-visibility
 * toggle. showLoad in Login and isloading in logon act as a pair: a result is handled only while
 * the loading indicator from the request is still up. Registration and WeChat login are hidden
 * when isGaoxinshixiao is true.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.register.RegisterActivity;

public class LoginActivity extends BaseActivity implements Net_login.onLoginListener {
	public static final String INTENT_REPEAT = "repeat";
	public static final String INTENT_REASON = "reason";
	private EditText usernameText;
	private  ImageButton usernameClear;
	private EditText passwordText;
	private ImageButton displayPwd;
	/**
	 * Window flags are set before setContentView so the layout is drawn under the translucent
	 * bars. From API 23 the status bar gets the body background color instead of a translucent
	 * status flag.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明系统栏
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				setStatusBarColor(getResources().getColor(R.color.app_body_background),true);
			}else{
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
        setContentView(R.layout.activity_login);
		init();
		Intent intent=getIntent();
		// A true repeat extra means the activity was opened because the session ended. An empty
		// reason shows the generic invalid-status text and also removes the push alias, while a
		// given reason is shown as is. In both cases the saved password is cleared.
		if(intent.getBooleanExtra(INTENT_REPEAT,false)){//重复登录
			String reason=intent.getStringExtra(INTENT_REASON);
			if(TextUtils.isEmpty(reason)){
				PushServiceFactory.getCloudPushService().removeAlias(null,null);
				showMessage(getString(R.string.error_login_status_invalid));
			}else{
				showMessage(reason);
			}
			BaseData.getInstance(this).clearPwd();//清除密码
		}
		TextView versionCodeTextView =  (TextView)findViewById(R.id.version_code);
		versionCodeTextView.setText(new StringBuilder("v ").append(((EduYunClientApp)getApplication()).getAppVersionName()));
    }
    /**
     * Binds the input views and their helper buttons, restores the last account and wires every
     * button to mUnDoubleClickListener.
     */
    private void init() {
        ((TextView)findViewById(R.id.login_relate_customer)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        usernameText = (EditText) findViewById(R.id.Login_username);
        usernameClear = (ImageButton) findViewById(R.id.Login_username_clear);
        // The clear button is shown only while the username field holds at least one character.
        usernameText .addTextChangedListener(new MTextWatcher() {
            @Override public void afterTextChanged(Editable text) {
                if(text.length() == 0){
					usernameClear.setVisibility(View.GONE);
                }else{
					usernameClear.setVisibility(View.VISIBLE);
                }
            }
        });
        // Enter on key-up moves focus to the password field, or shows a message if the trimmed
        // username is empty, and the key is consumed in both cases. passwordText is assigned
        // further down in init, but it is set before any key event can reach this listener.
        usernameText.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					if(TextUtils.isEmpty(usernameText.getText().toString().trim())){
						showMessage("手机号不能为空");
					}else{
						passwordText.requestFocus();
					}
					return  true;
				}
				return false;
			}
		});
        // Prefills the last saved account. setText runs the watcher above, so the clear button
        // becomes visible.
        String account = BaseData.getInstance(this).getAccount();
		if(!TextUtils.isEmpty(account)){
			usernameText.setText(account);
		}
        usernameClear.setOnClickListener(mUnDoubleClickListener);
        passwordText = (EditText) findViewById(R.id.Login_password);
        displayPwd = (ImageButton)findViewById(R.id.login_display_password);
        passwordText .addTextChangedListener(new MTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
				if(s.length() == 0 ){
					displayPwd.setVisibility(View.GONE);
                }else{
					displayPwd.setVisibility(View.VISIBLE);
				}
            }
        });
        // Enter on key-up in the password field starts Login. An empty trimmed password is caught
        // here with its own message and the key is consumed.
        passwordText.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					String pwd = passwordText.getText().toString().trim();
				    if(TextUtils.isEmpty(pwd)){
				    	showMessage("请输入密码");
						return  true;
					}
				    Login();
				}
				return false;
			}
		});
		displayPwd.setOnClickListener(mUnDoubleClickListener);
		findViewById(R.id.Login_loginbutton).setOnClickListener(mUnDoubleClickListener);//登录
        View registerView=findViewById(R.id.Login_registerbutton);
        // INVISIBLE rather than GONE keeps the layout space, and the hidden view gets no click
        // listener.
        if(EduYunClientApp.isGaoxinshixiao()){
			registerView.setVisibility(View.INVISIBLE);//注册
        }else{
			registerView.setVisibility(View.VISIBLE);//注册
			registerView.setOnClickListener(mUnDoubleClickListener);//注册
        }
        findViewById(R.id.Login_forgetpasswordbutton).setOnClickListener(mUnDoubleClickListener);//忘记密码
		View weixinLayout=findViewById(R.id.iv_weixin_layout);
		if(EduYunClientApp.isGaoxinshixiao()){//不显示微信登录
			weixinLayout.setVisibility(View.INVISIBLE);
		}else{
			weixinLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.iv_weixin).setOnClickListener(mUnDoubleClickListener);//微信登录
		}
    }

	/**
	 * Checks run in order: username, password, minimum length. Any failure returns before a
	 * request is made. A password shorter than the password_length_min resource gets the generic
	 * wrong-account-or-password message instead of a length hint. For example, with a minimum of
	 * 6, " abc12 " trims to five characters and is rejected. Only the MD5Encrypt result of the
	 * trimmed password is sent.
	 */
	private void Login() {
		String username = usernameText.getText().toString().trim();
		if(TextUtils.isEmpty(username))  {
			showMessage("请输入手机号或守护号");
			return;
		}
		String password = passwordText.getText().toString().trim();
		if(TextUtils.isEmpty(password)){
			showMessage("请输入密码");
			return;
		}
		int minLength = getResources().getInteger(R.integer.password_length_min);
		if(password.length() < minLength) {
			showMessage(getString(R.string.error_acc_or_pwd_wrong));
			return;
		}
		// Must come before the request because logon ignores any result that arrives while no
		// loading indicator is showing.
		showLoad();
		Net_login login = new Net_login(this);
		login.beginLogin(username,EduYunClientApp.MD5Encrypt(password));//密码加密
	}
	@Override public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx(){
			@Override public void onUnDoubleClick(View view) {
				switch (view.getId()){
					case R.id.Login_registerbutton:
						startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
						break;
					case R.id.Login_forgetpasswordbutton:
						Intent newIntent = new Intent(LoginActivity.this, PasswordActivity.class);
						newIntent.putExtra("isLogonUI", true);
						LoginActivity.this.startActivity(newIntent);
						break;
					case R.id.Login_loginbutton:
						Login();
						break;
					case R.id.Login_username_clear:
						usernameText.setText("");
						break;
					// Without a network connection the confirmation dialog is never shown.
					case R.id.iv_weixin://微信登录
						if(!Utility.isNetworkAvailable(LoginActivity.this)){//有网才能登录
							showMessage(getResources().getString(R.string.address_error));
							return;
						}
						CommonDialog.Build(LoginActivity.this)
								.setMessage(getResources().getString(R.string.open_weixin))
								.setConfirm(getResources().getString(R.string.open), new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// The authorization request is sent only if the WeChat app
										// is installed and supports at least the SDK's API level.
										// Otherwise the user sees the weixin_no message.
										if (EduYunClientApp.wxapi.isWXAppInstalled() && (EduYunClientApp.wxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SDK_INT)) {
											final SendAuth.Req req = new SendAuth.Req();
											req.scope = "snsapi_userinfo";
											req.state = "wechat_sdk_demo_test";
											EduYunClientApp.wxapi.sendReq(req);
										} else {
											showMessage(LoginActivity.this.getString(R.string.weixin_no));
										}
									}
								}).showconfirm();
						break;
					case R.id.login_display_password:
						// Compares against the exact text-plus-password flag combination, so any
						// other input type falls into the branch that hides the password. The
						// selection is moved to the end after each type change so the cursor stays
						// after the last character.
						if(passwordText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
							displayPwd.setImageResource(R.drawable.showpassword);
							passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							passwordText.setSelection(passwordText.getText().length());
						}else{
							displayPwd.setImageResource(R.drawable.hidepassword);
							passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							passwordText.setSelection(passwordText.getText().length());
						}
						break;
				}
			}
		};
	}
    /**
     * Callback from Net_login. Result codes: 0 opens the home screen and finishes this one; 1
     * shows a data error; 2 shows the server text; 4 shows a dialog when the text reports a
     * too-simple password, otherwise the text itself; 5 opens PerfectInfoActivity with the login
     * extra and keeps this screen. Other codes, such as 3, only dismiss the loading indicator.
     */
    @Override  public void logon(int result, String info) {
		if(isloading()){
			dismissLoad();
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
						CommonDialogImpl.Build(LoginActivity.this).setMessage("您的密码过于简单，请通过忘记密码修改密码后登录~").showLoginDialog();
					}else{
						showMessage(info);
					}
				} break;
				case 5:{//登录信息不完整
					Intent i = new Intent(this, PerfectInfoActivity.class);
					i.putExtra("login", true);
					this.startActivity(i);
				}break;
                default:{break;}
            }
        }
    }
}
