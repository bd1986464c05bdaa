/*
 * Asks a newly registered or incomplete account for its real name. Unless started with "login"
 * true, onCreate first logs in with the phone number and hashed password from the extras, and
 * logon() handles the outcome. submit sends the name with command 3,37 and edit_type 0. On a "0"
 * reply it stores the name in BaseData and opens the home screen.
 */
package garneRio.EduYunClient.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

/**
 * Completes the profile of a new or incomplete account: its real name (3,37, edit_type 0). A new
 * account (extras "phone" and "pwd" from the register screen) is logged in first; "login" true
 * means it is logged in already.
 */
public class PerfectInfoActivity extends BaseTitleActivity implements Net_login.onLoginListener {
    private EditText realNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);
        realNameEdit = (EditText) findViewById(R.id.perfect_real_name);
        findViewById(R.id.perfect_submit).setOnClickListener(mUnDoubleClickListener);
        Intent intent = getIntent();
        // Login runs unless the caller passes "login" true; the extra defaults to false.
        if (!intent.getBooleanExtra("login", false)) {
            showLoad();
            // beginLogin receives the MD5Encrypt hash of the password extra, not the plain text.
            new Net_login(this).beginLogin(intent.getStringExtra("phone"),
                    EduYunClientApp.MD5Encrypt(intent.getStringExtra("pwd")));
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("完善资料");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                submit(realNameEdit.getText().toString().trim());
            }
        };
    }

    private void submit(final String realName) {
        // Names shorter than two characters after trimming are rejected before any request, so a
        // single character is refused.
        if (realName.length() < 2) {
            showMessage("请输入真实姓名");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("val", realName);
            json.put("edit_type", 0);
            showLoad();
            // Content "0" on a successful transport means saved; any other content shows the
            // failure message, and a transport failure shows the server's text.
            mHostInterface.startTcp(this, 3, 37, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else if ("0".equals(result.getContent())) {
                        BaseData data = BaseData.getInstance(PerfectInfoActivity.this);
                        data.realName = realName;
                        // The name is stored locally only after the server confirms it, keeping
                        // BaseData in step with the server.
                        data.SaveData();
                        startActivity(new Intent(PerfectInfoActivity.this, HomeFragmentActivity.class));
                        finish();
                    } else {
                        showMessage("保存失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logon(int flag, String msg) {
        dismissLoad();
        // flag 0 opens the home screen, flag 5 shows nothing, flag 1 shows a data error, and any
        // other flag shows msg.
        if (flag == 0) {
            startActivity(new Intent(this, HomeFragmentActivity.class));
            finish();
        } else if (flag != 5) {
            showMessage(flag == 1 ? "数据异常" : msg);
        }
    }
}
