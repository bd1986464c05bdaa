/*
 * Password step of binding: the user enters a password for the uid taken from the Intent, and the
 * screen logs in with it together with the stored WeChat openid. The click handler checks the
 * minimum length, hashes the input with EduYunClientApp.MD5Encrypt, and calls
 * OneBtnLoginEntity.oneWeiXinBtnLogin. On success it saves the token, uid, account and hash, then
 * asks Net_login to request the user data. logon, the Net_login.onLoginListener method, maps a
 * result code to opening home, showing a message, or continuing to PerfectInfoActivity.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.OneBtnLoginEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;

/**
 * Password login for a personal user account.
 */
public class InputPasswordActivity extends BaseTitleActivity implements Net_login.onLoginListener {

    private EditText mEdit_number;
    /**
     * Comes from the Intent's "uid" extra and is 0 when the extra is absent. It is sent with the
     * login request.
     */
    private long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_password);
        uid = getIntent().getLongExtra("uid",0);
        mEdit_number = (EditText) findViewById(R.id.et_number);
        findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.input_password));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Trimming means spaces around the password are neither counted nor hashed.
                String input = mEdit_number.getText().toString().trim();
                if (StringFormatUtil.isStringEmpty(input)){
                    showMessage(getResources().getString(R.string.please_input_password));
                }else if (input.length()<getResources().getInteger(R.integer.password_length_min)){
                    showMessage("\u8f93\u5165\u957f\u5ea6\u4e3a6~16\u4f4d\u7684\u5bc6\u7801\uff01");
                }else {
                    // From here on only this MD5 hash is used: it is sent to the server, stored by
                    // BaseData.SaveAccount and given to Net_login.
                    final String pwd = EduYunClientApp.MD5Encrypt(input);
                    showLoad();
                    // The WeChat info is read from shared preferences under "weixin_login" /
                    // "weixin_info", and its openid goes into the login request alongside the uid.
                    WeiXinInfoEntity weiXinInfo = (WeiXinInfoEntity)FrameSharePreferenceUtil.getObjectSpParams(InputPasswordActivity.this,"weixin_login","weixin_info");
                    OneBtnLoginEntity.oneWeiXinBtnLogin(InputPasswordActivity.this, 0, weiXinInfo.getOpenid(), 0L, uid, "", EduYunClientApp.getInstance(InputPasswordActivity.this).getLoginStatus(), pwd, new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
                        @Override
                        public void onResult(OneBtnLoginEntity oneBtnLoginEntity, String message) {
                            dismissLoad();
                            if (oneBtnLoginEntity != null){
                                // A successful login also shows the server's message before the
                                // saving steps.
                                showMessage(message);
                                // The token is saved first. Then BaseData stores the returned uid,
                                // the same uid as account text, and the password hash.
                                TcpClient.saveToken(InputPasswordActivity.this,oneBtnLoginEntity.token);
                                BaseData baseData = BaseData.getInstance(InputPasswordActivity.this);
                                baseData.setUid(oneBtnLoginEntity.uid);
                                baseData.setAccount(""+oneBtnLoginEntity.uid);
                                baseData.SaveAccount(pwd);
                                Net_login loginnet = new Net_login(InputPasswordActivity.this);
                                loginnet.password = pwd;
                                // Requests user data for the uid in the login reply, not the one
                                // from the Intent.
                                loginnet.requestUserData(oneBtnLoginEntity.uid);
                            }else {
                                showMessage(message);
                            }
                        }
                    });
                }
            }
        };
    }
    @Override
    public void logon(int res, String message) {
        // Codes 0, 1, 2, 4 and 5 have handling; any other code does nothing.
        switch (res) {
            case 0:
                startActivity(new Intent(this,HomeFragmentActivity.class));
                // finish removes this screen, so pressing Back on the home screen does not return
                // to password entry.
                finish();
                break;
            case 1:
                showMessage("\u6570\u636e\u5f02\u5e38");
                break;
            case 2:
                showMessage(message);
                break;
            case 4:
                // When the message contains one specific phrase, a CommonDialogImpl login dialog
                // with fixed text is shown instead of the plain message.
                if(message.contains("\u5bc6\u7801\u8fc7\u4e8e\u7b80\u5355")){
                    CommonDialogImpl.Build(InputPasswordActivity.this)
                            .setMessage("\u60a8\u7684\u5bc6\u7801\u8fc7\u4e8e\u7b80\u5355\uff0c\u8bf7\u901a\u8fc7\u5fd8\u8bb0\u5bc6\u7801\u4fee\u6539\u5bc6\u7801\u540e\u767b\u5f55~")
                            .showLoginDialog();
                }else{
                    showMessage(message);
                }
                break;
            // First-login case: opens PerfectInfoActivity with login=true and leaves this screen
            // open underneath.
            case 5: {
                // first login: continue to completing the user info
                Intent goCompleteLoginInfoActivity = new Intent(InputPasswordActivity.this, PerfectInfoActivity.class);
                goCompleteLoginInfoActivity.putExtra("login", true);
                startActivity(goCompleteLoginInfoActivity);
            }
                break;
            default:
                break;

        }

    }
}
