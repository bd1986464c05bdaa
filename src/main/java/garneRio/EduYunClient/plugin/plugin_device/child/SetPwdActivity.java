/*
 * Lets the user type a login password twice, checks it, and then either hands it back to the
 * calling screen or sends it to the server for an existing child account. onCreate reads the
 * uid_child extra and wires the finish button to checkPwd. checkPwd runs the local checks in order
 * and stops at the first failure with a message. When uid_child is 0 the plain password is
 * returned as the "pwd" result extra; otherwise savePwd hashes it, sends it over TCP and reacts to
 * the server's res code.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SetPwdActivity extends BaseTitleActivity {
    /**
     * pwdEdit holds the password and pwdEdits its confirmation; checkPwd compares their trimmed
     * text.
     */
    EditText pwdEdit, pwdEdits;
    long uid_child;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // 0 is the getLongExtra default, so a missing extra behaves like uid_child 0: set mode,
        // which returns the password instead of saving it.
        uid_child = intent.getLongExtra("uid_child", 0);
        setContentView(R.layout.activity_set_pwd);
        pwdEdit = (EditText) findViewById(R.id.pwd_edit);
        pwdEdits = (EditText) findViewById(R.id.pwd_edit_too);
        findViewById(R.id.pwd_finish).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                checkPwd();
            }
        });
    }

    private void checkPwd() {
        // Both fields are trimmed, so leading or trailing spaces never become part of the
        // password.
        String pwd = pwdEdit.getText().toString().trim();
        String pwds = pwdEdits.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showMessage("请填写密码！");
            return;
        }
        if (TextUtils.isEmpty(pwds)) {
            showMessage("请填写确认密码！");
            return;
        }
        // Only the confirmation's length is tested, but the equality check that follows means a
        // password passing both is at least 6 characters; for example "abc12" typed twice stops
        // here.
        if (pwds.length() < 6) {
            showMessage("输入长度为6~16位的密码！");
            return;
        }
        if (!pwd.equals(pwds)) {
            showMessage("两次密码不一致！");
            return;
        }
        if (StringFormatUtil.isEasyPwd(pwds)) {
            showMessage("密码过于简单，请重新设置");
            return;
        }
        // Set mode passes the plain-text password back through setResult; only change mode hashes
        // and uploads it.
        if (uid_child == 0) {
            Intent intent = new Intent();
            intent.putExtra("pwd", pwds);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            savePwd(pwds);
        }
    }

    private void savePwd(String pwds) {
        if (TextUtils.isEmpty(pwds))
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid_child);
            object.put("type", 2);
            // Only the MD5Encrypt output of the password is sent, under pwd_new, together with the
            // child's uid and type 2.
            object.put("pwd_new", mHostInterface.MD5Encrypt(pwds));
            showLoad();
            mHostInterface.startTcp(this, 3, 7, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loader is dismissed before any branch, so it also closes when the
                    // request fails or the reply cannot be parsed.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            // Codes 1 and -2 show a message and close the screen, -1 keeps it open
                            // so the user can try again, and any other code closes it without a
                            // message.
                            switch (res) {
                                case 1:// 修改成功
                                    showMessage("设置成功");
                                    finish();
                                    break;
                                case -2:// 用户不存在
                                    showMessage("用户不存在");
                                    finish();
                                    break;
                                case -1:// 修改失败
                                    showMessage("设置失败");
                                    break;
                                default:
                                    finish();
                                    break;
                            }
                        } catch (JSONException e) {
                            // A malformed reply only logs the trace; no message is shown and the
                            // screen stays open.
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request the result content itself is shown as the message
                        // text.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        if (uid_child == 0)
            setTitleMiddle("设置登录密码");
        else
            setTitleMiddle("更改登录密码");
    }

}
