/*
 * Changes the account's phone number in two server steps under command 3. The code button checks
 * the number and sends sub-command 5 with type 0 to request an SMS code. The title's right button
 * sends sub-command 100 with the number and the entered code. request() builds the JSON from the
 * uid plus key/value pairs, and on a successful sub 100 reply stores the new number in BaseData
 * and closes.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Binds a new phone number to the account: an SMS code to the new number (3,5, type 0: a number no
 * account has), then the number with that code (3,100); the number becomes the login account.
 */
public class ResetphoneActivity extends BaseTitleActivity {
    private EditText phoneEdit, codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone);
        phoneEdit = findViewById(R.id.reset_phone_tel);
        codeEdit = findViewById(R.id.reset_phone_code);
        findViewById(R.id.reset_phone_get_code).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("绑定手机");
        setDefaultBack();
        setTitleRight("确定");
    }

    /**
     * Accepts only an 11-digit string starting with 1. Otherwise it shows a message and returns
     * null, so callers only test for null.
     */
    private String phone() {
        String tel = phoneEdit.getText().toString().trim();
        if (!tel.matches("1\\d{10}")) {
            showMessage("请输入正确的手机号");
            return null;
        }
        return tel;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                String tel = phone();
                if (tel != null)
                    request(5, new String[]{"tel", tel, "type", "0"});
            }
        };
    }

    @Override
    public void onClickRight() {
        String tel = phone();
        if (tel == null)
            return;
        String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()) {
            showMessage("请输入验证码");
            return;
        }
        // The code is only checked for being non-empty; its format is left to the server.
        request(100, new String[]{"tel", tel, "validate_code", code});
    }

    private void request(final int sub, String[] pairs) {
        try {
            JSONObject json = new JSONObject().put("uid", BaseData.getInstance(this).uid);
            // pairs is a flat key, value, key, value array; an odd length throws
            // ArrayIndexOutOfBoundsException. All values go in as strings.
            for (int i = 0; i < pairs.length; i += 2)
                json.put(pairs[i], pairs[i + 1]);
            // tel is read before sending, so the callback stores the number that was submitted,
            // not whatever the field holds later.
            final String tel = json.getString("tel");
            showLoad();
            mHostInterface.startTcp(this, 3, sub, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    int res;
                    try {
                        // A missing res reads as 0. An unparseable reply returns silently, with
                        // the loader already dismissed.
                        res = new JSONObject(result.getContent()).optInt("res");
                    } catch (JSONException e) {
                        return;
                    }
                    if (sub == 5) {
                        // For the code request, 1 means sent and -2 means already registered; any
                        // other value, including 0, is shown as too frequent.
                        showMessage(res == 1 ? "验证码已发送" : res == -2 ? "该手机号已注册" : "发送过于频繁，请稍后再试");
                    } else if (res == 1) {
                        BaseData data = BaseData.getInstance(ResetphoneActivity.this);
                        data.tel = tel;
                        data.SaveData();
                        showMessage("绑定成功");
                        finish();
                    } else {
                        // For the bind request, -2 means the number is already registered; every
                        // other non-1 value is reported as a wrong code.
                        showMessage(res == -2 ? "该手机号已注册" : "验证码错误");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
