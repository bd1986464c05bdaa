/*
 * First step of account binding. The user types a number, the app asks the server whether it
 * exists, and then the app routes to the next screen. The click handler rejects empty input, shows
 * a loading indicator and calls CheckTelExistsEntity.checkTelExists with the WeChat app id. In the
 * callback, res 0 only shows the server message, while any other res moves on to nextBindStep,
 * after a confirm dialog if the server sent text. nextBindStep chooses the next activity from the
 * input length and the returned uid.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.model.CheckTelExistsEntity;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class BindingAccountActivity extends BaseTitleActivity {
    private EditText mEt_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_account);
        mEt_number = (EditText) findViewById(R.id.et_number);
        // Only the next button is wired. Typing in mEt_number triggers nothing until it is
        // clicked.
        findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.binding_account));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Trimming means input made only of spaces counts as empty.
                final String number = mEt_number.getText().toString().trim();
                if (StringFormatUtil.isStringEmpty(number)){
                    showMessage(getResources().getString(R.string.please_input));
                }else {
                    // The text is parsed to a Long for the request. The trimmed string itself is
                    // kept and passed to nextBindStep, which needs its length.
                    Long aLong = Long.valueOf(number);
                    // The loading indicator is dismissed as the first step of the callback, so it
                    // is cleared on every outcome.
                    showLoad();
                    CheckTelExistsEntity.checkTelExists(BindingAccountActivity.this, aLong, 0, AppKeyConfig.WECHAT_ID, new CheckUserExistsResult.OnNetWorkResultListener<CheckTelExistsEntity>() {
                        @Override
                        public void onResult(final CheckTelExistsEntity checkTelExistsEntity, String message) {
                            dismissLoad();
                            // A null entity means the request failed; the listener's message is
                            // then shown instead.
                            if (checkTelExistsEntity != null) {
                                // res 0 stops the flow here, and the user stays on this screen
                                // with the server's message.
                                if (checkTelExistsEntity.res == 0) {
                                    showMessage(checkTelExistsEntity.message);
                                } else {
                                    // When the server sent a non-empty message, the user has to
                                    // confirm the dialog before moving on. Without a message the
                                    // flow continues straight away.
                                    if (!StringFormatUtil.isStringEmpty(checkTelExistsEntity.message)) {
                                        CommonDialog.Build(BindingAccountActivity.this).setMessage(checkTelExistsEntity.message
                                        ).setConfirm(getResources().getString(R.string.comfirm), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                nextBindStep(number,checkTelExistsEntity);
                                            }
                                        }).showconfirm();
                                    } else {
                                        nextBindStep(number,checkTelExistsEntity);
                                    }
                                }
                            } else {
                                showMessage(message);
                            }
                        }
                    });
                }
            }
        };
    }
    // Next step of binding: phone verification for 11-digit numbers, otherwise password entry for existing accounts
    private void nextBindStep(String tel, CheckTelExistsEntity checkTelExistsEntity) {
        // Traced cases: an 11-character input with uid 0 opens VerifyPhoneNoRegisterActivty; 11
        // characters with uid 5 opens VerifyPhoneActivity with tel and uid; 11 characters with a
        // negative uid starts nothing. Any other length with uid 0 also opens
        // VerifyPhoneNoRegisterActivty, and with any non-zero uid opens InputPasswordActivity.
        if (tel.length() == 11) {
            // not registered yet
            if (checkTelExistsEntity.uid == 0){
                Intent intent = new Intent(BindingAccountActivity.this, VerifyPhoneNoRegisterActivty.class);
                intent.putExtra("tel", tel);
                startActivity(intent);
            }else if (checkTelExistsEntity.uid > 0){
                Intent intent = new Intent(BindingAccountActivity.this, VerifyPhoneActivity.class);
                intent.putExtra("tel", tel);
                // VerifyPhoneActivity gets both the number and the existing uid, while the
                // not-registered screen gets only the number.
                intent.putExtra("uid", checkTelExistsEntity.uid);
                startActivity(intent);
            }
        } else {
            if (checkTelExistsEntity.uid == 0) {
                Intent intent = new Intent(BindingAccountActivity.this, VerifyPhoneNoRegisterActivty.class);
                intent.putExtra("tel", tel);
                startActivity(intent);
            }else {
                Intent intent = new Intent(BindingAccountActivity.this, InputPasswordActivity.class);
                // Only the uid is passed. InputPasswordActivity reads it back through
                // getLongExtra("uid", 0).
                intent.putExtra("uid", checkTelExistsEntity.uid);
                startActivity(intent);
            }
        }
    }
}
